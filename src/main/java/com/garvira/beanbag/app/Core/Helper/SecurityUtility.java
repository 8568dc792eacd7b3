/*
 * Declares an empty class with no fields or methods.
 */
package com.garvira.beanbag.app.Core.Helper;

public class SecurityUtility {
}
