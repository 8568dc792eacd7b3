package com.garvira.beanbag.androidsdk.connection.RestAPI;

/**
 * Enum used to express the type of API request
 */
public enum APIRequestType {
    /**
     * Reordering these values changes ordinal() and values() order.
     */
    GET,
    POST
}
