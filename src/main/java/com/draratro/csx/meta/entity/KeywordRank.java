package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.Identifier;

/**
 * An item with its order and score, both nullable Integers.
 */
public class KeywordRank extends Identifier {
    private static final long serialVersionUID = 6532469562833328224L;
    public String item;
    public Integer order;
    public Integer score;
}
