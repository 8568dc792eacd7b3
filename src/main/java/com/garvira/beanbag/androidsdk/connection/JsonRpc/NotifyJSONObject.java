package com.garvira.beanbag.androidsdk.connection.JsonRpc;

public class NotifyJSONObject {
    static final String strPart1 =
            "{\"V\":\"1.0\",\"M\":\"Notify\",\"P\":[{\"GMI\":0,\"SI\":0,\"HI\":0}," +
                    "[{\"ES\":0,\"EC\":0,\"ET\":0,\"EA\":{\"Sender\":\"\",\"ErrorMsg\":\"";
    static final String strPart2 =
            "\"}}]]}";
    /**
     * msg is placed verbatim inside ErrorMsg, and all numeric fields stay zero.
     */
    public static String getNotifyJSONString(String msg) {
        return strPart1 + msg + strPart2;
    }
}
