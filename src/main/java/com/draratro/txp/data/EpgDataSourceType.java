/*
 * Names the two kinds of EPG data source, CSX and SI.
 */
package com.draratro.txp.data;

public enum EpgDataSourceType {
    
    CSX,
    SI
}
