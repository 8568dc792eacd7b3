/*
 * Invites a person by email to the gateway whose MAC id arrives in the intent extras. The role,
 * Guest or User, is chosen from a dialog. The invite button starts disabled and is handed,
 * together with the email field, to a TextChangeHandler. On tap, the email is trimmed, lower-cased
 * and validated. If it is valid and the device is online, GatewayUserController.inviteUser is
 * called. On success, SuccessfulInvitationActivity opens with the email and this screen closes.
 * The extras bundle is saved with the instance state and restored when the intent carries none.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;

import java.util.ArrayList;

public class InviteUserActivity extends BaseActivity {
    /**
     * Bundle key under which the original intent extras are saved and restored.
     */
    private static final String STATE_INTENT_EXTRAS = "extras";

    private Bundle extras;
    /**
     * Zero means no gateway. onCreate finishes the screen for any value of zero or less.
     */
    private long gatewayMacId = 0;
    private Role myRole = Role.Unknown;

    private EditText tvEmail;
    private TextInputLayout tilEmail;
    private TextView btnInvite;
    private TextView tv_user_role_value;
    private String[] roles;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        setupActionBar();

        extras = getIntent().getExtras();
        // Falls back to the saved copy only when the intent itself carries no extras.
        if (extras == null && savedInstanceState != null) {
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }
        if (extras != null) {
            gatewayMacId = extras.getLong("key_property_gateway_mac_id");
            myRole = Role.getTypeFromValue(extras.getInt("key_gateway_current_user_role"));
        }

        // Without a positive MAC id, the screen closes before any view is set up. The return stops
        // the rest of onCreate.
        if (gatewayMacId <= 0) {
            finish();
            return;
        }

        TextView tv1 = (TextView) findViewById(R.id.tvHint);
        tv1.setTypeface(getBBApplication().getRobotoMedium());

        tvEmail = (EditText) findViewById(R.id.tvEmail);
        tvEmail.setTypeface(getBBApplication().getRobotoRegular());

        tilEmail = (TextInputLayout) findViewById(R.id.tilEmail);

        btnInvite = (TextView) findViewById(R.id.btnInvite);
        btnInvite.setTypeface(getBBApplication().getRobotoBold());

        // The button starts disabled. It is also passed in the button list to the
        // TextChangeHandler set up at the end of onCreate.
        disableButton(btnInvite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteUser();
            }
        });

        // Only two roles are offered. Index 0, Guest, is shown as the default.
        roles = new String[2];
        roles[0] = Role.Guest.toString();
        roles[1] = Role.User.toString();

        TextView tv_user_role_title = (TextView) findViewById(R.id.tv_user_role_title);
        tv_user_role_title.setTypeface(getBBApplication().getRobotoRegular());

        tv_user_role_value = (TextView) findViewById(R.id.tv_user_role_value);
        tv_user_role_value.setTypeface(getBBApplication().getRobotoRegular());
        tv_user_role_value.setText(roles[0]);


        RelativeLayout rl_user_role = (RelativeLayout) findViewById(R.id.rl_user_role);
        rl_user_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForItemSelection(R.string.action_select_role, roles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the chosen index into roles. For example, 1 shows User's text.
                        tv_user_role_value.setText(roles[which]);
                    }
                });
            }
        });

        ArrayAdapter<String> deviceAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, roles);
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        setTextChangedHandler();
    }

    private void setTextChangedHandler() {
        ArrayList<TextView> elements = new ArrayList<>();
        elements.add(tvEmail);

        ArrayList<TextInputLayout> tilViews = new ArrayList<>();
        tilViews.add(tilEmail);

        ArrayList<View> buttons = new ArrayList<>();
        buttons.add(btnInvite);

        // The handler receives the email field, its input layout, the invite button and the
        // current theme colour.
        tvEmail.addTextChangedListener(new TextChangeHandler(elements, buttons, getApplicationContext(), tilViews, getThemeColor().getColor()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Extras are stored before calling super, so gatewayMacId can be restored if the activity
        // is recreated.
        outState.putBundle(STATE_INTENT_EXTRAS, extras);

        super.onSaveInstanceState(outState);
    }

    private void inviteUser() {
        hideSoftKeypad();
        // Progress is shown before validation. Every path below hides it again, including
        // validation errors and no connection.
        showProgress();

        String mEmail = tvEmail.getText().toString().trim().toLowerCase();

        View focusView = null;
        boolean cancel = false;
        // An empty field is checked before the format, so at most one error message is set.
        if (TextUtils.isEmpty(mEmail)) {
            tilEmail.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = tvEmail;
            cancel = true;
        } else if (!StringUtility.isEmailValid(mEmail)) {
            tilEmail.setError(getString(R.string.ERROR_INCORRECT_EMAILID));
            focusView = tvEmail;
            cancel = true;
        } else {
            // Valid input clears any earlier error and turns off the error area.
            tilEmail.setError(null);
            tilEmail.setErrorEnabled(false);
        }
        if (cancel) {
            // Moves the cursor to the email field so the user can correct it.
            focusView.requestFocus();
            hideProgress();
        } else {
            if (!StringUtility.isConnectingToInternet(this)) {
                hideProgress();
                showMessage(R.string.ERROR_NO_INTERNET);
                return;
            }

            GatewayUserController controller = new GatewayUserController(this, getCallback());
            // The role is parsed back from the displayed text with Role.valueOf. This relies on
            // Role.toString returning the constant's name, since roles was filled from toString.
            controller.inviteUser("", mEmail, gatewayMacId, Role.valueOf(tv_user_role_value.getText().toString().trim()), new IActionCallback() {
                @Override
                public void onSuccess(Object object) {
                    hideProgress();

                    // The normalised email is passed to the success screen. finish removes the
                    // invite screen from the back stack.
                    Intent intent = new Intent(InviteUserActivity.this, SuccessfulInvitationActivity.class)
                            .putExtra("key_gateway_user_email", mEmail);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorDescription) {
                    hideProgress();

                    // For error code 856, no dialog is shown.
                    if (errorCode == 856) {
                        return;
                    }

                    showInfoAlert(errorDescription, null);
                }
            });
        }
    }

    /**
     * ArrayAdapter over role names that sets the Roboto regular typeface on each item's text1
     * view.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        public SpinnerAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            // The typeface is set each time a row is bound, so reused views get it too.
            tv.setTypeface(getBBApplication().getRobotoRegular());

            return view;
        }
    }
}
