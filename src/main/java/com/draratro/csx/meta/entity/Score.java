/*
 * Public fields for a score: its type, value and max as strings, plus a numeric score.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.Identifier;

public class Score extends Identifier {

    private static final long serialVersionUID = 9061088506222036863L;

    public String type;
    public String value;
    public String max;
    public Long score;
}
