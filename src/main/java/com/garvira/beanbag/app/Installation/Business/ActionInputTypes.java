/*
 * Two constants, Integer and String, used as the type tag on ActionInputDetails.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum ActionInputTypes {
    Integer,
    String
}
