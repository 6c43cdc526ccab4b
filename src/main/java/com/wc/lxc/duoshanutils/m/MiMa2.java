package com.wc.lxc.duoshanutils.m;

import android.text.TextUtils;

public class MiMa2 {
    public static char[] array;

    /**
     * Fills the static cache on first use. Later calls return that same array without rebuilding
     * it.
     */
    public static char[] getArray() {
        if (null != array) {
            return array;
        } else {
            // The selector is fixed to "km", so only the second branch runs. A code matching no
            // branch would leave array null and return null.
            String miyaoCode = "km";
            if (TextUtils.isEmpty(miyaoCode)
                    || "default".equals(miyaoCode)) {
                array = Mima.jieMi("\u00dd\u00c6\u00c4\u00da\u00d1\u00ea\u00eb\u00dc\u00e1\u00e1\u00d8\u00d6\u00d0\u00de\u00de\u00cb\u00d6\u00e6\u00e4\u00ce\u00d8\u00f2\u00ef\u00c6\u00e2\u00da\u00a7\u0094\u009e\u00ab\u00af\u009c\u00bd\u00ac\u00ae\u00ba\u00b1\u00ca\u00cb\u0098\u00a2\u00d1\u00cc\u00b2\u00bc\u00b9\u00ca\u00a7\u00b2\u00bf\u00bf\u00ad\u00b7\u00c4\u00d1\u00bb\u00b5\u00bb\u00cd\u00d2\u00dc\u00ba", "lxwc").toCharArray();
            } else if ("km".equals(miyaoCode)) {
                array = Mima.jieMi("\u00e0\u00f1\u00ec\u00cc\u00cd\u00eb\u00db\u00c9\u00d3\u00e0\u00e1\u00d1\u00d9\u00e3\u00e3\u00dd\u00e4\u00db\u00e8\u00b1\u00b9\u00ef\u00dc\u00d5\u00e2\u00da\u00a7\u0094\u009e\u00ab\u00af\u009c\u00bd\u00ac\u00ae\u00ba\u00b1\u00ca\u00cb\u0098\u00a2\u00d1\u00cc\u00b2\u00bc\u00b9\u00ca\u00a7\u00b2\u00bf\u00bf\u00ad\u00b7\u00c4\u00d1\u00bb\u00b5\u00bb\u00cd\u00d2\u00dc\u00ba", "lxwc").toCharArray();
            } else if ("dszs".equals(miyaoCode)) {
                array =  Mima.jieMi("\u00e0\u00ba\u00f0\u00d8\u00d5\u00d9\u00ea\u00c7\u00d2\u00df\u00df\u00cd\u00da\u00e5\u00d9\u0093\u009d\u00aa\u00aa\u00a7\u00b2\u00bf\u00bf\u00ce\u00d8\u00f2\u00ef\u009b\u00a5\u00c9\u00ab\u009a\u00c3\u00bd\u00c9\u00b7\u00a1\u00ae\u00d0\u00b8\u00bb\u00c8\u00b8\u00b6\u00cf\u00e9\u00c5\u00b0\u00e3\u00dd\u00e9\u00d9\u00b6\u00c3\u00c3\u00bd\u00c4\u00c1\u00ba\u00b9\u00db\u00e8","lxwc").toCharArray();
            }
            return array;
        }
    }

    /**
     * Built once when the class loads. jieMi pairs this table with getArray() by index, so the two
     * must stay aligned position by position.
     */
    public static final char[] array2 = Mima.jieMi("\u00d4\u00e2\u00a8\u0095\u00d7\u00e4\u00f1\u00db\u00dd\u00ef\u00bf\u00ad\u00d1\u00af\u00af\u00d5\u00b7\u00c4\u00d1\u00bb\u00af\u00ce\u00b9\u00b1\u00b9\u00ec\u00f0\u00d8\u00dc\u00d9\u00ea\u00c7\u00d2\u00db\u00cb\u00d9\u00d5\u00e7\u00d9\u00d1\u00d9\u00a8\u00aa\u0097\u00a1\u00ae\u00b0\u00b4\u00c3\u00bd\u00c9\u00bc\u00b0\u00cd\u00c0\u00b2\u00bc\u00cb\u00bd\u00ca\u00ad\u00bf",
            "lxwc").toCharArray();
    char key;

    // 将 array2 中出现的字符替换为 getArray() 中同位置的字符
    public static String jieMi(String msg,String passwd) {
        char[] chars = msg.toCharArray();
        String news = "";
        for (int i = 0; i < chars.length; i++) {
            int j = getInt2(chars[i]);
            if (j == -1) {
                news += chars[i];
            } else {
                news += getArray()[j];
            }
        }
        return news;
    }

    /**
     * Linear search that returns the first matching index, or -1 when ch is absent. Duplicates in
     * array2 therefore map to their first position.
     */
    public static int getInt2(char ch) {
        for (int i = 0; i < array2.length; i++) {
            if (array2[i] == ch) {
                return i;
            }
        }
        return -1;
    }

}
