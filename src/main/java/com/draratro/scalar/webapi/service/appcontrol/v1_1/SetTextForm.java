/*
 * Single service operation that submits an EncTextForm, returns an int and delivers its result to
 * the callback.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EncTextForm;

public interface SetTextForm extends Service {
    public int setTextForm(EncTextForm form, SetTextFormCallback callback);
}
