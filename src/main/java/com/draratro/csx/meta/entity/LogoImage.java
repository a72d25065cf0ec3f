/*
 * Image subtype that adds no fields, only its own serialVersionUID.
 */
package com.draratro.csx.meta.entity;

public class LogoImage extends Image {

    private static final long serialVersionUID = -1678278992692092808L;

}
