/*
 * Collects a device security key from the user and returns it to the caller through setResult,
 * with result code 100 and the extra securityKey. Any extras in the starting intent hide the
 * status view. A non-empty key_device_dsk_key_part extra is shown as the known part of the key and
 * switches the heading, the hint text and the title. The continue button, which the keyboard's
 * done action also fires, runs validateInputs. That method either marks the field with an error or
 * finishes with the result.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;

import java.util.ArrayList;

public class DeviceSecurityKeyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts disabled and is passed to the TextChangeHandler together with the key field and its
     * layout.
     */
    private Button tvSNContinue = null;

    private EditText et_device_security_key;
    private TextInputLayout til_device_security_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_security_key);
        setupActionBar();
        setTitle(getString(R.string.device_security_key_title));

        // Only the presence of any extras is checked here, not a particular key.
        if (getIntent().getExtras() != null) {
            findViewById(R.id.view_status).setVisibility(View.GONE);
        }

        setDefaultBehaviour();
    }

    @Override
    public void onClick(View v) {
        //validate the entered key
        showProgress();
        // validateInputs hides the progress again on every branch, whether the key passes or
        // fails.
        hideSoftKeypad();
        validateInputs();
    }

    private void setDefaultBehaviour() {

        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(50);

        TextView tvInstall = (TextView) findViewById(R.id.tv_install);
        tvInstall.setTextColor(getResources().getColor(R.color.colorPrimary));

        TextView tvEnterSerialNumberBold = (TextView) findViewById(R.id.tv_sno);
        tvEnterSerialNumberBold.setTypeface(getBBApplication().getRobotoMedium());

        TextView tvEnterSerialNumber = (TextView) findViewById(R.id.tv_enter_sno);
        tvEnterSerialNumber.setTypeface(getBBApplication().getRobotoRegular());

        TextView tvMilestone = (TextView) findViewById(R.id.tv_dsk_key_part);
        tvMilestone.setTypeface(getBBApplication().getRobotoRegular());

        if (getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("key_device_dsk_key_part")) {
                String dskKeyPart = getIntent().getExtras().getString("key_device_dsk_key_part");
                if (!TextUtils.isEmpty(dskKeyPart)){
                    // Each hyphen is followed by a line break, so 12345-67890 is shown as "12345-"
                    // on one line and "67890" on the next.
                    tvMilestone.setText(dskKeyPart.replace("-", "-\n"));
                    tvEnterSerialNumberBold.setText(R.string.specify_dsk_title);
                    tvEnterSerialNumber.setText(R.string.specify_dsk_key_and_verify);

                    setTitle(R.string.network_management);
                }
            }
        }

        tvSNContinue = (Button) findViewById(R.id.tv_sno_continue);
        tvSNContinue.setTypeface(getBBApplication().getRobotoBold());
        disableButton(tvSNContinue);
        tvSNContinue.setOnClickListener(this);

        et_device_security_key = (EditText) findViewById(R.id.et_device_security_key);
        til_device_security_key = (TextInputLayout) findViewById(R.id.til_device_security_key);

        et_device_security_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action goes through performClick, so the keyboard and a tap share one
                // validation path.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tvSNContinue.performClick();
                    return true;
                }

                return false;
            }
        });

        setTextChangedHandler();
    }

    private void validateInputs() {
        boolean cancel = false;
        View focusView = null;

        // The key is trimmed before checking, so "  abcd " becomes "abcd" with length 4 and fails
        // the minimum of 5 characters.
        String securityKey = et_device_security_key.getText().toString().trim();

        if (TextUtils.isEmpty(securityKey)) {
            // An empty key and a short key each set their own error on the layout and move focus
            // to the field. Only one of the two errors is set at a time.
            til_device_security_key.setError(getString(R.string.ERROR_FIELD_REQUIRED));
            focusView = et_device_security_key;
            focusView.requestFocus();
            cancel = true;
        } else if (securityKey.length() < 5) {
            til_device_security_key.setError(getString(R.string.ERROR_DSK_KEY_LENGTH));
            focusView = et_device_security_key;
            focusView.requestFocus();
            cancel = true;
        } else {
            // Reset errors.
            et_device_security_key.setError(null);
            til_device_security_key.setError(null);
        }
        hideProgress();

        if (!cancel) {

            Intent intent = new Intent();
            intent.putExtra("securityKey", securityKey);
            // Result code 100 is a literal rather than RESULT_OK, so the caller must compare
            // against 100 before reading securityKey.
            setResult(100, intent);
            finish();
        }
    }

    private void setTextChangedHandler() {
        ArrayList<TextView> editTextList = new ArrayList<>();
        editTextList.add(et_device_security_key);

        ArrayList<TextInputLayout> tilList = new ArrayList<>();
        tilList.add(til_device_security_key);

        ArrayList<View> buttonList = new ArrayList<>();
        buttonList.add(tvSNContinue);

        // The handler gets the field, its layout, the continue button and the theme colour, and is
        // attached as the field's text watcher.
        TextChangeHandler handler = new TextChangeHandler(editTextList, buttonList, getApplicationContext(), tilList, getThemeColor().getColor());

        et_device_security_key.addTextChangedListener(handler);
    }
}
