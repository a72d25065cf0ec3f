/*
 * Score attached to a program; its program id and its program object are left out of JSON.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.Score;

/**
 * Scoreのエンティティ
 * Program エンティティが持つ scores フィールドで使用
 */
public class ProgramScore extends Score {

    private static final long serialVersionUID = 7923075635710077028L;
    @JsonIgnore
    public String programId;
    @JsonIgnore
    public Program program;
}
