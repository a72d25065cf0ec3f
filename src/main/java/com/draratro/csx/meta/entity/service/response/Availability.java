package com.draratro.csx.meta.entity.service.response;

import java.util.List;

/**
 * 利用可否
 */
public class Availability {

    /**
     * 自分の許否
     */
    public Boolean self;

    /**
     * 各ペアリングデバイスの許否フラグ
     */
    public List<Boolean> pairedDevices;

}
