package com.garvira.beanbag.androidsdk.connection.RestAPI;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.garvira.beanbag.androidsdk.common.BBLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley based class to convert and send Rest communication to Gson.
 */
public class GsonRequest<T1, T2> extends Request<T2> {

    private static final String LOG_TAG = GsonRequest.class.getSimpleName();

    /**
     * A response containing any of these fragments is kept out of the debug log. The match is a
     * plain substring test on the raw body.
     */
    private static final String[] responsesNotToLog = new String[] {
            ",\"JT\":\"",
    };

    /**
     * Instance of Gson parser
     */
    private final Gson gson;

    /**
     * Expected type of the response object
     */
    private final Class<T2> clazz;

    /**
     * Listener for reporting API response
     */
    private final Response.Listener<T2> mListener;

    /**
     * Request Id used for identification of the request.
     */
    private final String mRequestId;

    /**
     * Object to be sent in the request
     */
    private final T1 mRequestBody;

    /**
     * JSON Web Token sent as bearer authorization.
     */
    private final String mJWTToken;

    /**
     * Sent as the Session-id header only when it is not empty.
     */
    private final String mSessionId;

    /**
     * Required content type header parameters
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Required content type
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);


    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method  HTTP method of the request
     * @param url     URL of the request to make
     * @param clazz   Relevant class object, for Gson's reflection
     */
    public GsonRequest(final int method, String url, String requestId, T1 requestBody,
                       Class<T2> clazz, Response.Listener<T2> listener,
                       Response.ErrorListener errorListener, String JWTToken, String sessionId) {
        super(method, url, errorListener);
        this.mRequestId = requestId;
        this.mJWTToken = JWTToken;
        this.mSessionId = sessionId;
        this.mListener = listener;
        this.mRequestBody = requestBody;
        this.clazz = clazz;
        // Keeps reflection Field and Method objects out of both serialization and parsing; no
        // single field is skipped here.
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return (clazz == Field.class ||
                        clazz == java.lang.reflect.Method.class);
            }
        };
        // Dates are written and read as yyyy-MM-dd'T'HH:mm:ss, with no zone or fraction of a
        // second. Only @Expose fields take part.
        gson = new GsonBuilder()
                .addSerializationExclusionStrategy(strategy)
                .addDeserializationExclusionStrategy(strategy)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * Method returns all the headers added with the request
     * @return requestId, jwt-token, session id
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copy first, because Volley's default header map is empty and cannot be modified.
        HashMap<String, String> headerMap =
                new HashMap<String, String>(super.getHeaders());
        // Request-id is always added; Authorization and Session-id are added only when non-empty.
        headerMap.put("Request-id", mRequestId);
        if (!TextUtils.isEmpty(this.mJWTToken)) {
            headerMap.put("Authorization", "Bearer " + mJWTToken);
        }
        if (!TextUtils.isEmpty(this.mSessionId)) {
            headerMap.put("Session-id", mSessionId);
        }
        return headerMap;
    }


    /**
     * Method to deliver the response to the listener. Success Listener of Volley.
     */
    @Override
    protected void deliverResponse(T2 response) {
        mListener.onResponse(response);
    }


    /**
     * Method returns application/json as the request content type.
     */
    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }


    /**
     * Method returns the bytes array of the json data which is to be sent
     * with the request.
     */
    @Override
    public byte[] getBody() {
        try {
            // A null body sends no request payload.
            if (mRequestBody == null) {
                return null;
            }
            String jsonData = gson.toJson(mRequestBody);
            BBLogger.debug(LOG_TAG, "Rest request data>> " + jsonData);
            return jsonData.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            // Falls back to no body if utf-8 cannot be encoded.
            return null;
        }
    }


    /**
     * Method reads the response received from the request and converts it to a
     * json and then to java object.
     */
    @Override
    protected Response<T2> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from Content-Type, or utf-8 when none is given.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Logging is skipped when the body matches any entry in responsesNotToLog.
            boolean logResponse = true;
            for (String str: responsesNotToLog) {
                if (json.contains(str)) {
                    logResponse = false;
                    break;
                }
            }
            if (logResponse) {
                BBLogger.debug(LOG_TAG, "Rest response data>> " + json);
            }
            // Cache headers from the response are handed to Volley's cache along with the parsed
            // object.
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
