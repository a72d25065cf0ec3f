/*
 * Carries one device identifier string and has no other state.
 */
package com.draratro.csx.meta.entity.kds;

/**
 * デバイス固有情報のエンティティクラス.
 */
public class DeviceInfo {

    public String deviceId;

}
