package com.draratro.epg.csx;

/**
 * CSX configuration.
 */
public class CsxConfig {
}
