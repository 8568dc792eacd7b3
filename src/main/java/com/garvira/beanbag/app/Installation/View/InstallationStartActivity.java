/*
 * First installation screen. It sets the title, styles the title, info and continue labels, and
 * sets the progress bar to 4. Tapping continue opens the kit list.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class InstallationStartActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_start);
        setupActionBar();
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {
        setTitle(R.string.new_system_installation_start);
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        // 4 is the lowest progress value among these screens; the kit items screen sets 12, the
        // gateway time step 35, and commissioning uses 35 to 85.
        setProgressBar(4);
        ((TextView) findViewById(R.id.tv_title)).setTypeface(getBBApplication()
                .getRobotoMedium());
        ((TextView) findViewById(R.id.tv_info)).setTypeface(getBBApplication()
                .getRobotoRegular());
        ((TextView) findViewById(R.id.tv_start)).setTextColor(getResources()
                .getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tv_continue)).setTypeface(getBBApplication()
                .getRobotoBold());
        findViewById(R.id.tv_continue).setOnClickListener(this);
        hideSoftKeypad();
    }

    @Override
    public void onClick(View v) {
        // Only the continue label has this listener, so any click here opens the kit list; this
        // activity is not finished and stays on the back stack.
        startActivity(new Intent(this, KitListActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
