/*
 * Converts int byte counts to gigabyte or terabyte figures in base 1024 or 1000, rounding each
 * result with BigDecimal to a caller-chosen scale and mode. The gigabyte methods divide by the
 * radix once, and the terabyte methods divide by its square.
 */
package com.draratro.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ByteUtil
{
    private ByteUtil()
    {}

    /**
     * The radix squared is 1048576 or 1000000, which still fits in an int.
     */
    static public enum Radix {
        UNIT_1024(1024),
        UNIT_1000(1000);

        int number;

        Radix(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }


    /**
     * True when byteNumber is at least the radix squared, which is the divisor toTeraByte uses.
     */
    static public boolean isGreaterOrEqualTeraByte(int byteNumber, Radix radix) {
        if (byteNumber >= radix.number * radix.number) {
            return true;
        }
        return false;
    }

    static public double toGigaByte(int byteNumber, Radix radix, int decimalDigitCount, RoundingMode roundingMode)
    {
        // The quotient goes through BigDecimal.valueOf(double), so it keeps the double's decimal
        // form; for example, 1536 / 1024 gives 1.5.
        BigDecimal decimal = BigDecimal.valueOf((double) byteNumber / radix.number);
        decimal = decimal.setScale(decimalDigitCount, roundingMode);

        return decimal.doubleValue();
    }

    static public String toGigaByteStr(int byteNumber, Radix radix, int decimalDigitCount, RoundingMode roundingMode)
    {
        BigDecimal decimal = BigDecimal.valueOf((double) byteNumber / radix.number);
        // setScale throws ArithmeticException under UNNECESSARY if digits would be dropped.
        // toPlainString keeps trailing zeros up to the scale, so 1.5 at two digits prints 1.50.
        decimal = decimal.setScale(decimalDigitCount, roundingMode);

        return decimal.toPlainString();
    }

    static public double toTeraByte(int byteNumber, Radix radix, int decimalDigitCount, RoundingMode roundingMode)
    {
        BigDecimal decimal = BigDecimal.valueOf((double) byteNumber / (radix.number * radix.number));
        decimal = decimal.setScale(decimalDigitCount, roundingMode);

        return decimal.doubleValue();
    }

    static public String toTeraByteStr(int byteNumber, Radix radix, int decimalDigitCount, RoundingMode roundingMode)
    {
        BigDecimal decimal = BigDecimal.valueOf((double) byteNumber / (radix.number * radix.number));
        decimal = decimal.setScale(decimalDigitCount, roundingMode);

        return decimal.toPlainString();
    }
}
