/*
 * Takes a gateway's serial number, MAC address and optional DSK key, checks them and chooses the
 * next step of gateway setup. An InputFilter on the MAC field uppercases input and inserts colons
 * between hex pairs. TextChangeHandler listeners on the serial and MAC fields share the Continue
 * button and the error layouts. On Continue, validateInputs records whether a DSK key was given
 * and applies the Wi-Fi-change and existing-association checks. It then either requests ownership
 * through GatewayUserController or stores the details and opens ConnectGatewayActivity, passing on
 * whichever intent extras the launch carried. A second MAC formatter, built as a TextWatcher, is
 * defined in registerAfterMacTextChangedCallback.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;

import java.util.ArrayList;

public class GatewaySerialActivity extends BaseActivity implements android.view.View.OnClickListener {
  private EditText etSerialNo;
  private EditText etMacId;
  private EditText etDskKey;
  private Button tvSNocontinue;
  private TextInputLayout tilMacId;
  private TextInputLayout tilSerialNo;
  private TextInputLayout tilDskKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before the layout is inflated, and set again in onResume so the flag is still false when
    // the user returns to this screen.
    isRequiredTheme = false;
    setContentView(R.layout.activity_gateway_srno);
    setupActionBar();
    // The title is the same either way; being launched with extras only hides the status view.
    if (getIntent().getExtras() != null) {
      setTitle(getString(R.string.connect_to_gateway));
      findViewById(R.id.view_status).setVisibility(View.GONE);
    }else {
      setTitle(getString(R.string.connect_to_gateway));
    }
    setDefaultBehaviour();
  }


  private void setDefaultBehaviour() {
    pbStatus = (ProgressBar) findViewById(R.id.pb_status);
    setProgressBar(24);
    TextView tvStart = ((TextView) findViewById(R.id.tv_start));
    tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));
    ((TextView) findViewById(R.id.tv_sno)).setTypeface(getBBApplication().getRobotoMedium());
    ((TextView) findViewById(R.id.tv_enter_sno)).setTypeface(getBBApplication().getRobotoRegular());
    tvSNocontinue = (Button) findViewById(R.id.tv_sno_continue);
    tvSNocontinue.setTypeface(getBBApplication().getRobotoBold());
    // The button starts disabled and is handed, along with both text fields, to the
    // TextChangeHandler instances attached in setTextChangedHandler.
    disableButton(tvSNocontinue);
    tvSNocontinue.setOnClickListener(this);

    etMacId = ((EditText) findViewById(R.id.et_mac_id));
    etMacId.setInputType(524320);
    tilMacId = (TextInputLayout) findViewById(R.id.til_mac_id);

    // The keyboard's Done key on the MAC field goes through the same validation as tapping
    // Continue.
    etMacId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
          tvSNocontinue.performClick();
          return true;
        }
        return false;
      }
    });

    etSerialNo = ((EditText) findViewById(R.id.et_serial_no));
    tilSerialNo = (TextInputLayout) findViewById(R.id.til_serial_no);

    etDskKey = ((EditText) findViewById(R.id.et_dsk_key));
    tilDskKey = (TextInputLayout) findViewById(R.id.til_dsk_key);

    // Rebuilds the text the edit would produce and then accepts it, rejects it, or adds a colon.
    // Example: with "AB:C" in the field, typing "d" gives "AB:Cd", which ends in a full pair, so
    // "D:" is inserted and the field reads "AB:CD:". Typing ":" after "AB" gives "AB:", which
    // matches no pattern and is dropped.
    InputFilter filter11 = new InputFilter() {


      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if (end > start) {

          String destTxt = dest.toString();
          String resultingTxt = destTxt.substring(0, dstart) +
              source.subSequence(start, end) +
              destTxt.substring(dend);

          // The first pattern matches text that ends partway through a pair, such as "AB:C"; that
          // edit is kept as is, uppercased.
          if (!resultingTxt.matches("([0-9a-fA-F][0-9a-fA-F]:){0,5}[0-9a-fA-F]")) {

            // A completed pair with fewer than five pairs before it gets a colon appended after
            // the inserted characters.
            if (resultingTxt.matches("([0-9a-fA-F][0-9a-fA-F]:){0,4}[0-9a-fA-F][0-9a-fA-F]")) {
              return (source.subSequence(start, end).toString().toUpperCase() + ":");
            } else {
              // Six complete pairs (the full 17 characters) are accepted; any other shape,
              // including a seventh pair, is rejected by returning an empty string.
              if (!resultingTxt.matches("([0-9a-fA-F][0-9a-fA-F]:){0,5}[0-9a-fA-F][0-9a-fA-F]")) {
                return "";
              }
            }
          }

          return source.toString().toUpperCase();
        }

        // A null result accepts the change unaltered; deletions (end equal to start) always reach
        // this line, so backspace is never filtered.
        return null;
      }
    };

    etMacId.setFilters(new InputFilter[]{filter11});


    setTextChangedHandler();
  }

  /**
   * Each field gets its own handler, but both handlers see the same field, layout and button
   * lists; the DSK field is left out, which keeps it optional.
   */
  private void setTextChangedHandler() {

    ArrayList<EditText> editTextList = new ArrayList<>();
    editTextList.add(etMacId);
    editTextList.add(etSerialNo);

    ArrayList<TextInputLayout> textInputLayouts = new ArrayList<>();
    textInputLayouts.add(tilMacId);
    textInputLayouts.add(tilSerialNo);

    ArrayList<Button> buttonList = new ArrayList<>();
    buttonList.add(tvSNocontinue);

    etSerialNo.addTextChangedListener(new TextChangeHandler(editTextList, buttonList, getApplicationContext(), textInputLayouts, getThemeColor().getColor()));
    etMacId.addTextChangedListener(new TextChangeHandler(editTextList, buttonList, getApplicationContext(), textInputLayouts, getThemeColor().getColor()));

  }

  @Override
  public void onClick(View v) {
    hideSoftKeypad();
    validateInputs();
  }

  private void validateInputs() {
    // Errors are gathered instead of returning at the first one, so both fields show their errors
    // together; the MAC check runs last, so its requestFocus wins.
    boolean cancel = false;
    String serialNo = etSerialNo.getText().toString().trim();
    String macId = etMacId.getText().toString().trim();
    String dskKey = etDskKey.getText().toString().trim();

    if (TextUtils.isEmpty(serialNo)) {
      tilSerialNo.setError(getString(R.string.ERROR_FIELD_REQUIRED));
      etSerialNo.requestFocus();
      cancel = true;
    } else if (serialNo.length() < 1 || serialNo.length() > 16) {
      tilSerialNo.setError(getString(R.string.ERROR_CHARACTER_LENGTH));
      etSerialNo.requestFocus();
      cancel = true;
    } else {

      etSerialNo.setError(null);
      tilSerialNo.setError(null);
    }

    if (TextUtils.isEmpty(macId)) {
      tilMacId.setError(getString(R.string.ERROR_FIELD_REQUIRED));
      etMacId.requestFocus();
      cancel = true;
    } else if (macId.length() < 17 || macId.length() > 17) {
      tilMacId.setError(getString(R.string.ERROR_CHARACTER_LENGTH));
      etMacId.requestFocus();
      cancel = true;
    } else if (!macId.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$")) {
      tilMacId.setError(getString(R.string.ERROR_GW_MACID_INVALID));
      etMacId.requestFocus();
      cancel = true;
    } else {
      etMacId.setError(null);
      tilMacId.setError(null);
    }

    if (cancel) return;


    // Only whether a DSK key was entered is recorded, under "secured_gateway"; the key itself is
    // not saved here.
    ActionContext.putValue("secured_gateway", !TextUtils.isEmpty(dskKey), GatewaySerialActivity.this);
    if (((BBApplication) getApplication()).isWifiCredentialChangeInProgress()) {
      // While Wi-Fi credentials are being changed, the entered MAC, converted by hexToLong, must
      // equal the gateway MAC already held by the application.
      if (BBApplication.get().getGatewayMacId() != StringUtility.hexToLong(macId)) {
        showInfoAlert(R.string.incorrect_gateway_mac_id_for_wifi_change, null);
        return;
      }
    }

    boolean accessPinFlag = false;
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("access_system_pin_value")) {
      accessPinFlag = true;
    }

    long macIdLong = StringUtility.hexToLong(macId);
    MyGateway gateway = MyGateway.getByMacId(macIdLong);
    // A MAC already linked to one of the user's gateways stops the flow, unless this is a Wi-Fi
    // change or an access-pin launch. Dismissing the alert goes to NewInstallationActivity and
    // closes this screen.
    if (gateway != null && !((BBApplication) getApplication()).isWifiCredentialChangeInProgress() && !accessPinFlag) {
      showInfoAlert(R.string.ERROR_USER_ALREADY_ASSOCIATED_WITH_GATEWAY, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent homeIntent = new Intent(GatewaySerialActivity.this, NewInstallationActivity.class);
          startActivity(homeIntent);
          finish();
        }
      });

    } else {

      // A take-ownership request skips storing the serial number and MAC and does not open
      // ConnectGatewayActivity.
      if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_gateway_take_ownership_request")) {
        takeOwnershipRequest(macIdLong);
      } else {

        // Token data is cleared before the new serial number and MAC are stored for the connection
        // screen.
        BBApplication.dataProvider.clearTokenData();
        GatewaySettingsController localcontroller = new GatewaySettingsController(this, getCallback());
        localcontroller.addGatewayDetails(serialNo, macId);

        Intent intent = new Intent(this, ConnectGatewayActivity.class);
        // The extras are checked in this order and the first key found decides what is forwarded;
        // only the kitId branch also finishes this activity.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("welcome_journey")) {
          intent.putExtra("welcome_journey", getIntent().getExtras().getString("welcome_journey"));
          intent.putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false));
          startActivity(intent);
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_zw_certification")) {
          intent.putExtra("key_zw_certification", getIntent().getExtras().getString("key_zw_certification"));
          startActivity(intent);
        } else if (accessPinFlag) {
          // The pin is stored in BBApplication and then read back into the extra, so both hold the
          // same value.
          BBApplication.get().setGatewayAccessPin(getIntent().getExtras().getString("access_system_pin_value"));
          if (getIntent().getExtras().containsKey(Constants.GAS_SAFETY)) {
            intent.putExtra(Constants.GAS_SAFETY, getIntent().getExtras().getString(Constants.GAS_SAFETY));
          }
          intent.putExtra("access_system_pin_value", BBApplication.get().getGatewayAccessPin());
          startActivity(intent);
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_gateway_take_ownership")) {
          BBApplication.get().setForceOwnerToken(getIntent().getExtras().getString("key_gateway_take_ownership"));
          intent.putExtra("key_gateway_take_ownership", getIntent().getExtras().getString("key_gateway_take_ownership"));
          startActivity(intent);
        } else if (ActionContext.contains("kitId", this) && (long) ActionContext.getValue("kitId", this) == 100) {
          if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userSelection")) {
            intent.putExtra("userSelection", getIntent().getExtras().getString("userSelection"));
          }
          startActivity(intent);
          finish();
        } else {
          startActivity(intent);
        }
      }

    }
  }

  /**
   * Reformats the MAC field on every change. Characters other than hex digits are stripped, the
   * digits are regrouped into colon-separated pairs, colon deletions are handled, and the text is
   * written back with the cursor moved.
   */
  private void registerAfterMacTextChangedCallback() {

    etMacId.addTextChangedListener(new TextWatcher() {

      /**
       * To distinguish between user pressing backspace key vs text addition to EditText.
       */
      // initializing with null for now for use in comparison later. We need state at '
      // time of change before it actually changes.
      String mPreviousMac = null;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Example: entering "AB:C" strips to "ABC", which formats back to "AB:C", a length change
        // of 0 that keeps the cursor where it was.
        String enteredMac = etMacId.getText().toString().toUpperCase();
        String correctedMac = clearNonMacCharacters(enteredMac);
        String formattedMac = formatMacAddress(correctedMac);

        int selectionStart = etMacId.getSelectionStart();
        formattedMac = handleColonDeletion(enteredMac, formattedMac, selectionStart);
        setMacEdit(correctedMac, formattedMac, selectionStart, formattedMac.length() - enteredMac.length());
      }

      private String clearNonMacCharacters(String text) {

        for (int i = 0; i < text.length(); i++) {

          if (!((text.charAt(i) >= '0' && text.charAt(i) <= '9') || (text.charAt(i) >= 'A' && text.charAt(i) <= 'F') ||
              (text.charAt(i) >= 'a' && text.charAt(i) <= 'f') || text.charAt(i) == ':')) {

            // One alert is shown for each offending character; the characters are removed below
            // whatever happens.
            showInfoAlert(getString(R.string.invalid_mac_id), null);
          }
        }

        return text.toString().replaceAll("[^A-Fa-f0-9]", "");
      }

      // Adds a colon after every second digit. "ABCDEF" becomes "AB:CD:EF:", and exactly 12
      // digits, as in "ABCDEF123456", give "AB:CD:EF:12:34:56" with the final colon dropped.
      private String formatMacAddress(String text) {

        String formattedMac = "";

        int occurrence = 0;  // Indicator of number of occurrence.

        for (int i = 0; i < text.length(); i++) {
          formattedMac = formattedMac + text.charAt(i);
          occurrence++;

          if (occurrence == 2) {
            formattedMac = formattedMac + ":";
            occurrence = 0;
          }
        }

        // if the length of MAC id(max 12) then remove ":" from the end.
        if (text.length() == 12)

          return formattedMac.substring(0, formattedMac.length() - 1);

        return formattedMac;
      }


      // Fewer colons than the previous value means the user deleted a colon, which formatting
      // would simply put back. Instead the character just before the cursor is removed and the
      // result is reformatted. Example: deleting the last colon of "AB:CD:" leaves "AB:CD" with
      // the cursor at 5, and that becomes "AB:C".
      private String handleColonDeletion(String enteredMac, String formattedMac, int selectionStart) {
        if (mPreviousMac != null && mPreviousMac.length() > 1) {

          int previousColonCount = colonCount(mPreviousMac);
          int currentColonCount = colonCount(enteredMac);

          if (currentColonCount < previousColonCount) {

            formattedMac = formattedMac.substring(0, selectionStart - 1) + formattedMac.substring(selectionStart);

            String corrected = clearNonMacCharacters(formattedMac);

            formattedMac = formatMacAddress(corrected);
          }
        }
        return formattedMac;
      }

      private int colonCount(String text) {

        return text.replaceAll("[^:]", "").length();
      }

      // The watcher detaches itself while writing so that its own setText does not call
      // onTextChanged again. More than 12 hex digits restores mPreviousMac and puts the cursor at
      // its end.
      private void setMacEdit(String correctedMac, String formattedMac, int selectionStart, int deltaLen) {
        etMacId.removeTextChangedListener(this);

        if (correctedMac.length() <= 12) {
          etMacId.setText(formattedMac);
          etMacId.setSelection(selectionStart + deltaLen);
          mPreviousMac = formattedMac;
        } else {
          // To revert to previous value.

          etMacId.setText(mPreviousMac);
          etMacId.setSelection(mPreviousMac.length());
        }

        etMacId.addTextChangedListener(this);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  public void onBackPressed() {

    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // The quit-installation menu is hidden for take-ownership requests.
    if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("key_gateway_take_ownership_request")) {
      getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Take Ownership of Gateway
   */

  private void takeOwnershipRequest(long id) {
    // Without an internet connection, a message is shown and no progress dialog or request is
    // started.
    if (!StringUtility.isConnectingToInternet(this)) {
      showMessage(R.string.ERROR_NO_INTERNET);
      return;
    }

    showProgress();

    GatewayUserController controller = new GatewayUserController(this, getCallback());

    // Success opens SuccessfulInvitationActivity with a marker extra and closes this screen.
    // Failure shows the returned message and stays on this screen.
    controller.takeOwnership(id, new IActionCallback() {
      @Override
      public void onSuccess(Object obj) {
        hideProgress();
        Intent intent = new Intent(GatewaySerialActivity.this, SuccessfulInvitationActivity.class);
        intent.putExtra("key_gateway_take_ownership_request", "key_gateway_take_ownership_request");
        startActivity(intent);
        finish();
      }

      @Override
      public void onFailure(int errorCode, String errorMessage) {
        hideProgress();
        showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {

          }
        });
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    isRequiredTheme = false;
  }
}
