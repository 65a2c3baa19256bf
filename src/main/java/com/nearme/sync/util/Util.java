package com.nearme.sync.util;

public class Util {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when the text holds only ASCII letters, digits and spaces.
     */
    public static boolean isAllEnglishCharacterDigital(String s) {
        return s != null && s.matches("[A-Za-z0-9 ]*");
    }
}
