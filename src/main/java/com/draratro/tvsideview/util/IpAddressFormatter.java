/*
 * Validates a dotted IPv4 string and rewrites it in canonical decimal form, throwing
 * IPAddressFormatException for any rejected input; a null input throws NullPointerException at
 * split.
 */
package com.draratro.tvsideview.util;

import com.draratro.tvsideview.common.network.IPAddressFormatException;

import java.util.regex.PatternSyntaxException;

public class IpAddressFormatter {

    public static final String TAG = "h";

    public static String normalizeIpAddress(String input) throws IPAddressFormatException {
        String retAddress = "";

        String[] IpAddressMap;
        try {
            // split drops trailing empty parts, so "1.2.3.4." still yields four parts and passes.
            // An empty inner part fails the number parse below.
            IpAddressMap = input.split("\\.");
        } catch (PatternSyntaxException e) {
            throw new IPAddressFormatException();
        }

        int length = IpAddressMap.length;
        if (IpAddressMap.length != 4) {
            throw new IPAddressFormatException();
        }

        for (int i = 0; i < IpAddressMap.length; i++) {
            Integer index;
            try {
                index = Integer.valueOf(IpAddressMap[i]);
            } catch (NumberFormatException e) {
                throw new IPAddressFormatException();
            }
            if (index < 0 || index > 255) {
                throw new IPAddressFormatException();
            }

            if (i != 3)
                retAddress = retAddress.concat(index.toString() + ".");
            else
                retAddress = retAddress.concat(index.toString());
        }

        return retAddress;
    }

}
