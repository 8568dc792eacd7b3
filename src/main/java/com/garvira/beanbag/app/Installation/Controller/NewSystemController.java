/*
 * Saves in ActionContext, under the key heatingOnly, whether the new system is heating-only.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.app.Installation.Business.ActionContext;

public class NewSystemController {

	private Context context = null;
	public NewSystemController(Context context) {
		this.context = context;
	}
    
	public void setCapabilitiesDetails(boolean isHeatingOnly) {
		ActionContext.putValue("heatingOnly", isHeatingOnly,context);
	}
}
