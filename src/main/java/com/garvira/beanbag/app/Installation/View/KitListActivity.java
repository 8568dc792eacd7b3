/*
 * Lists the installation kits and sends a tapped kit to the next setup screen. onCreate clears
 * ActionContext, builds the header and progress bar, then loads the kit cursor from
 * InstallationKitController into a SimpleCursorAdapter that shows the "desc" column. A click
 * stores the kit id and description through that same controller instance, then picks the next
 * activity from the kit id and from whether the session is an installer's. The cursor stays open
 * while the list shows it and is closed in onDestroy.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.View.AdvanceSetupActivity;
import com.garvira.beanbag.app.Installation.Controller.InstallationKitController;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;

public class KitListActivity extends BaseActivity
{
	private ListView lvTemplate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_template_list);
		// Runs before populateKits, so whatever it resets is gone before setKitDetails stores the
		// new choice.
		ActionContext.clear(this);
		
		setupActionBar();
		setDefaultBehaviour();
		populateKits();
	}

	private void setDefaultBehaviour() 
	{		
		setTitle(R.string.new_beanbag_template_list);
		
		TextView tvInstallNewSystem=(TextView)findViewById(R.id.tv_install_new_system);
		tvInstallNewSystem.setText(R.string.heading_message_template_list);
		
		
		TextView tvInfo=(TextView)findViewById(R.id.tv_info);
		tvInfo.setText(R.string.info_template_selection);
		
		tvInstallNewSystem.setTypeface(getBBApplication().getRobotoMedium());
		tvInfo.setTypeface(getBBApplication().getRobotoRegular());
		
		tvInfo.setVisibility(View.GONE);
		
		// pbStatus is assigned first so the setProgressBar(4) call that follows has this layout's
		// bar; 4 is this screen's position in the flow.
		pbStatus = (ProgressBar) findViewById(R.id.pb_status);
		setProgressBar(4);
		
		TextView tvStart=(TextView)findViewById(R.id.tv_start);
		tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));
		
		lvTemplate=(ListView)findViewById(R.id.lv_template);
		hideSoftKeypad();
	}

	private void populateKits()
	{
		final InstallationKitController installationKitController=new InstallationKitController(this, getCallback());
		Cursor cursor=installationKitController.getKitsList();
		
		// A null cursor closes the screen at once, before any adapter or click listener is
		// attached.
		if(cursor==null)
		{
			finish();
			return;
		}
		
		// CursorAdapter requires an "_id" column in the cursor. Flag 0 registers no content
		// observer, so the list does not requery on its own.
		SimpleCursorAdapter simpleCursorAdapter=new SimpleCursorAdapter(this, R.layout.simplerow, cursor, new String[]{"desc"}, new int[]{R.id.rowTextView}, 0);
		lvTemplate.setAdapter(simpleCursorAdapter);
		
		lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The item at a position is the adapter's cursor moved to that row, so the column
				// reads below come from the tapped row.
				Cursor cursor=(Cursor)lvTemplate.getItemAtPosition(position);
				
				installationKitController.setKitDetails
				(
					cursor.getLong(cursor.getColumnIndex("kitId")),
					cursor.getString(cursor.getColumnIndex("desc"))
				);
				
				// Example: kitId 100 opens AdvanceSetupActivity; 1 or 2 enter the template flow;
				// an id such as 3 or 50 matches no branch, and the tap only stores the kit
				// details.
				long kitId=cursor.getLong(cursor.getColumnIndex("kitId"));
				
				// Kit 100 is the advanced setup; kits up to 2 go through the template flow
				if(kitId==100L)
				{
					Intent intent=new Intent(KitListActivity.this, AdvanceSetupActivity.class);
					intent.putExtra("installation_in_progress", true);
					startActivity(intent);
				}
				else if(kitId <= 2L)
				{
					if(SessionInfo.isInstaller())
					{
						startActivity(new Intent(KitListActivity.this,TemplateListActivity.class));
					}
					else
					{
						// Non-installers confirm their home Wi-Fi first and pass
						// TemplateListActivity's class name as "caller".
						startActivity(new Intent(KitListActivity.this,ConfirmHomeWiFiNetwork.class).putExtra("caller", "com.garvira.beanbag.app.Installation.View.TemplateListActivity"));
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// The adapter does not close its cursor here, so it is closed before super.onDestroy; the
		// checks cover a screen that finished before an adapter was set.
		if(lvTemplate!=null && lvTemplate.getAdapter() instanceof SimpleCursorAdapter)
		{
			Cursor cursor=((SimpleCursorAdapter)lvTemplate.getAdapter()).getCursor();
			if(cursor!=null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
