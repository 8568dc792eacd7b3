package com.garvira.beanbag.app.Core.Business;

import android.graphics.Color;

/**
 * BBColors contains the constants with assigned color values.
 */
public enum  BBColors {
    /**
     * Each constant holds a #RRGGBB string.
     */
    Red("#D03438"), Orange("#EC701E"), Mustard("#B4912D"), Green("#74865A"), OceanGreen("#76AC98")
    , SkyBlue("#57A1BA"), SteelBlue("#5A819A"), Purple("#6D6BA9");

    private String colorValue;

    /**
     * @param pColorName Constructor to initialize colorValue.
     */
    BBColors(String pColorName){
        colorValue = pColorName;
    }

    public String getColorValue() {
        return colorValue;
    }

    /**
     * Return the colour code corresponding to the bean bag colour definition names.
     * @return Integer equivalent to the bean bag colour definitions names.
     */
    public int getColor(){
        return  Color.parseColor(getColorValue());
    }

    /**
     * @param colorValue Returns color corresponding to the matching colorName
     * @return color
     */
    public static BBColors getFromColorValue(String colorValue){
        for (BBColors bbColors : BBColors.values()) {
            if (colorValue.equalsIgnoreCase(bbColors.colorValue))
                return bbColors;
        }
        return Orange;
    }
}
