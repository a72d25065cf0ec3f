/*
 * Turns a channel from a ProgramDetail or a Scalar ChannelInfo into a tuning URI. The part of the
 * channel uri before "?" is classified by ChannelTypeMapper, which picks the builder: a DVB
 * service URI, an atsc URI from display fields, or an isdb URI from the trip parameter. urlEquals
 * compares two URIs first as raw text and then URL-decoded.
 */
package com.draratro.tvsideview.common.tuning;

import app.model.ProgramDetail;

import android.text.TextUtils;

import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TuningUriUtils {

    public static final String TAG = "e";

    public static String atscUriFromChannel(ProgramDetail channel) {
        String name = channel.dispNum;
        String desc = channel.title;
        return "atsc://" + name + "/" + desc;
    }

    public static String atscUriFromScalar(ChannelInfo channel) {
        // Here the description fills the first segment and the code the second.
        String name = channel.description;
        String desc = channel.code;
        return "atsc://" + name + "/" + desc;
    }

    public static String toIsdbUri(String uri) {
        String finalIsdbUri = null;
        String regex = "tv:([^\\?]*)\\?trip=([^&]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(uri);
        if (matcher.find()) {
            String transportStreamId = matcher.group(2);
            finalIsdbUri = "isdb://" + transportStreamId + "/";
        }
        return finalIsdbUri;
    }

    public static String toIsdbUriFromTv(String uri) {
        String finalIsdbUri = null;
        // Same pattern and output as toIsdbUri.
        String regex = "tv:([^\\?]*)\\?trip=([^&]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(uri);
        if (matcher.find()) {
            String transportStreamId = matcher.group(2);
            finalIsdbUri = "isdb://" + transportStreamId + "/";
        }
        return finalIsdbUri;
    }

    public static String getChannelUri(ProgramDetail channel) {
        // Returns null for a null channel or a uri without "?". It also returns null when no
        // classifier accepts the prefix or the chosen builder's pattern does not match.
        if (null == channel) {
            return null;
        }
        String uri = channel.uri;
        String triplet = uri;
        String service = channel.title;
        int paramStart = triplet.indexOf("?");
        if (paramStart == -1) {
            return null;
        }
        triplet = triplet.substring(0, paramStart);

        String channelUri = null;
        // Classifiers are tried in order DVB, cable or antenna, isIsdbUri, isIsdbGt, and the first
        // that accepts the prefix decides.
        if (ChannelTypeMapper.isDvbUri(triplet)) {
            channelUri = buildServiceUri(uri, service);
        } else if (ChannelTypeMapper.isCableOrAntenna(triplet)) {
            channelUri = atscUriFromChannel(channel);
        } else if (ChannelTypeMapper.isIsdbUri(triplet)) {
            channelUri = toIsdbUriFromTv(uri);
        } else if (ChannelTypeMapper.isIsdbGt(triplet)) {
            channelUri = toIsdbUri(uri);
        }
        return channelUri;
    }

    public static String getScalarChannelUri(ChannelInfo channel) {
        if (null == channel) {
            return null;
        }
        String channelUri = null;
        String uri = channel.uri;
        String triplet = uri;
        // Same flow as getChannelUri, but the service segment comes from the code field and cable
        // or antenna uses atscUriFromScalar.
        String service = channel.code;
        int paramStart = triplet.indexOf("?");
        if (paramStart == -1) {
            return null;
        }
        triplet = triplet.substring(0, paramStart);

        if (ChannelTypeMapper.isDvbUri(triplet)) {
            channelUri = buildServiceUri(uri, service);
        } else if (ChannelTypeMapper.isCableOrAntenna(triplet)) {
            channelUri = atscUriFromScalar(channel);
        } else if (ChannelTypeMapper.isIsdbUri(triplet)) {
            channelUri = toIsdbUriFromTv(uri);
        } else if (ChannelTypeMapper.isIsdbGt(triplet)) {
            channelUri = toIsdbUri(uri);
        }
        return channelUri;
    }

    public static String buildServiceUri(String uri, String code) {
        String regex = "tv:([^\\?]*)\\?trip=([^&]*)&srvName=([^\b]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(uri);
        if (matcher.find()) {
            return matcher.group(1) + "://" + matcher.group(2) + "/" + code;
        }
        return null;
    }

    public static boolean urlEquals(String uriA, String uriB) {
        // Either argument null gives false, even when both are null.
        if ((uriA == null) || (uriB == null)) {
            return false;
        }

        if (TextUtils.equals(uriA, uriB)) {
            return true;
        } else {
            try {
                // Decoding turns %XX escapes and "+" into characters, so tv:a?x=%41 equals
                // tv:a?x=A. A malformed escape throws IllegalArgumentException, which is caught,
                // and the method returns false.
                String uriA_encReplaced = URLDecoder.decode(uriA, "UTF-8");
                String uriB_encReplaced = URLDecoder.decode(uriB, "UTF-8");
                if (TextUtils.equals(uriA_encReplaced, uriB_encReplaced)) {
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException iae) {
            }
        }

        return false;
    }
}
