/*
 * Builds a fixed Notify message by joining two constant halves around an escaped message text; all
 * its numeric fields stay zero. The escape helper here is also used by ErrorJSONObject.
 */
package com.garvira.beanbag.androidsdk.connection.JsonRpc;

public class NotifyJSONObject {
    static final String strPart1 =
            "{\"V\":\"1.0\",\"M\":\"Notify\",\"P\":[{\"GMI\":0,\"SI\":0,\"HI\":0}," +
                    "[{\"ES\":0,\"EC\":0,\"ET\":0,\"EA\":{\"Sender\":\"\",\"ErrorMsg\":\"";
    static final String strPart2 =
            "\"}}]]}";
    /**
     * msg is placed inside ErrorMsg as an escaped JSON string, and all numeric fields stay zero.
     */
    public static String getNotifyJSONString(String msg) {
        return strPart1 + escape(msg) + strPart2;
    }

    static String escape(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
