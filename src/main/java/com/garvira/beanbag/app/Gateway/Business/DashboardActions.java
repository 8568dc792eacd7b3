/*
 * Nine named dashboard action constants, with no values or behaviour of their own.
 */
package com.garvira.beanbag.app.Gateway.Business;

public enum DashboardActions {
    ACTION_PROPERTY_SETTINGS, ACTION_MY_ACCOUNT, ACTION_MY_PROPERTIES, ACTION_NEW_INSTALLATION,
    ACTION_GET_SUPPORT, ACTION_SET_LANGUAGE, ACTION_ABOUT_BB, ACTION_VIEW_BB_VERSION, ACTION_LOGOUT
}
