package com.garvira.beanbag.androidsdk.connection.JsonRpc;

public class ErrorJSONObject {
    static final String strPart1 =
            "{\"C\":-1,\"M\":\"Application Error\",\"D\":{\"ES\":";
    static final String strPart2 =
            ",\"EC\":";
    static final String strPart3 =
            ",\"ET\":-1,\"EA\":{\"Sender\":\"\",\"ErrorMsg\":\"";
    static final String strPart4 =
            "\"}}}";
    /**
     * Builds an error object with C fixed at -1; e.g. source 2, code 5 gives "ES":2,"EC":5.
     * errorMsg is placed between quotes as an escaped JSON string.
     */
    public static String getErrorJSONString(final int errorSource, final String errorMsg,
                                            final int errorCode) {
        return strPart1 + errorSource +
                strPart2 + errorCode +
                strPart3 + NotifyJSONObject.escape(errorMsg) +
                strPart4;
    }

}
