/*
 * Maps a numeric signal level to a named constant and turns each constant into UI pieces: a
 * localized label, a text color, and a drawable resource chosen per BBColors theme. Callers
 * convert an incoming int with fromInt, then ask the resulting constant for its label, color or
 * icon. Each constant carries only its fixed id.
 */
package com.garvira.beanbag.app.Installation.Business;

import android.content.Context;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.BBColors;

import java.io.Serializable;

/**
 * Ids rise with signal quality from None at 0 to Good at 4. Checking uses 5, so ordering by
 * getValue places it above Good.
 */
public enum SignalStrength implements Serializable {
    None(0),
    Critical(1),
    Bad(2),
    Average(3),
    Good(4),
    Checking(5);

    private final int signalStrengthId;

    SignalStrength(int signalStrengthId)
    {
        this.signalStrengthId = signalStrengthId;
    }

    /**
     * Only the four measured levels have a string resource. None and Checking fall to the default
     * and give an empty string, so they show a blank label.
     */
    public String toString(Context context) {
        switch (this) {
            case Good:
                return context.getString(R.string.good_signal_strength);
            case Average:
                return context.getString(R.string.avg_signal_strength);
            case Bad:
                return context.getString(R.string.bad_signal_strength);
            case Critical:
                return context.getString(R.string.critical_signal_strength);
            default:
                return "";
        }
    }

    public int getValue() {

        return signalStrengthId;
    }

    /**
     * Scans every constant without stopping early. The ids are unique, so at most one matches.
     * Unmatched input keeps the None starting value: fromInt(3) gives Average, while fromInt(9) or
     * fromInt(-1) gives None.
     */
    public static SignalStrength fromInt(int phoneConnectionState) {

        SignalStrength phoneState = None;
        for (SignalStrength currentPhoneState : SignalStrength.values()) {

            if (currentPhoneState.getValue() == phoneConnectionState) {
                phoneState = currentPhoneState;
            }
        }

        return phoneState;
    }

    /**
     * Average is grouped with Bad and Critical, so every level below Good shows in red. Good,
     * Checking and None use the heading text color.
     */
    public int toColor(Context context) {
        int clrUPlannedMsg;
        switch (SignalStrength.this) {
            case Average:
            case Bad:
            case Critical:
                clrUPlannedMsg = context.getResources().getColor(R.color.red);
            break;
            case Good:
            case Checking:
            case None:
            default:
                clrUPlannedMsg = context.getResources().getColor(R.color.text_color_heading);

        }
        return clrUPlannedMsg;
    }

    /**
     * Returns a drawable id, or -1 for Checking and None, so callers must check before using it as
     * a resource. Critical ignores the theme and always gives the no-signal icon. bbColor must be
     * non-null, because switching on a null enum throws NullPointerException.
     */
    public int getSignalStrengthImageResId(BBColors bbColor) {
        switch (this) {
            case Critical:
                return R.drawable.no_signal;
            case Bad:
                // Every inner branch returns, so control never falls through into the Average
                // case. Any BBColors value not listed gets the orange variant, and the same holds
                // for Average and Good.
                switch (bbColor){
                    case Red:
                        return R.drawable.poor_signal_red;
                    case Mustard:
                        return R.drawable.poor_signal_mustard;
                    case OceanGreen:
                        return R.drawable.poor_signal_ocean_green;
                    case Green:
                        return R.drawable.poor_signal_green;
                    case SteelBlue:
                        return R.drawable.poor_signal_steel_blue;
                    case SkyBlue:
                        return R.drawable.poor_signal_sky_blue;
                    case Purple:
                        return R.drawable.poor_signal_purple;
                    default:
                        return R.drawable.poor_signal_orange;
                }
            case Average:
                switch (bbColor){
                    case Red:
                        return R.drawable.avg_signal_red;
                    case Mustard:
                        return R.drawable.avg_signal_mustard;
                    case OceanGreen:
                        return R.drawable.avg_signal_ocean_green;
                    case Green:
                        return R.drawable.avg_signal_green;
                    case SteelBlue:
                        return R.drawable.avg_signal_steel_blue;
                    case SkyBlue:
                        return R.drawable.avg_signal_sky_blue;
                    case Purple:
                        return R.drawable.avg_signal_purple;
                    default:
                        return R.drawable.avg_signal_orange;
                }
            case Good:
                switch (bbColor){
                    case Red:
                        return R.drawable.good_signal_red;
                    case Mustard:
                        return R.drawable.good_signal_mustard;
                    case OceanGreen:
                        return R.drawable.good_signal_ocean_green;
                    case Green:
                        return R.drawable.good_signal_green;
                    case SteelBlue:
                        return R.drawable.good_signal_steel_blue;
                    case SkyBlue:
                        return R.drawable.good_signal_sky_blue;
                    case Purple:
                        return R.drawable.good_signal_purple;
                    default:
                        return R.drawable.good_signal_orange;
                }
            case Checking:
            case None:
            default:
                return -1;
        }
    }
}
