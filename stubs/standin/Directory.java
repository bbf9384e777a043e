// Stand-in for the native engine (nortaDex), which cannot be had: its directory (local phone book,
// history contacts, cloud contacts, org tree) and the matching that its searches share. In memory
// only; filled by the run through the control calls below or a JSON seed file.
package standin;

import net.sourceforge.pinyin4j.PinyinHelper;

public final class Directory {
    private static final String T9 = "22233344455566677778889999";

    private Directory() {
    }

    /** One letter a character: a Chinese character's pinyin initial, any other character lower-cased. */
    static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /** Letters as the keypad's digits (2 abc ... 9 wxyz), other characters as they are. */
    private static String keypad(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c);
        }
        return sb.toString();
    }

    /**
     * The part of target that key matches, case aside: key within the text itself or within its
     * pinyin initials; with t9 also a key of digits read as the keypad's letters. null when key
     * does not match; an empty key matches "".
     */
    static String match(String target, String key, boolean t9) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (target == null || target.isEmpty()) {
            return null;
        }
        String k = key.toLowerCase();
        String text = target.toLowerCase();
        String initials = initials(target);
        String[] forms = t9 ? new String[]{text, initials, keypad(text), keypad(initials)}
                : new String[]{text, initials};
        for (String form : forms) {
            int at = form.indexOf(k);
            if (at >= 0) {
                return target.substring(at, at + k.length());
            }
        }
        return null;
    }

    static boolean matches(String target, String key, boolean t9) {
        return match(target, key, t9) != null;
    }
}
