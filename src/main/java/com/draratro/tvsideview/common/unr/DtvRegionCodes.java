/*
 * Maps an AreaCode to one of nine region strings through a single switch. Several codes share each
 * region. Any code not listed falls to the default and yields an empty string, which callers must
 * treat as no region.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.tvsideview.common.devicerecord.AreaCode;

public class DtvRegionCodes {

    /**
     * These constant values are the strings the method returns, so changing one changes what every
     * caller compares against.
     */
    public static final String REGION_UCM = "DTV_UCM";
    public static final String REGION_LA = "DTV_LA";
    public static final String REGION_BAARCO = "DTV_BAARCo";
    public static final String REGION_AEP = "DTV_AEP";
    public static final String REGION_GAHK = "DTV_GAHK";
    public static final String REGION_CH = "DTV_CH";
    public static final String REGION_TW = "DTV_TW";
    public static final String REGION_KR = "DTV_KR";
    public static final String REGION_JP = "DTV_JP";

    /**
     * A null code makes the switch throw NullPointerException before any case runs. For example,
     * AreaCode.DEU matches the AEP group and returns "DTV_AEP", and AreaCode.CAN returns
     * "DTV_UCM".
     */
    public static String getDtvRegion(AreaCode code) {
        // Grouped case labels fall through to one shared return, so adding a code to a group needs
        // only a new label above that return.
        switch (code) {
            case JPN:
                return REGION_JP;
                
            case KOR:
                return REGION_KR;
 
            case TWN:
                return REGION_TW;

            case CHN:
                return REGION_CH;
                
            case HKG:
            case AUS:
            case IND:
            case NZL:
            case PHL:
            case SGP:
            case ZAF:
            case THA:
            case XCI:
            case XGA:
                return REGION_GAHK;
                
            case ARG:
            case BRA:
            case CHL:
            case COL:
            case PRY:
            case PER:
            case URY:
            case VEN:
            case XLI:
                return REGION_BAARCO;
        
            case AUT:
            case BEL:
            case BGR:
            case HRV:
            case CZE:
            case DNK:
            case EST:
            case FIN:
            case FRA:
            case DEU:
            case GRC:
            case HUN:
            case IRL:
            case ITA:
            case LVA:
            case LTU:
            case LUX:
            case NLD:
            case NOR:
            case POL:
            case PRT:
            case ROU:
            case RUS:
            case SVK:
            case SVN:
            case ESP:
            case SWE:
            case CHE:
            case TUR:
            case UKR:
            case GBR:
            case XAE:
                return REGION_AEP;
                
            case BRB:
            case BLZ:
            case BOL:
            case CRI:
            case DOM:
            case ECU:
            case SLV:
            case GTM:
            case GUY:
            case HTI:
            case HND:
            case NIC:
            case PAN:
            case PRI:
            case XLA:
                return REGION_LA;
                
            case CAN:    
            case MEX:
            case USA:
            case ZZY:
            case ZZZ:
                return REGION_UCM;
                
            // Catches every enum value not listed, including values added to AreaCode later; these
            // get an empty string rather than an error.
            default:
                return "";
        }
    }

}
