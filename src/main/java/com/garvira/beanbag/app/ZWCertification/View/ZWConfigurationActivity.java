/*
 * Lists the configuration features a device supports, taken from the boolean extras association,
 * multichannelAssociation and wakeUp in that order. Tapping a feature opens ZWGetSetActivity with
 * the matching configuration class id and the device id. When no feature flag is set, no adapter
 * or click listener is attached and the list stays empty.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.ZWCertification.Business.FeatureType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWConfigurationClass;

import java.util.ArrayList;

public class ZWConfigurationActivity extends BaseZWaveCertificationActivity
{
	private ListView lvConfig;
	private ArrayList<String> configArray = new ArrayList<String>();
	private String[] strConfigArray;
	/**
	 * Taken from the device_id extra, falling back to 0 when it is absent.
	 */
	private int deviceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_configuration_list);
		setupActionBar();
		lvConfig = (ListView)findViewById(R.id.lv_system_list);
	
		if(getIntent().getExtras().getBoolean("association", false))
			configArray.add(FeatureType.Association.toString());
		if(getIntent().getExtras().getBoolean("multichannelAssociation", false))
			configArray.add("Multi channel association");
		if(getIntent().getExtras().getBoolean("wakeUp", false))
			configArray.add("Wake up");
			
		deviceId = getIntent().getExtras().getInt("device_id", 0);
		
		// The adapter and listener are attached only when at least one feature was added.
		if(!configArray.isEmpty())
		{
			// toArray copies the labels into an array sized to match, and the click handler
			// indexes it by the list position.
			strConfigArray = new String[configArray.size()];
			strConfigArray = configArray.toArray(strConfigArray);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1,strConfigArray);
			lvConfig.setAdapter(adapter);
			
			lvConfig.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Rows are matched by label text, so each string compared here must equal the
					// one added for that feature above; a label matching none of them does nothing
					// on tap.
					if(strConfigArray[position].equals("Association"))
						startActivity(new Intent(ZWConfigurationActivity.this, ZWGetSetActivity.class)
										.putExtra("config_id", ZWConfigurationClass.Association.getValue())
											.putExtra("device_id", deviceId));
					else if(strConfigArray[position].equals("Multi channel association"))
						startActivity(new Intent(ZWConfigurationActivity.this, ZWGetSetActivity.class)
										.putExtra("config_id", ZWConfigurationClass.MultiChannelAssociation.getValue()).putExtra("device_id", deviceId));
					else if(strConfigArray[position].equals("Wake up"))
						startActivity(new Intent(ZWConfigurationActivity.this, ZWGetSetActivity.class)
										.putExtra("config_id", ZWConfigurationClass.WakeUp.getValue()).putExtra("device_id", deviceId));										
				}
			});
		}
	}

}
