/*
 * Collects a gateway access pin and, once it is exactly four characters after trimming, opens
 * PrepareGatewayActivity with the pin in the extra "access_system_pin_value". onCreate binds the
 * views and starts the continue button disabled, handing it to a TextChangeHandler that watches
 * the pin field. When opened with the gas safety extra, the screen switches to the gas safety
 * title and passes that extra on to the next screen.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;

import java.util.ArrayList;

public class AccessSystemActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView et_access_pin;
    private TextInputLayout tilAccessPin;
    private TextView btnContinue;
    /**
     * Stays empty unless the launching intent carries the gas safety extra; onClick forwards it
     * only when it is neither null nor empty.
     */
    private String title="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_system);

        if(getIntent().getExtras()!=null && getIntent().getExtras()
                .containsKey(Constants.GAS_SAFETY)){

            title=getIntent().getExtras().getString(Constants.GAS_SAFETY);
            setTitle(R.string.gas_safety_title);
        }

        et_access_pin = (AutoCompleteTextView) findViewById(R.id.et_access_pin);
        tilAccessPin = (TextInputLayout) findViewById(R.id.tilAccessPin);

        btnContinue = (TextView) findViewById(R.id.tv_continue);
        btnContinue.setTypeface(getBBApplication().getRobotoBold());
        // Taps are handled on the surrounding card, not on the continue text itself, so onClick
        // serves that single view.
        findViewById(R.id.card_view_continue).setOnClickListener(this);
        disableButton(btnContinue);

        TextView tvUserLabel = (TextView) findViewById(R.id.tv_title);
        tvUserLabel.setTypeface(getBBApplication().getRobotoMedium());

        TextView tvLabelHint = (TextView) findViewById(R.id.tv_info);
        tvLabelHint.setTypeface(getBBApplication().getRobotoRegular());

        setupActionBar();
        setTextChangedHandler();
    }

    @Override
    public void onClick(View v) {
        hideSoftKeypad();

        final String accessPin = et_access_pin.getText().toString().trim();
        // The check runs on the trimmed text: " 1234 " passes as "1234", while "123" or "12345"
        // shows the invalid code error and refocuses the field.
        if (accessPin.length() != 4) {
            tilAccessPin.setError(getString(R.string.ERROR_INVALID_VERIFICATION_CODE));
            et_access_pin.requestFocus();
            hideProgress();
        } else {
            // Errors are cleared on both the field and its layout before moving on to the next
            // screen.
            et_access_pin.setError(null);
            tilAccessPin.setError(null);

            Intent intent = new Intent(this, PrepareGatewayActivity.class);
            if(title!=null && !TextUtils.isEmpty(title)) {
                intent.putExtra(Constants.GAS_SAFETY, title);
            }
            intent.putExtra("access_system_pin_value", accessPin);
            startActivity(intent);
        }

    }


    /**
     * Set the Event listener for the access pin text field.
     *
     */
    private void setTextChangedHandler(){
        ArrayList<TextView> arrEditText = new ArrayList<>();
        arrEditText.add(et_access_pin);
        ArrayList<TextInputLayout> textInputLayouts = new ArrayList<>();
        textInputLayouts.add(tilAccessPin);
        ArrayList<View> arrButton = new ArrayList<>();
        arrButton.add(btnContinue);
        et_access_pin.addTextChangedListener(new
                TextChangeHandler(arrEditText,arrButton,getApplicationContext(),textInputLayouts,getThemeColor().getColor()));
    }
}
