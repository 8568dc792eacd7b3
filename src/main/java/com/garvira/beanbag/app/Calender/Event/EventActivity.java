/*
 * Screen activity that adds nothing of its own; creation only runs the parent ParentAllActivity's
 * onCreate.
 */
package com.garvira.beanbag.app.Calender.Event;

import android.os.Bundle;

import com.garvira.beanbag.app.Core.View.ParentAllActivity;

public class EventActivity extends ParentAllActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
