/*
 * A home-screen toggle widget that flips a stored on/off preference and redraws itself. A click
 * broadcast reaches onReceive, and toggleState writes the inverted preference and starts
 * UpdateService. The service reads the preference, builds the button image and its click broadcast
 * into RemoteViews, pushes them to every instance of this widget, and stops itself. Widget update
 * broadcasts and the service-toggle action only start the same service, so the drawing always
 * follows the stored preference.
 */
package com.allavio.nolog.paid.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.allavio.nolog.paid.NCL;
import com.allavio.nolog.paid.R;
import com.allavio.nolog.paid.activities.Prefs;
import com.allavio.nolog.paid.utils.Log;

public class ToggleWidget extends AppWidgetProvider
{
    static final String NCL_WIDGET_CLICK = "NCL_WIDGET_CLICK";
    static final String NCL_SERVICE_TOGGLE = "NCL_SERVICE_TOGGLE";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // This action comes from the PendingIntent armed in buildUpdate; the log reads the
        // preference back after toggleState has committed it.
        if ( NCL_WIDGET_CLICK.equals(action) )
        {
            toggleState();        
        	if ( getState() )
            	Log.e("Not Call Log 2 turned on"); 
            else
                Log.e("Not Call Log 2 turned off");
        } else
        if ( AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) )
        {
            // No state change here: the service just redraws from whatever the preference
            // currently holds.
            context.startService(new Intent(context, UpdateService.class));
        }
        else
        if ( NCL_SERVICE_TOGGLE.equals(action) )
        {
            context.startService(new Intent(context, UpdateService.class));
        }
    }

    static boolean state = false;

    private static boolean getState()
    {
        // The preference is the one place the on/off value lives; if it was never written it reads
        // false, so the first click turns it on.
        return Prefs.sp().getBoolean(Prefs.PREF_ENABLE_ALL, false);
    }
    
    private void toggleState() 
    {
        // commit writes synchronously, so the service started next reads the new value rather than
        // the old one.
        Prefs.sp().edit().putBoolean(Prefs.PREF_ENABLE_ALL, !getState()).commit();
        
        // call the service to apply the new state
        NCL.app.startService(new Intent(NCL.app, UpdateService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        context.startService(new Intent(context, UpdateService.class));
    }

    public static class UpdateService extends Service
    {
        @Override
        public void onStart(Intent intent, int startId)
        {
            RemoteViews updateViews = buildUpdate(this);

            // Naming the provider class rather than widget ids makes one update cover every placed
            // instance.
            ComponentName thisWidget = new ComponentName(this, ToggleWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, updateViews);
            // The whole update runs inside onStart, so the service can stop as soon as it has
            // pushed the views.
            stopSelf();
        }

        public RemoteViews buildUpdate(Context context)
        {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.toggle_widget);

            state = getState();
            updateViews.setImageViewResource(R.id.button, stateImage(state));

            Intent clickIntent = new Intent(context, ToggleWidget.class).setAction(NCL_WIDGET_CLICK);
            // With request code 0 and no flags, each rebuild gets a PendingIntent matching the
            // same click intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
            updateViews.setOnClickPendingIntent(R.id.button, pendingIntent);

            return updateViews;
        }

        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }

        public int stateImage(boolean state)
        {
        	// true maps to widget_on and false to widget_off.
        	return state ? R.drawable.widget_on : R.drawable.widget_off;
        }
    }

}
