package com.draratro.csx.meta.kds;

import rest.annotations.Consumes;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Identifier2;
import rest.annotations.Post;

import com.draratro.csx.meta.MetaKdsApi;
import com.draratro.csx.meta.entity.kds.DTCPCommonKey;
import com.draratro.csx.meta.entity.kds.DeviceInfo;
import com.draratro.csx.meta.entity.kds.ValidationInfo;

import javax.validation.constraints.NotNull;

/**
 * IF for Key distribution service.
 * 
 */
@Consumes("")
public interface KeyDistribution extends MetaKdsApi {
	/**
     * Registers a device.
     * @return DeviceInfo 
     */
    @Post
    @Consumes("device/register.{format}")
    DeviceInfo createDeviceId();

    /**
     * Gets the DTCP common key.
     * @param deviceId 
     * @param name 
     * @param os 
     * @param version 
     * @return DTCPCommonKey 
     */
    @Get
    @Consumes("application/key.{format}")
    DTCPCommonKey getDtcpCommonKey(@Identifier2("X-Device-ID") @NotNull String deviceId, @Header("name") @NotNull String name,
            @Header("os") @NotNull String os, @Header("version") @NotNull String version);

    /**
     * Validates the application.
     * @param applicationHash 
     * @param deviceId requested device id
     * @param name 
     * @param os 
     * @param version 
     * @return ValidationInfo 
     */
    @Get
    @Consumes("application/validate.{format}")
    ValidationInfo validateApplication(@Identifier2("X-Application-Hash") @NotNull String applicationHash,
            @Identifier2("X-Device-ID") String deviceId, @Header("name") @NotNull String name, @Header("os") @NotNull String os,
            @Header("version") @NotNull String version);
}
