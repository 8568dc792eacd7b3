/*
 * Shows the contents of the chosen installation kit. It titles the screen from ActionContext, sets
 * progress to 12 and picks the kit picture from the template id. On continue it branches on the
 * same template id: template 1 leads to NewSystemInstallationActivity and any other id to
 * SystemAddressActivity. The image setup and the click handler each build their own
 * InstallationKitController to read the id.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.InstallationKitController;

/**
 * The Class KitItemsActivity.
 */

public class KitItemsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image view that setKitImage fills with the kit drawable.
     */
    private ImageView ivKit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kit_items);
        setupActionBar();
        setDefaultBehaviour();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the default behaviour.
     */
    private void setDefaultBehaviour() {
        // The title comes from the templateName value in ActionContext and is left unchanged when
        // that value is absent.
        if (ActionContext.contains("templateName", this)) {
            setTitle((String) ActionContext.getValue("templateName", this));
        }
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        // 12 places this screen after the start screen's 4 on the shared progress bar.
        setProgressBar(12);
        ivKit = (ImageView) findViewById(R.id.imageView);
        setKitImage();
        TextView tvStart = (TextView) findViewById(R.id.tv_start);
        tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));
        TextView tvContinue = (TextView) findViewById(R.id.tv_continue);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());
        ((TextView) findViewById(R.id.tv_title)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_info)).setTypeface(getBBApplication().getRobotoRegular());
        tvContinue.setOnClickListener(this);
        hideSoftKeypad();
    }

    private void setKitImage() {
        InstallationKitController kitController = new InstallationKitController(this, getCallback());
        // The long template id is narrowed to int for the switch; ids other than the three handled
        // leave the layout's own image in place.
        int kitType = (int) kitController.getTemplateID();

        // Template ids: 1 small kit, 2 medium kit, 3 large kit
        switch (kitType) {
            case 1:
                ivKit.setImageDrawable(getResources().getDrawable(R.drawable.kit));
                break;
            case 2:
                ivKit.setImageDrawable(getResources().getDrawable(R.drawable.medium_kit));
                break;
            case 3:
                ivKit.setImageDrawable(getResources().getDrawable(R.drawable.large_kit));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        InstallationKitController controller = new InstallationKitController(this, getCallback());
        long templateID = controller.getTemplateID();
        // Only template 1 goes to NewSystemInstallationActivity; ids 2, 3 and any other value go
        // to SystemAddressActivity. Example: a medium kit, id 2, opens the address screen.
        if (templateID == 1L) {
            startActivity(new Intent(this, NewSystemInstallationActivity.class));
        } else {
            startActivity(new Intent(this, SystemAddressActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
