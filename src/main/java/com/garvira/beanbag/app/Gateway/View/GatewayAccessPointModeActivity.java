/*
 * Shows a gateway access-point mode information screen whose Continue button opens the next
 * screen, chosen from the intent extras. The keys are checked in a fixed order: a take-ownership
 * value leads to PrepareGatewayActivity, a caller leads to ConfirmHomeWiFiNetwork, and a gas
 * safety value leads to AccessSystemActivity; the first match wins. With no extras at all,
 * Continue also opens AccessSystemActivity.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;

public class GatewayAccessPointModeActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_continue;
    /**
     * Holds the gas safety extra so that it can be passed on unchanged to AccessSystemActivity.
     */
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRequiredTheme = false;
        setContentView(R.layout.activity_gateway_acces_point_mode);
        // The gas safety extra also switches the title to the gas safety caption.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Constants.GAS_SAFETY)) {
            title = getIntent().getExtras().getString(Constants.GAS_SAFETY);
            setTitle(R.string.gas_safety_title);
        }
        tv_continue = (TextView) this.findViewById(R.id.tv_continue);
        tv_continue.setTypeface(getBBApplication().getRobotoBold());
        tv_continue.setOnClickListener(this);

        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(getBBApplication().getRobotoMedium());
        setupActionBar();
    }

    @Override
    public void onClick(View v) {
        Intent nextIntent = null;
        if (getIntent().getExtras() != null) {

            // The take-ownership key is checked first, so it takes precedence even when caller or
            // gas safety extras are also present.
            if (getIntent().getExtras().containsKey("key_gateway_take_ownership")) {
                nextIntent = new Intent(this, PrepareGatewayActivity.class);
                nextIntent.putExtra("key_gateway_take_ownership", getIntent().getExtras().getString("key_gateway_take_ownership"));
            } else if (getIntent().getExtras().containsKey("caller")) {
                nextIntent = new Intent(this, ConfirmHomeWiFiNetwork.class);
                nextIntent.putExtra("caller", getIntent().getExtras().getString("caller"));
                // isFromCertification defaults to false when the extra is absent.
                nextIntent.putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false));
            } else if (getIntent().getExtras().containsKey(Constants.GAS_SAFETY)) {
                nextIntent = new Intent(this, AccessSystemActivity.class);
                nextIntent.putExtra(Constants.GAS_SAFETY, title);
            }
        } else
            nextIntent = new Intent(this, AccessSystemActivity.class);
        startActivity(nextIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRequiredTheme = false;
    }
}
