/*
 * Link that also records a type string and a content number.
 */
package com.draratro.csx.meta.entity;

public class ExternalLink extends Link {
    private static final long serialVersionUID = 449840537678702335L;
    public String type;
    public Integer contentNumber;
}
