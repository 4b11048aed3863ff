package com.welvalix.work.utils;

public class RegexUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * A resident ID number: 15 digits, or 17 digits and a check character (digit or X) that
     * matches the checksum.
     */
    public static boolean isIdentyCard(String id) {
        if (id == null)
            return false;
        if (id.matches("\\d{15}"))
            return true;
        if (!id.matches("\\d{17}[\\dXx]"))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
