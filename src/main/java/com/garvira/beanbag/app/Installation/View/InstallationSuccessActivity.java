/*
 * Final commissioning screen. It titles itself for either an added expansion pack or the installed
 * template and styles its labels. On continue it opens SystemStatusActivity marked as still
 * installing, then closes itself. Back is disabled, and isRequiredTheme is cleared before the
 * layout is set and again on each resume.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;

public class InstallationSuccessActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = InstallationSuccessActivity.class.getSimpleName();
    private boolean             isAddExpansionPack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView and again before super.onResume, so the base activity sees
        // false at both points.
        isRequiredTheme = false;
        setContentView(R.layout.activity_installation_success);
        backPressAllowed=false;

        // Only a userSelection extra equal to key_add_device selects the expansion-pack title;
        // missing extras or any other value fall through to the template title.
        if (getIntent().getExtras() != null
                && "key_add_device".equals(getIntent().getExtras().getString("userSelection", ""))) {
            isAddExpansionPack = true;
        }

        if (isAddExpansionPack) {
            setTitle(getString(R.string.add_expansion_pack));
        } else {
        	// Without a templateName in ActionContext the title is left unchanged.
        	if (ActionContext.contains("templateName", this)) {
        		setTitle((String)ActionContext.getValue("templateName", this));
        	}
        }
        ((TextView)findViewById(R.id.tv_status)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)findViewById(R.id.tv_created)).setTypeface(getBBApplication().getRobotoMedium());
        TextView tvContinue = (TextView)findViewById(R.id.btn_continnue);

        // The continue view is looked up by id and is wired only when the layout provides it.
        if(tvContinue != null){
            tvContinue.setTypeface(getBBApplication().getRobotoBold());
            tvContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSystemCheck();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        isRequiredTheme = false;
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void goToSystemCheck() {
        Intent systemStatusIntent = new Intent(this, SystemStatusActivity.class);
        // The status screen gets installation_in_progress set to true, and finish drops this
        // screen so Back does not return to it.
        systemStatusIntent.putExtra("installation_in_progress",true);
        startActivity(systemStatusIntent);
        finish();
    }
}
