/*
 * Collects a name and postal address for the system being installed, checks them when the continue
 * button is pressed, and hands them to SystemAddressController. onCreate inflates the layout and
 * then calls setDefaultBehaviour, which looks up every view and then attaches TextChangeHandler
 * watchers to the street, city and postcode fields. A click runs processRequest. It marks each
 * empty required field with an error and focuses one of them, or it saves all five values and
 * opens PrepareGatewayActivity.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.Installation.Controller.SystemAddressController;

import java.util.ArrayList;

public class SystemAddressActivity extends BaseActivity
        implements View.OnClickListener
{
    private EditText mSystemName;
    private EditText mSystemStreet;
    private EditText mSystemHouseNo;
    private EditText mSystemCity;
    private EditText mSystemPostcode;
    private TextInputLayout tilSystemName, tilSystemStreet, tilSystemHouseNo, tilSystemCity, tilSystemPostcode;

    private Button btn_continue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_address);

        setupActionBar();
        // This has to run after setContentView, because every lookup in it searches the layout
        // inflated there and would return null before it.
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour()
    {
        TextView txt_title = (TextView) findViewById(R.id.tv_system_address);
        txt_title.setTypeface(getBBApplication().getRobotoMedium());

        TextView txt_info = (TextView) findViewById(R.id.tv_system_address_info);
        txt_info.setTypeface(getBBApplication().getRobotoMedium());

        mSystemName = (EditText) findViewById(R.id.txt_system_name);
        tilSystemName = (TextInputLayout) findViewById(R.id.tilSystemName);
        // This places the cursor after any text the layout pre-fills, so an 8-character default
        // puts it at position 8 and an empty field at 0.
        mSystemName.setSelection(mSystemName.getText().length());

        mSystemStreet = (EditText) findViewById(R.id.txt_system_street);
        tilSystemStreet = (TextInputLayout) findViewById(R.id.tilSystemStreet);

        mSystemHouseNo = (EditText) findViewById(R.id.txt_system_house_no);
        tilSystemHouseNo = (TextInputLayout) findViewById(R.id.tilSystemHouseNo);

        mSystemCity = (EditText) findViewById(R.id.txt_system_city);
        tilSystemCity = (TextInputLayout) findViewById(R.id.tilSystemCity);

        mSystemPostcode = (EditText) findViewById(R.id.txt_system_postcode);
        tilSystemPostcode = (TextInputLayout) findViewById(R.id.tilSystemPostCode);


        // pbStatus is not declared in this class, so it comes from the superclass. It is assigned
        // before setProgressBar so that the call has a bar to update.
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(12);

        TextView txt_Start = (TextView) findViewById(R.id.tv_start);
        txt_Start.setTextColor(getResources().getColor(R.color.colorPrimary));

        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_continue.setTypeface(getBBApplication().getRobotoBold());
        // The button starts disabled. After this point, the only code here that references it is
        // the button list handed to the TextChangeHandler instances.
        disableButton(btn_continue);
        btn_continue.setOnClickListener(this);

        // This must stay last, because the lists built inside capture the field references as they
        // are now, and any view not yet looked up would go in as null.
        setTextChangedHandler();
    }

    private void setTextChangedHandler()
    {
        // Only street, city and postcode are passed as watched fields and get listeners, with their
        // layouts at the same positions. Name and house number are left out, just as processRequest
        // rejects only those three when empty.
        ArrayList<EditText> editTexts = new ArrayList<EditText>();
        editTexts.add(mSystemStreet);
        editTexts.add(mSystemCity);
        editTexts.add(mSystemPostcode);

        ArrayList<TextInputLayout> textInputLayouts = new ArrayList<TextInputLayout>();
        textInputLayouts.add(tilSystemStreet);
        textInputLayouts.add(tilSystemCity);
        textInputLayouts.add(tilSystemPostcode);

        ArrayList<Button> buttons = new ArrayList<Button>();
        buttons.add(btn_continue);

        // Each watched field gets its own handler instance, but all three share the same field,
        // layout and button lists, so a change in any one field is handled against all three.
        mSystemStreet.addTextChangedListener(new TextChangeHandler(editTexts, buttons, getApplicationContext(), textInputLayouts, getThemeColor().getColor()));
        mSystemCity.addTextChangedListener(new TextChangeHandler(editTexts, buttons, getApplicationContext(), textInputLayouts, getThemeColor().getColor()));
        mSystemPostcode.addTextChangedListener(new TextChangeHandler(editTexts, buttons, getApplicationContext(), textInputLayouts, getThemeColor().getColor()));
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before validation and again at the end of processRequest, whether
        // or not validation fails.
        hideSoftKeypad();
        processRequest();
    }

    private void processRequest()
    {
        String systemName = mSystemName.getText().toString().trim();
        String systemStreet = mSystemStreet.getText().toString().trim();
        String systemHouseNo = mSystemHouseNo.getText().toString().trim();
        String systemCity = mSystemCity.getText().toString().trim();
        String systemPostcode = mSystemPostcode.getText().toString().trim();
        // Each failing check overwrites focusView, so the last empty field in street, city,
        // postcode order gets focus. For example, with street and postcode both empty, both show
        // errors and the postcode field is focused.
        View focusView = null;
        boolean cancel = false;

        // An empty system name falls back to the field's hint
        if (TextUtils.isEmpty(systemName)) {
            systemName = tilSystemName.getHint().toString().trim();
        } else {
            // Errors are cleared on both the EditText and its TextInputLayout, so a field that
            // passes shows no stale error from an earlier attempt.
            mSystemName.setError(null);
            tilSystemName.setError(null);
        }

        if (TextUtils.isEmpty(systemStreet)) {
            tilSystemStreet.setError(getString(R.string.ERROR_STREET_REQUIRED));
            focusView = mSystemStreet;
            cancel = true;
        } else {
            mSystemStreet.setError(null);
            tilSystemStreet.setError(null);
        }

        if (TextUtils.isEmpty(systemCity)) {
            tilSystemCity.setError(getString(R.string.ERROR_CITY_REQUIRED));
            focusView = mSystemCity;
            cancel = true;
        } else {
            mSystemCity.setError(null);
            tilSystemCity.setError(null);
        }

        if (TextUtils.isEmpty(systemPostcode)) {
            tilSystemPostcode.setError(getString(R.string.ERROR_POSTCODE_REQUIRED));
            focusView = mSystemPostcode;
            cancel = true;
        } else {
            mSystemPostcode.setError(null);
            tilSystemPostcode.setError(null);
        }

        // Every branch that sets cancel also sets focusView, so focusView is never null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            SystemAddressController controller = SystemAddressController.getInstance(getApplicationContext(), getCallback());
            // The house number is not validated and may be passed as an empty string. The name is
            // either the trimmed typed value or the hint.
            controller.saveHomeDTO(systemName, systemStreet, systemHouseNo, systemCity, systemPostcode);

            // This activity is not finished, so going back returns to this screen with the typed
            // values still in place.
            startActivity(new Intent(this, PrepareGatewayActivity.class));
        }
        hideSoftKeypad();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // There is no onOptionsItemSelected override here, so a selection from this menu is
        // handled by BaseActivity.
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
