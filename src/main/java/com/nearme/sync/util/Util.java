package com.nearme.sync.util;

public class Util {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when the text holds no Chinese, Japanese or Korean characters, so a name is joined in the English order.
     */
    public static boolean isAllEnglishCharacterDigital(String s) {
        return s != null && !s.matches("(?s).*[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}\\p{IsHangul}].*");
    }
}
