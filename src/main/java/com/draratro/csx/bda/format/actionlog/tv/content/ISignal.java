/*
 * Describes a broadcast signal as getter and setter pairs for channel, event, timing, genre, name
 * and channel-number data. It also defines two EnumBase enums of signal source and input type
 * strings. Implementers hold all the state; the interface adds no behaviour and needs no call
 * order. Times and channel numbers are Strings, so no format is checked here.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;

import java.util.List;

public interface ISignal {
    String getChannelUri();
    void setChannelUri(String channelUri);

    /**
     * The type is Integer rather than int, so an implementer can return null for an unset event
     * id.
     */
    Integer getEventId();
    void setEventId(Integer eventId);

    /**
     * Start and end times are plain Strings, so this interface does not enforce any ordering
     * between them.
     */
    String getStartTime();
    void setStartTime(String startTime);

    String getEndTime();
    void setEndTime(String endTime);

    Integer getProgramLength();
    void setProgramLength(Integer programLength);

    /**
     * The genre lists hold Integer codes, and the interface allows them to be null or empty.
     */
    List<Integer> getGenres();
    void setGenres(List<Integer> genres);

    List<Integer> getDetailGenres();
    void setDetailGenres(List<Integer> detailGenres);

    String getAiringUri();
    void setAiringUri(String airingUri);

    String getProgramName();
    void setProgramName(String programName);

    String getSrvName();
    void setSrvName(String srvName);

    String getTrip();
    void setTrip(String trip);

    /**
     * Kept as a String rather than an Integer, like originalDispNum below.
     */
    String getChannelNumber();
    void setChannelNumber(String channelNumber);

    String getOriginalDispNum();
    void setOriginalDispNum(String originalDispNum);


    /**
     * Values follow a category:subtype pattern, e.g. TV_ISDBT gives "tv:isdbt" and EXTINPUT_HDMI
     * gives "extInput:hdmi".
     */
    public enum SignalSource implements EnumBase {
        TV_DVBC("tv:dvbc"),
        TV_DVBS("tv:dvbs"),
        TV_DVBSJ("tv:dvbsj"),
        TV_ISDBT("tv:isdbt"),
        TV_ISDBBS("tv:isdbbs"),
        TV_ISDBCS("tv:isdbcs"),
        TV_ATSCT("tv:atsct"),
        TV_ATSCC("tv:atscc"),
        TV_ISDBGT("tv:isdbgt"),
        TV_STB("tv:stb"),
        EXTINPUT_HDMI("extInput:hdmi"),
        EXTINPUT_CEC("extInput:cec"),
        EXTINPUT_COMPONENT("extInput:component"),
        EXTINPUT_COMPOSITE("extInput:composite"),
        EXTINPUT_SCART("extInput:scart"),
        EXTINPUT_WIDI("extInput:widi"),
        USB_RECSTORAGE("usb:recStorage"),
        USB_MASSSTORAGE("usb:massStorage"),
        IPTV_BIVL("iptv:bivl"),
        /**
         * This is the only value with nothing after the colon: DLNA gives "dlna:".
         */
        DLNA("dlna:"),
        /**
         * Placed after DLNA rather than with the other tv: entries. Moving any constant changes
         * the ordinal() of every constant after it.
         */
        TV_DVBT("tv:dvbt"),
        IPTV_AU_HIKARI("iptv:auHikari");

        private String value;

        private SignalSource(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * Every value equals its constant's name, e.g. INPUT_SOURCE_HDMI1 gives "INPUT_SOURCE_HDMI1".
     */
    public enum InputType implements EnumBase {
        INPUT_SOURCE_ANALOG("INPUT_SOURCE_ANALOG"),
        INPUT_SOURCE_DIGITAL("INPUT_SOURCE_DIGITAL"),
        INPUT_SOURCE_ANALOG_CABLE("INPUT_SOURCE_ANALOG_CABLE"),
        INPUT_SOURCE_DIGITAL_CABLE("INPUT_SOURCE_DIGITAL_CABLE"),
        INPUT_SOURCE_BS("INPUT_SOURCE_BS"),
        INPUT_SOURCE_CS("INPUT_SOURCE_CS"),
        INPUT_SOURCE_CS2("INPUT_SOURCE_CS2"),
        INPUT_SOURCE_SCART1("INPUT_SOURCE_SCART1"),
        INPUT_SOURCE_SCART2("INPUT_SOURCE_SCART2"),
        INPUT_SOURCE_COMPOSITE1("INPUT_SOURCE_COMPOSITE1"),
        INPUT_SOURCE_COMPOSITE2("INPUT_SOURCE_COMPOSITE2"),
        INPUT_SOURCE_COMPOSITE3("INPUT_SOURCE_COMPOSITE3"),
        INPUT_SOURCE_COMPOSITE4("INPUT_SOURCE_COMPOSITE4"),
        INPUT_SOURCE_COMPONENT1("INPUT_SOURCE_COMPONENT1"),
        INPUT_SOURCE_COMPONENT2("INPUT_SOURCE_COMPONENT2"),
        INPUT_SOURCE_COMPONENT3("INPUT_SOURCE_COMPONENT3"),
        INPUT_SOURCE_COMPONENT4("INPUT_SOURCE_COMPONENT4"),
        INPUT_SOURCE_AV_MULTI1("INPUT_SOURCE_AV_MULTI1"),
        INPUT_SOURCE_AV_MULTI2("INPUT_SOURCE_AV_MULTI2"),
        INPUT_SOURCE_HDMI1("INPUT_SOURCE_HDMI1"),
        INPUT_SOURCE_HDMI2("INPUT_SOURCE_HDMI2"),
        INPUT_SOURCE_HDMI3("INPUT_SOURCE_HDMI3"),
        INPUT_SOURCE_HDMI4("INPUT_SOURCE_HDMI4"),
        INPUT_SOURCE_HDMI5("INPUT_SOURCE_HDMI5"),
        INPUT_SOURCE_PC("INPUT_SOURCE_PC"),
        INPUT_SOURCE_DIGITAL_SATELLITE1("INPUT_SOURCE_DIGITAL_SATELLITE1"),
        INPUT_SOURCE_DIGITAL_SATELLITE2("INPUT_SOURCE_DIGITAL_SATELLITE2"),
        INPUT_SOURCE_DIGITAL_SATELLITE3("INPUT_SOURCE_DIGITAL_SATELLITE3"),
        INPUT_SOURCE_DIGITAL_SATELLITE4("INPUT_SOURCE_DIGITAL_SATELLITE4");

        private String value;

        private InputType(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
