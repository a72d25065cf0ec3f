package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

public class ContentCount {
    public Integer count;
}
