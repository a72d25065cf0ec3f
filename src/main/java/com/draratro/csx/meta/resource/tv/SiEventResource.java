/*
 * An upsert resource for SiEvent that adds a single deletion keyed by airing URI and returns an
 * int.
 */
package com.draratro.csx.meta.resource.tv;

import com.draratro.csx.meta.entity.tv.SiEvent;
import com.draratro.csx.meta.resource.UpsertResource;

public interface SiEventResource extends UpsertResource<SiEvent> {
    int deleteAiring(String airingUri);
}
