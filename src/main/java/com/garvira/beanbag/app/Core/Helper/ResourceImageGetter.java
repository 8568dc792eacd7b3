package com.garvira.beanbag.app.Core.Helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class ResourceImageGetter implements Html.ImageGetter {

    Context mContext;

    public ResourceImageGetter(Context context) {
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Looks in the app's own package first, then in the framework's "android" package; 0 means
        // not found.
        int resourceId = mContext.getResources().getIdentifier(source, "drawable",
                mContext.getPackageName());
        if (resourceId == 0) {
            //the drawable resource wasn't found in our package,
            //maybe it is a stock android drawable?
            resourceId = mContext.getResources().getIdentifier(source, "drawable",
                    "android");
        }
        // Returning null lets Html skip the image instead of failing.
        if (resourceId == 0) {
            // prevent a crash if the resource still can't be found
            return null;
        }
        else {
            Drawable d = mContext.getResources().getDrawable(resourceId);
            // Html renders a drawable with empty bounds at zero size, so the intrinsic size is
            // applied here.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }

};
