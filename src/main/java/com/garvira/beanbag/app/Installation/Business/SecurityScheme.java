/*
 * Maps numeric scheme ids 0 to 4 to security schemes and gives each a localized label.
 */
package com.garvira.beanbag.app.Installation.Business;

import android.content.Context;

import com.garvira.beanbag.R;

import java.io.Serializable;

public enum SecurityScheme implements Serializable {
    None(0), S2_Unauthenticated(1), S2_Authenticated(2), S2_Access(3), S0(4);
    private final int securitySchemeId;

    SecurityScheme(int securitySchemeId) {
        this.securitySchemeId = securitySchemeId;
    }

    public int getValue() {
        return this.securitySchemeId;
    }

    /**
     * Scans all constants; an unmatched id such as 7 returns None.
     */
    public static SecurityScheme getTypeFromValue(int securitySchemeId) {

        final SecurityScheme[] values = SecurityScheme.values();
        for (SecurityScheme securityScheme : values) {
            if (securitySchemeId == securityScheme.securitySchemeId) {
                return securityScheme;
            }
        }

        return SecurityScheme.None;
    }

    /**
     * This is an overload taking a Context, not Object.toString, so string concatenation still
     * prints the constant name. None and any other value share the "none" label.
     */
    public String toString(Context context) {
        String securitySchemeName;
        switch (this) {
            case S2_Unauthenticated:
                securitySchemeName = context.getString(R.string.security_scheme_s2_unauthenticated);
                break;
            case S2_Authenticated:
                securitySchemeName = context.getString(R.string.security_scheme_s2_authenticated);
                break;
            case S2_Access:
                securitySchemeName = context.getString(R.string.security_scheme_s2_access);
                break;
            case S0:
                securitySchemeName = context.getString(R.string.security_scheme_s0);
                break;
            case None:
            default:
                securitySchemeName = context.getString(R.string.security_scheme_none);
                break;
        }

        return securitySchemeName;
    }
}
