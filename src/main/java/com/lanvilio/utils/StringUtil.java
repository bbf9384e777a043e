/*
 * One static method converts an underscore-separated name to camel case, returning "" for null or
 * empty input.
 */
package com.lanvilio.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * MSG_TALK_CONFERENCE_PATTERN_CHANGED gives MsgTalkConferencePatternChanged, or
     * msgTalkConferencePatternChanged when smallCamel is true.
     */
    public static String underline2Camel(String line, boolean smallCamel) {
        if (line == null || line.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : line.split("_")) {
            // Pieces left by leading or doubled underscores are skipped, so "__A__B" gives "AB".
            if (word.isEmpty()) {
                continue;
            }
            String lower = word.toLowerCase();
            // Only the first non-empty word stays all lowercase, so "_A_B" with smallCamel gives
            // "aB".
            if (smallCamel && sb.length() == 0) {
                sb.append(lower);
            } else {
                sb.append(Character.toUpperCase(lower.charAt(0))).append(lower.substring(1));
            }
        }
        return sb.toString();
    }
}
