/*
 * Version 1.0 audio-visual content client interface that merges eleven service interfaces. Some
 * read state: content counts and lists, the playing content, schemes, sources and external input
 * status. The others change it: deleting content, delete protection, favorite lists, TV content
 * visibility and starting playback. An implementation must supply every inherited method, so
 * adding an interface here widens what each implementer has to provide.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.v1_0;

import com.draratro.scalar.webapi.service.avcontent.v1_0.DeleteContent;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentCount;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetContentList;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalInputsStatus;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetPlayingContentInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSchemeList;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSourceList;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetDeleteProtection;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetFavoriteContentList;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetPlayContent;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetTvContentVisibility;

public interface AvContent extends DeleteContent, GetContentCount, GetContentList,
        GetCurrentExternalInputsStatus, GetPlayingContentInfo, GetSchemeList, GetSourceList,
        SetDeleteProtection, SetFavoriteContentList, SetPlayContent, SetTvContentVisibility {
}
