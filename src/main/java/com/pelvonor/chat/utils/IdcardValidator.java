/*
 * Validates a resident id after trimming and upper-casing it, so a lower-case x check character
 * passes. Both lengths must hold a real birth date at offset 6, checked by isDate. Only the
 * 18-character form must also end in the checksum code.
 */
package com.pelvonor.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a Chinese resident id number: 15 digits (old form) or 17 digits plus a check character
 * (0-9 or X), with a real birth date and, for 18 characters, the ISO 7064 check code.
 */
public class IdcardValidator {
    /**
     * Digit i is multiplied by WEIGHTS[i]; the sum modulo 11 indexes CHECK_CODES, so a remainder
     * of 2 requires an 'X'.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        idcard = idcard.trim().toUpperCase(Locale.US);
        if (idcard.length() == 15) {
            // The old form's six-digit date gets "19" in front: "850312" is checked as 19850312.
            return idcard.matches("\\d{15}") && isDate("19" + idcard.substring(6, 12));
        }
        if (idcard.length() != 18 || !idcard.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == idcard.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
