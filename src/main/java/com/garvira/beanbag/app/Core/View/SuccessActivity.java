/*
 * Shows a success screen whose window title, heading, hint and button label come from intent
 * extras, with string resources as defaults. Tapping the button starts the activity named in the
 * extras and closes this one. The extras bundle is written to the saved instance state, so a
 * recreated screen can rebuild itself when its intent carries no extras.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvira.beanbag.R;

public class SuccessActivity extends BaseActivity {
    private String targetClass;
    private static final String STATE_INTENT_EXTRAS = "extras";
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtHint = (TextView) findViewById(R.id.txtHint);
        Button btnContinue = (Button) findViewById(R.id.btnContinue);

        // Extras from the launching intent win; the saved bundle is read only when the intent had
        // none.
        extras = getIntent().getExtras();
        if (extras == null && savedInstanceState != null) {
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }

        // With no extras from either source there is nothing to show, so the screen reports an
        // unknown error and closes before any text is set.
        if (extras == null) {
            showMessage(R.string.ERROR_UNKNOWN);
            finish();
            return;
        }
        setTitle(extras.getString("TITLE", getString(R.string.title_activity_success)));
        txtTitle.setText(extras.getString("TITLE_TEXT", getString(R.string.title_message_success)));
        txtHint.setText(extras.getString("HINT_TEXT", getString(R.string.hint_message_success)));
        btnContinue.setText(extras.getString("ACTION_TEXT", getString(R.string.action_continue)));
        // An empty default means a tap on the button does nothing, because the click handler
        // checks for an empty name.
        targetClass = extras.getString("TARGET_CLASS", "");

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(targetClass)) {
                    // The target is resolved by class name within this app's context; finish
                    // afterwards removes the success screen from the back stack.
                    Intent intent = new Intent().setClassName(SuccessActivity.this, targetClass);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The extras are stored here so that onCreate can fall back to them after the activity is
        // recreated.
        outState.putBundle(STATE_INTENT_EXTRAS, extras);
        super.onSaveInstanceState(outState);
    }
}
