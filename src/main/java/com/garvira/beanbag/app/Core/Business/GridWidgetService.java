package com.garvira.beanbag.app.Core.Business;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * This is the service that provides the factory to be bound to the collection service.
 */
public class GridWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is passed so that the factory does not keep the service itself
        // as its context.
        return new GridRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
