/*
 * Tells whether web view content is given as HTML text or as a page URL.
 */
package com.garvira.beanbag.app.Core.Business;

public enum WebViewDataType {
    htmlText,
    pageUrl
}
