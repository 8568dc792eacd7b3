/*
 * Lists the stored installation archive records and lets the user tick rows and delete them on the
 * server and on the device. Each resume, when online, first calls addInstallationArchivesToBO and
 * only after it reports back fetches installations through the controller; getStoredArchives then
 * rebuilds the list from local storage. Offline, the list is rebuilt from local storage straight
 * away. The item click handler and the delete flow share selectedRecordIDs. The delete button and
 * the continue card are shown only while that list has at least one ID.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.User.Adapter.InstallationArchivesAdapter;
import com.garvira.beanbag.app.User.Controller.InstallationArchiveController;
import com.garvira.beanbag.app.User.Model.GatewayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstallationArchiveListActivity extends BaseActivity {

    private InstallationArchivesAdapter archivesAdapter;
    /**
     * Record IDs of ticked rows. The contains checks in the click handler keep each ID in it at
     * most once. It is cleared only after a successful delete.
     */
    List<Long> selectedRecordIDs = new ArrayList<>();
    FloatingActionButton fab;
    FrameLayout flFab;
    View btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_archive_list);
        setupActionBar();

        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedArchives();
            }
        });
        // Nothing is selected yet, so the delete controls start hidden.
        setIsDeleteButtonVisible(false);

        ListView listView = (ListView) findViewById(R.id.lv_system_list);
        archivesAdapter = new InstallationArchivesAdapter(this, new ArrayList<GatewayInfo>());
        listView.setAdapter(archivesAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                archivesAdapter.setDelete(false);
                GatewayInfo obj = (GatewayInfo) parent.getItemAtPosition(position);

                if (view != null) {
                    CheckBox chkSelect = ((CheckBox) view.findViewById(R.id.chkSelect));
                    // The selection only changes when the row's checkbox is shown. Otherwise the
                    // tap only re-evaluates the delete button's visibility below.
                    if (chkSelect.getVisibility() == View.VISIBLE) {
                        chkSelect.toggle();
                        if (chkSelect.isChecked()) {
                            if (!selectedRecordIDs.contains(obj.getRecordId())) {
                                selectedRecordIDs.add(obj.getRecordId());
                            }
                        } else {
                            if (selectedRecordIDs.contains(obj.getRecordId())) {
                                // Long.valueOf makes this call remove(Object), not remove(int
                                // index). With a plain long, record ID 3 would remove the fourth
                                // element instead of the value 3.
                                selectedRecordIDs.remove(Long.valueOf(obj.getRecordId()));
                            }
                        }
                    }
                }

                // For example, ticking two rows gives size 2, so the adapter receives the list and
                // the button shows. Unticking both gives size 0 and hides it.
                if (selectedRecordIDs.size() > 0) {
                    archivesAdapter.setSelectedRecord(selectedRecordIDs);
                    setIsDeleteButtonVisible(true);
                } else {
                    setIsDeleteButtonVisible(false);
                }
            }
        });

        TextView tvEmptyView = (TextView) findViewById(R.id.empty);
        tvEmptyView.setText(R.string.no_data_for_list_view);
        tvEmptyView.setTypeface(getBBApplication().getRobotoRegular());
        listView.setEmptyView(tvEmptyView);

        hideSoftKeypad();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Offline, the upload is skipped. getArchives then falls back to local records on its own.
        if (!StringUtility.isConnectingToInternet(this)) {
            getArchives();
            return;
        }

        showProgress();
        InstallationArchiveController.addInstallationArchivesToBO(this, getCallback(), new IActionCallback() {
            @Override
            public void onSuccess(Object object) {
                getArchives();
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {
                // For error code 856, this returns without loading the list. Any other failure
                // still loads it.
                if (errorCode == 856) {
                    return;
                }

                getArchives();
            }
        });
    }

    private void setIsDeleteButtonVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden views take no layout space.
        final int visibility = isVisible ? View.VISIBLE : View.GONE;
        btnDelete.setVisibility(visibility);
        findViewById(R.id.card_view_continue).setVisibility(visibility);
    }

    /**
     * Synchronized on the activity. The adapter is cleared first so that each reload does not
     * append duplicate rows.
     */
    private synchronized void getArchives() {
        archivesAdapter.clearAll();
        if (!StringUtility.isConnectingToInternet(this)) {
            hideProgress();
            getStoredArchives();
            return;
        }

        showProgress();
        InstallationArchiveController controller = new InstallationArchiveController(this, getCallback());
        controller.getInstallations(new IActionCallback() {
            @Override
            public void onSuccess(Object object) {
                // Success and failure both rebuild the list from local storage. The screen
                // therefore shows stored records even when the server call fails.
                getStoredArchives();
                hideProgress();
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {
                getStoredArchives();
                hideProgress();

                if (errorCode == 856) {
                    return;
                }

                // Errors other than 856 are shown in a dialog after the list has been refreshed.
                showInfoAlert(errorDescription, null);
            }
        });
    }

    private void getStoredArchives() {
        // Merges synced records with unsynced records not marked deleted. addAll changes the list
        // returned by getAllSynced.
        List<GatewayInfo> list = GatewayInfo.getAllSynced();
        list.addAll(GatewayInfo.getAllNotSyncedNotDeleted());

        Collections.sort(list, new Comparator<GatewayInfo>() {
            public int compare(GatewayInfo obj1, GatewayInfo obj2) {
                // Arguments are reversed for descending order. End times 100 and 200 give a
                // positive result for (100, 200), so the record ending at 200 comes first.
                return Long.compare(obj2.getInstallationEndTime(), obj1.getInstallationEndTime());
            }
        });

        for (GatewayInfo gt : list) {
            archivesAdapter.addItem(gt);
        }
    }

    private void deleteSelectedArchives() {
        // Connectivity is checked before the confirmation dialog and again on confirm, because the
        // connection can drop while the dialog is open.
        if (!StringUtility.isConnectingToInternet(this)) {
            showMessage(R.string.ERROR_NO_INTERNET);
            return;
        }

        showAlert(R.string.action_delete_installation_archives, R.string.confirm_delete_installation_archives,
                R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!StringUtility.isConnectingToInternet(InstallationArchiveListActivity.this)) {
                            showMessage(R.string.ERROR_NO_INTERNET);
                            return;
                        }

                        showProgress();

                        // The selected IDs are copied into a Long array because that is what
                        // deleteInstallation takes.
                        final Long[] longObject = new Long[selectedRecordIDs.size()];
                        selectedRecordIDs.toArray(longObject);

                        InstallationArchiveController controller = new InstallationArchiveController(InstallationArchiveListActivity.this, getCallback());
                        controller.deleteInstallation(longObject, new IActionCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                hideProgress();
                                // Delete data from Local Db.
                                for (long recordId : selectedRecordIDs) {
                                    // Each deleted ID is removed from local storage and from the
                                    // adapter. A single notifyDataSetChanged afterwards redraws
                                    // the list once.
                                    GatewayInfo.removeSyncedByRecordId(recordId);
                                    archivesAdapter.removeItem(recordId);
                                }
                                archivesAdapter.notifyDataSetChanged();

                                // Resets the selection, so the next tap starts from an empty list
                                // and the delete controls hide.
                                selectedRecordIDs.clear();
                                setIsDeleteButtonVisible(false);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorDescription) {
                                hideProgress();
                                // For error code 856, no dialog is shown. The selection is kept so
                                // the user can retry.
                                if (errorCode == 856) {
                                    return;
                                }

                                showInfoAlert(errorDescription, null);
                            }
                        });
                    }
                }, null, 0, true);
    }
}
