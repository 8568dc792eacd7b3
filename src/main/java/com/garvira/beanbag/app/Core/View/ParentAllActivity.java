/*
 * Base activity giving subclasses shared protected fields and a way to look up a string resource
 * by name.
 */
package com.garvira.beanbag.app.Core.View;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

public class ParentAllActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ParentAllActivity.class.getSimpleName();

    protected Dialog pd;
    protected int actionCount;
    protected ProgressBar pbStatus = null;
    protected boolean quitInstallation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the name to an id with getIdentifier in the app's package, so "app_name" returns
     * the R.string.app_name text; an unknown name gives id 0, which getString rejects with
     * Resources.NotFoundException.
     */
    protected String getString(String name) {
        return getResources().getString(getResources().getIdentifier(
                name, "string", getPackageName()));
    }
}
