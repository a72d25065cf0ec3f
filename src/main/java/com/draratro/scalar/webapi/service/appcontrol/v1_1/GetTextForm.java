/*
 * Single service operation that fetches a text form for a TextFormEncKey, returns an int and
 * delivers its result to the callback.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.TextFormEncKey;

public interface GetTextForm extends Service {
    public int getTextForm(TextFormEncKey key, GetTextFormCallback callback);
}
