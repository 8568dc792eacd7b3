/*
 * Lists installation templates from a database cursor and, on a tap, stores the chosen template's
 * id and name in InstallationKitController before opening KitItemsActivity. onCreate sets up the
 * views before populateTemplates, so lvTemplate exists when the adapter is attached. If the
 * controller returns no cursor the screen closes at once. The adapter's cursor is released in
 * onDestroy.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Controller.InstallationKitController;

public class TemplateListActivity extends BaseActivity {

    private TextView tv_install_new_system;
    private ListView lvTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);
        setupActionBar();
        setDefaultBehaviour();
        populateTemplates();
    }

    private void setDefaultBehaviour() {

        setTitle(R.string.new_beanbag_template_list);
        tv_install_new_system = (TextView) findViewById(R.id.tv_install_new_system);
        tv_install_new_system.setText(R.string.title_install_new_system);

        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        tvInfo.setText(R.string.info_template_list);
        // The info text is set but kept hidden.
        tvInfo.setVisibility(View.GONE);

        tv_install_new_system.setTypeface(getBBApplication().getRobotoMedium());
        tvInfo.setTypeface(getBBApplication().getRobotoRegular());

        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        setProgressBar(View.GONE);
        TextView tvStart = (TextView) findViewById(R.id.tv_start);
        tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));

        lvTemplate = (ListView) findViewById(R.id.lv_template);
        hideSoftKeypad();
    }

    private void populateTemplates() {
        // Held in a final local so the click listener calls setTemplateDetails on this same
        // controller instance.
        final InstallationKitController installationKitController = new InstallationKitController(this, getCallback());

        final Cursor cursor = installationKitController.getTemplateList();
        // A null cursor means there is nothing to list, so the activity finishes instead of
        // showing an empty screen.
        if (cursor == null) {
            finish();
            return;
        }

        // Only the name column is shown, bound to rowTextView; as with any CursorAdapter the
        // cursor must also carry an _id column.
        String[] columns = new String[]{"name"};
        int[] to = new int[]{R.id.rowTextView};

        // Flag 0 turns off the adapter's automatic requery and content observing, so the list
        // shows the cursor as loaded.
        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(
                this, R.layout.simplerow, cursor, columns, to, 0);

        lvTemplate.setAdapter(mAdapter);

        lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position is the shared cursor moved to that row, so its columns
                // are read before anything else moves it.
                final Cursor selectedCursor = (Cursor) lvTemplate.getItemAtPosition(position);

                installationKitController.setTemplateDetails(
                        selectedCursor.getLong(selectedCursor.getColumnIndex("templateId"))
                        , selectedCursor.getString(selectedCursor.getColumnIndex("name")));

                Intent intent = new Intent(TemplateListActivity.this, KitItemsActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the old cursor, releasing the database resources it holds.
        if (lvTemplate != null && lvTemplate.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) lvTemplate.getAdapter()).changeCursor(null);
        }
        super.onDestroy();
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
