package com.draratro.remote.model;

/** A TV as the watch lists it: its shown name and its icon as Base64 text (may be null). */
public class TvDevice {
    public String name;
    public String icon;
}
