/*
 * Lets the user pick between the comfort and economy setting of one mode and hands the choice back
 * to the caller. The launching intent supplies the current setting id, which pre-checks one radio
 * button, and the mode id, whose targets for each setting are listed under the matching row as
 * comma-separated values. Tapping a row, or its radio button, ends the screen with RESULT_OK and
 * the chosen setting_id.
 */
package com.garvira.beanbag.app.Planning.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.ParentAllActivity;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;

import java.util.ArrayList;

public class ModeSettingsActivity extends ParentAllActivity {

    /**
     * Both values come from the launching intent: settingId only picks the initially checked
     * button, and modeId selects whose targets are listed.
     */
    private int settingId,modeId;
    private TextView tvComfort,tvEconomy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_settings);
        trackPageName("Event settings view");
        setupActionBar();
        tvComfort = (TextView) findViewById(R.id.tv_comfort_value);
        tvEconomy = (TextView) findViewById(R.id.tv_economy_value);
        setTitle(R.string.mode_setting_activity_title);
        // The launching intent must carry extras; Bundle.getInt yields 0 for an absent key.
        settingId = getIntent().getExtras().getInt("setting_id");
        modeId = getIntent().getExtras().getInt("mode_id");

        // Only an exact match with the comfort value checks the comfort button; every other id
        // checks economy.
        if(settingId==ModeSettings.Comfort.getValue())
        {
            ((RadioButton)findViewById(R.id.rb_comfort_mode)).setChecked(true);
        }else{
            ((RadioButton)findViewById(R.id.rb_economy_mode)).setChecked(true);
        }

        // The same mode is queried once per setting value; a null or empty list leaves that row's
        // label with its layout text.
        ArrayList<ModeTarget> listComfortTarget = ModeController.getInstance(this,getCallback()).getAvailableModeTargetForSettingID(modeId,ModeSettings.Comfort.getValue());
        ArrayList<ModeTarget> listEconomyTarget = ModeController.getInstance(this,getCallback()).getAvailableModeTargetForSettingID(modeId,ModeSettings.Economy.getValue());

        if(listComfortTarget!=null && listComfortTarget.size()>0)
        {
            String text=null;
            for(int counter=0; counter<listComfortTarget.size();counter++)
            {
                if(counter==0)
                {

                    // The value sits in the target's second characteristic; it is divided by 1000
                    // in floating point and followed by the unit symbol, so 21500 becomes "21.5"
                    // plus the symbol.
                    text=((BBCharacteristics)listComfortTarget.get(counter).objectBBCharacteristic[1]).characteristicValue/(float)1000+Constants.HEATING_UNIT_FROM_GW.getSymbol();
                }else{

                    // Later targets are joined with " , ", so 21000 then 18500 gives "21.0" and
                    // "18.5", each with the symbol, separated by " , ".
                    text =text+" , "+ ((BBCharacteristics)listComfortTarget.get(counter).objectBBCharacteristic[1]).characteristicValue/(float)1000+Constants.HEATING_UNIT_FROM_GW.getSymbol();

                }
            }
            tvComfort.setText(text);
        }

        if(listEconomyTarget!=null && listEconomyTarget.size()>0)
        {
            String text=null;
            for(int counter=0; counter<listEconomyTarget.size();counter++)
            {
                if(counter==0)
                {

                    text=((BBCharacteristics)listEconomyTarget.get(counter).objectBBCharacteristic[1]).characteristicValue/(float)1000+Constants.HEATING_UNIT_FROM_GW.getSymbol();
                }else{

                    text =text+" , "+ ((BBCharacteristics)listEconomyTarget.get(counter).objectBBCharacteristic[1]).characteristicValue/(float)1000+Constants.HEATING_UNIT_FROM_GW.getSymbol();

                }
            }
            tvEconomy.setText(text);
        }

        // A row tap returns only the chosen setting under setting_id, then finishes.
        findViewById(R.id.ll_comfort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("setting_id",ModeSettings.Comfort.getValue());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        findViewById(R.id.ll_economy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("setting_id",ModeSettings.Economy.getValue());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The radio buttons forward to their row so both controls give the same result.
        findViewById(R.id.rb_comfort_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ll_comfort).performClick();
            }
        });
        findViewById(R.id.rb_economy_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ll_economy).performClick();
            }
        });

    }

    /**
     * Up finishes without setting a result, so the caller gets RESULT_CANCELED; true is returned
     * for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
