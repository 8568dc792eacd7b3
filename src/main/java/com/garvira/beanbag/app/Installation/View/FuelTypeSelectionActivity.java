/*
 * Lets the user pick a fuel type from FuelTypeList and returns it to the caller. Tapping a row
 * only records the value. The Done menu item ends the activity with RESULT_OK and puts the value
 * in the result under fuelValue.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.FuelTypeList;
import com.garvira.beanbag.app.Installation.adapter.TpiSelectionAdapter;

public class FuelTypeSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvFuelTypes = null;
    private String[] fuelTypes = null;
    private TpiSelectionAdapter tpiSelectionAdapter = null;
    /**
     * Holds the FuelTypeList value for the tapped row, not the row position. It is 0 if Done is
     * pressed before any row is tapped.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spaces_list);
        setupActionBar();
        setDefaultBehaviour();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Other menu items, such as Up, fall through to the base class without setting a
            // result here.
            setResult(RESULT_OK, new Intent().putExtra("fuelValue", selectedPosition));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list rows follow the order of FuelTypeList.names(), so the position maps straight to
        // that entry's value.
        selectedPosition = FuelTypeList.getValueByOrdinal(position);
    }

    private void setAdapter() {
        // The adapter is built on the first call; later calls only refresh it.
        if (tpiSelectionAdapter == null) {
            tpiSelectionAdapter = new TpiSelectionAdapter(this, fuelTypes);
            lvFuelTypes.setAdapter(tpiSelectionAdapter);
        } else {
            tpiSelectionAdapter.notifyDataSetChanged();
        }
    }

    private void setDefaultBehaviour() {
        lvFuelTypes = (ListView) findViewById(R.id.lv_select_spaces);
        setTitle(getString(R.string.fuel_type));
        fuelTypes =FuelTypeList.names();
        lvFuelTypes.setOnItemClickListener(this);
        setAdapter();
    }
}
