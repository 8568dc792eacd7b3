/*
 * Intro screen shown before the access point setup step; its continue card opens
 * GatewayAccessPointModeActivity. When the launching intent carries a GAS_SAFETY string, the
 * screen uses the gas safety title and forwards the same string to the next screen.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class BeforeYouStartActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_continue;

    /**
     * Stays empty unless the intent carries GAS_SAFETY; onClick forwards it only when it is
     * non-empty.
     */
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access_pin_start);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Constants.GAS_SAFETY)) {
            title = getIntent().getExtras().getString(Constants.GAS_SAFETY);
            setTitle(R.string.gas_safety_title);
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(getBBApplication().getRobotoMedium());

        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_continue = (TextView) findViewById(R.id.tv_continue);
        tv_continue.setTypeface(getBBApplication().getRobotoBold());

        // The field, not the local above, is what setThemeColor tints, so it must be assigned
        // here.
        this.tv_continue = (TextView) findViewById(R.id.tv_continue);
        this.tv_continue.setTypeface(getBBApplication().getRobotoBold());

        findViewById(R.id.card_view_continue).setOnClickListener(this);

        setupActionBar();
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // Guards calls made while the field is still unassigned.
        if (tv_continue != null) {
            tv_continue.setBackgroundColor(getThemeColor().getColor());
        }
    }


    @Override
    public void onClick(View v) {

        Intent accessPinSetupActivity = new Intent(this, GatewayAccessPointModeActivity.class);
        // The null test matters because getString returns null when the extra's value is null.
        if (title != null && !TextUtils.isEmpty(title)) {
            accessPinSetupActivity.putExtra(Constants.GAS_SAFETY, title);
        }
        startActivity(accessPinSetupActivity);

    }
}
