/*
 * Network management menu for Z-Wave certification. It shows one row per gateway action, picks
 * which rows are visible from the gateway's role, and opens the screen that carries out the tapped
 * action. The role, serial number and DSK are first taken from launch extras, then refreshed on
 * every resume by a GetDUTDetails request, and the role also changes when a role-change
 * notification arrives while the screen is in front. Both paths store into the same fields and
 * then call updateOptionListAsPerRole on the UI thread. The learn-mode rows record a learnModeType
 * that takeAction forwards with StartLearnMode.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.GatewayRole;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManagementActivity extends BaseZWaveCertificationActivity {
    /**
     * Serial number and DSK come first from the launch extras and are then replaced by the
     * GetDUTDetails reply. They are forwarded only to ZWOtherCommandActivity, for Reset and the
     * default actions.
     */
    private String serialNo;
    private String dskKey;
    /**
     * Starts as Unknown, which updateOptionListAsPerRole handles in its default branch, so only
     * the NWE learn-mode row is visible until a role is known.
     */
    private GatewayRole gatewayRole = GatewayRole.Unknown;
    /**
     * -1 means no learn-mode row was tapped. The rows set 1, 2 or 3; Send node info sets it back
     * to -1.
     */
    private int learnModeType = -1;
    /**
     * Option rows bound in onCreate. Only updateOptionListAsPerRole sets their visibility, and it
     * needs them bound first.
     */
    private LinearLayout ll_start_learn_mode,
            ll_send_node_info,
            ll_replace_failed_node,
            ll_remove_failed_node,
            ll_reset,
            ll_remove_node,
            ll_add_node,
            ll_device_authentication,
            ll_start_learn_mode_nwi,
            ll_start_learn_mode_nwe;

    /**
     * Key for role-change notifications; it is subscribed in onResume and dropped in onPause.
     */
    private final static String onGatewayRoleChangedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue().toString() + "_" + EventIdHANCertification.OnGatewayRoleChanged.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate also registers the base class's security-scheme listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_management);
        setupActionBar();

        // Extras may be absent. Each key is read only when present, so missing ones leave serialNo
        // and dskKey null and the role Unknown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("gwSerialNumber")) {
                serialNo = bundle.getString("gwSerialNumber", "");
            }
            if (bundle.containsKey("key_dsk_key")) {
                dskKey = bundle.getString("key_dsk_key", "");
            }
            if (bundle.containsKey("key_gateway_user_role")) {
                // The role travels as an int code and is converted back to a GatewayRole.
                gatewayRole = GatewayRole.getTypeFromValue(bundle.getInt("key_gateway_user_role", GatewayRole.Unknown.getValue()));
            }
        }


        ((TextView) findViewById(R.id.tv_add_node)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_add_node = (LinearLayout) findViewById(R.id.ll_add_node);
        ll_add_node.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takeAction(NetworkManagementType.AddNode);
            }
        });


        ((TextView) findViewById(R.id.tv_start_learn_mode)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_start_learn_mode = (LinearLayout) findViewById(R.id.ll_start_learn_mode);
        ll_start_learn_mode_nwi = (LinearLayout) findViewById(R.id.ll_start_learn_mode_nwi);
        ll_start_learn_mode_nwe = (LinearLayout) findViewById(R.id.ll_start_learn_mode_nwe);
        // The three learn-mode rows differ only in the number they set before the same
        // StartLearnMode action: ll_start_learn_mode sets 1, the _nwi row 2 and the _nwe row 3.
        ll_start_learn_mode.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                learnModeType = 1;
                takeAction(NetworkManagementType.StartLearnMode);
            }
        });
        ll_start_learn_mode_nwi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                learnModeType = 2;
                takeAction(NetworkManagementType.StartLearnMode);
            }
        });
        ll_start_learn_mode_nwe.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                learnModeType = 3;
                takeAction(NetworkManagementType.StartLearnMode);
            }
        });

        ((TextView) findViewById(R.id.tv_send_node_info)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_send_node_info = (LinearLayout) findViewById(R.id.ll_send_node_info);
        ll_send_node_info.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cleared so that takeAction's default branch sends no learn-mode type with
                // SendNodeInfo, even after a learn-mode row was tapped earlier.
                learnModeType = -1;
                takeAction(NetworkManagementType.SendNodeInfo);
            }
        });

        ((TextView) findViewById(R.id.tv_replace_failed_node)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_replace_failed_node = (LinearLayout) findViewById(R.id.ll_replace_failed_node);
        ll_replace_failed_node.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takeAction(NetworkManagementType.ReplaceFailedNode);
            }
        });

        ((TextView) findViewById(R.id.tv_remove_failed_node)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_remove_failed_node = (LinearLayout) findViewById(R.id.ll_remove_failed_node);
        ll_remove_failed_node.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takeAction(NetworkManagementType.RemoveFailedNode);
            }
        });

        ((TextView) findViewById(R.id.tv_reset)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_reset = (LinearLayout) findViewById(R.id.ll_reset);
        ll_reset.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takeAction(NetworkManagementType.Reset);
            }
        });

        ((TextView) findViewById(R.id.tv_remove_node)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_remove_node = (LinearLayout) findViewById(R.id.ll_remove_node);
        ll_remove_node.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takeAction(NetworkManagementType.RemoveNode);
            }
        });

        ((TextView) findViewById(R.id.tv_device_authentication)).setTypeface((getBBApplication())
                .getRobotoRegular());
        ll_device_authentication = (LinearLayout) findViewById(R.id.ll_device_authentication);
        ll_device_authentication.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                takeAction(NetworkManagementType.AddNodeWithInclusion);
            }
        });
        hideSoftKeypad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the current role at once, so the rows match what is already known before the
        // gateway replies; the reply updates them again.
        updateOptionListAsPerRole();
        // Subscribed on every resume and dropped in onPause, so role changes reach the screen only
        // while it is in front.
        setSubscription();
        getGatewayDetails();
    }

    @Override
    protected void onPause() {
        // Unsubscribed before super.onPause, pairing with setSubscription in onResume.
        BBApplication.dataProvider.unSubscribe(onGatewayRoleChangedKey);
        super.onPause();
    }

    private void getGatewayDetails() {
        // The progress indicator stays until either callback hides it on the UI thread.
        showProgress();
        // The only argument is the Z-Wave HAN type value. The request goes to the current
        // gateway's MAC id, written as a decimal string.
        Object[] args = new Object[]{
                HANType.ZWave.getValue()
        };
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetDUTDetails.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), args, new ICallback() {
            @Override
            public void onSuccess(long macId, Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Only keys present in the reply replace the stored values; a missing SN, DSK
                    // or R keeps what the extras or an earlier reply gave.
                    if (jsonObject.has("SN")) {
                        serialNo = jsonObject.getString("SN");
                    }
                    if (jsonObject.has("DSK")) {
                        dskKey = jsonObject.getString("DSK");
                    }
                    if (jsonObject.has("R")) {
                        gatewayRole = GatewayRole.getTypeFromValue(jsonObject.getInt("R"));
                    }
                } catch (JSONException e) {
                    // A parse error keeps any fields already read, and the progress is still
                    // hidden and the rows refreshed below.
                    e.printStackTrace();
                }
                // runOnUiThread moves the view changes onto the UI thread from the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        updateOptionListAsPerRole();
                    }
                });
            }

            @Override
            public void onFailure(long macId, final int errorCode, final String response, final JSONObject errorArgs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // On failure the role stays unchanged, and an alert shows the error built
                        // from the code, text and arguments.
                        showInfoAlert(new ZWCertificationError(errorCode, response, errorArgs).getErrorMessage(), null);
                    }
                });
            }
        });
    }

    private void setSubscription() {
        // Unlike the base class's listener, this one does not unsubscribe itself, so it handles
        // every role change until onPause.
        BBApplication.dataProvider.subscribe(onGatewayRoleChangedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    // Element 0 is the new role code. An empty array is ignored and the rows stay
                    // as they are.
                    if (jsonArray.length() >= 1) {
                        gatewayRole = GatewayRole.getTypeFromValue(jsonArray.getInt(0));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateOptionListAsPerRole();

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows only the rows allowed for the role. Primary shows every row except NWE learn mode.
     * Inclusion shows everything except device authentication and NWI. Secondary keeps learn mode,
     * send node info, reset and NWE, and any other role keeps only NWE.
     */
    private void updateOptionListAsPerRole() {
        switch (gatewayRole) {
            case Inclusion:
                ll_add_node.setVisibility(View.VISIBLE);
                ll_start_learn_mode.setVisibility(View.VISIBLE);
                ll_send_node_info.setVisibility(View.VISIBLE);
                ll_replace_failed_node.setVisibility(View.VISIBLE);
                ll_remove_failed_node.setVisibility(View.VISIBLE);
                ll_reset.setVisibility(View.VISIBLE);
                ll_remove_node.setVisibility(View.VISIBLE);
                ll_device_authentication.setVisibility(View.GONE);
                ll_start_learn_mode_nwe.setVisibility(View.VISIBLE);
                ll_start_learn_mode_nwi.setVisibility(View.GONE);
                break;
            case Primary:
                ll_add_node.setVisibility(View.VISIBLE);
                ll_start_learn_mode.setVisibility(View.VISIBLE);
                ll_send_node_info.setVisibility(View.VISIBLE);
                ll_replace_failed_node.setVisibility(View.VISIBLE);
                ll_remove_failed_node.setVisibility(View.VISIBLE);
                ll_reset.setVisibility(View.VISIBLE);
                ll_remove_node.setVisibility(View.VISIBLE);
                ll_device_authentication.setVisibility(View.VISIBLE);
                ll_start_learn_mode_nwi.setVisibility(View.VISIBLE);
                ll_start_learn_mode_nwe.setVisibility(View.GONE);
                break;
            case Secondary:
                ll_add_node.setVisibility(View.GONE);
                ll_start_learn_mode.setVisibility(View.VISIBLE);
                ll_send_node_info.setVisibility(View.VISIBLE);
                ll_replace_failed_node.setVisibility(View.GONE);
                ll_remove_failed_node.setVisibility(View.GONE);
                ll_reset.setVisibility(View.VISIBLE);
                ll_remove_node.setVisibility(View.GONE);
                ll_device_authentication.setVisibility(View.GONE);
                ll_start_learn_mode_nwi.setVisibility(View.GONE);
                ll_start_learn_mode_nwe.setVisibility(View.VISIBLE);
                break;
            // Reached for Unknown and for any role not listed above.
            default:
                ll_add_node.setVisibility(View.GONE);
                ll_start_learn_mode.setVisibility(View.GONE);
                ll_send_node_info.setVisibility(View.GONE);
                ll_replace_failed_node.setVisibility(View.GONE);
                ll_remove_failed_node.setVisibility(View.GONE);
                ll_reset.setVisibility(View.GONE);
                ll_remove_node.setVisibility(View.GONE);
                ll_device_authentication.setVisibility(View.GONE);
                ll_start_learn_mode_nwi.setVisibility(View.GONE);
                ll_start_learn_mode_nwe.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Routes each action to the screen that performs it, passing the action's numeric value as
     * key_network_management_type.
     */
    private void takeAction(NetworkManagementType type) {
        switch (type) {
            // Add and remove share one screen, told apart by the type extra.
            case AddNode:
            case RemoveNode:
                Intent intent = new Intent(NetworkManagementActivity.this, ZWAddRemoveNodeActivity.class);
                intent.putExtra("key_network_management_type", type.getValue());
                startActivity(intent);
                break;
            // Failed-node actions first go to a device list, which also gets the gateway role.
            // IsFailedNode has no row here but is routed the same way.
            case IsFailedNode:
            case ReplaceFailedNode:
            case RemoveFailedNode:
                Intent intentFailedNode = new Intent(NetworkManagementActivity.this, ZWCertificationDeviceListActivity.class);
                intentFailedNode.putExtra("key_gateway_user_role", gatewayRole.getValue());
                intentFailedNode.putExtra("key_network_management_type", type.getValue());
                startActivity(intentFailedNode);
                break;
            case Reset:
                // Reset asks for confirmation first. Only the dialog's positive action opens
                // ZWOtherCommandActivity, with the serial number and DSK.
                showAlert(R.string.reset,
                        R.string.reset_confirm,
                        R.string.action_yes,
                        R.string.action_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent otherCommandIntent = new Intent(NetworkManagementActivity.this, ZWOtherCommandActivity.class);
                                otherCommandIntent.putExtra("key_network_management_type", NetworkManagementType.Reset.getValue());
                                otherCommandIntent.putExtra("gwSerialNumber", serialNo);
                                otherCommandIntent.putExtra("key_dsk_key", dskKey);
                                startActivity(otherCommandIntent);
                            }
                        }, null, -1, true);
                break;
            case AddNodeWithInclusion:
                // Opens inclusion with only the type extra, without the scheme bundle and
                // authentication flags that the base class passes when the gateway asks for
                // confirmation.
                Intent addNodeWithInclusionIntent = new Intent(NetworkManagementActivity.this, ZWAddNodeWithInclusionActivity.class);
                addNodeWithInclusionIntent.putExtra("key_network_management_type", type.getValue());
                startActivity(addNodeWithInclusionIntent);
                break;
            // Reached by StartLearnMode and SendNodeInfo from the rows here, and by any type not
            // listed above.
            default:
                Intent otherCommandIntent = new Intent(NetworkManagementActivity.this, ZWOtherCommandActivity.class);

                // Sent only when a learn-mode row set it. Tapping the NWI row gives 2 here, while
                // Send node info leaves it at -1, so the extra is left out.
                if (learnModeType != -1) {
                    otherCommandIntent.putExtra("key_learn_mode_type", learnModeType);
                }
                otherCommandIntent.putExtra("key_network_management_type", type.getValue());
                otherCommandIntent.putExtra("gwSerialNumber", serialNo);
                otherCommandIntent.putExtra("key_dsk_key", dskKey);
                startActivity(otherCommandIntent);
                break;
        }
    }
}
