/*
 * A broadcast receiver that records dock state and call direction in the app's preferences file,
 * then, when the phone state returns to idle, decides whether to launch a configured activity.
 * onReceive writes "dock_state" and "outgoing"; an AsyncTask checks the enable switches, and its
 * onPostExecute waits the configured delay, builds an Intent from a dash-separated stored
 * description and starts it. tele and runn are static and shared across instances, while docked,
 * settings and doIntent belong to the instance.
 */
package com.allavio.nolog.paid.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.allavio.nolog.paid.R;
import com.allavio.nolog.paid.activities.Prefs;

import java.util.List;

public class CallListener extends BroadcastReceiver {

	public static TelephonyManager tele = null;

	private static final int DOCKED_UNDOCKED = 0;
	private static final int DOCKED_CAR = 2;
	static boolean runn = false;
	SharedPreferences settings;
	Intent doIntent;

	
	static final String PREF_OUTGOING = "outgoing"; 
	static final String PREF_DOCKED = "dock_state";
	private int docked;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		SharedPreferences.Editor edit = context.getSharedPreferences(Prefs.PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		
		if (intent.getExtras().containsKey(Intent.EXTRA_DOCK_STATE)) {
			int state = intent.getExtras().
			getInt(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK);
			
			// Only undocked and car states change docked; any other dock state writes the
			// instance's current value, which is 0 on a fresh instance.
			if ( state == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
				// Undocked
				docked = DOCKED_UNDOCKED;
			}
			else if (state ==  Intent.EXTRA_DOCK_STATE_CAR) {
				// Docked Car
				docked = DOCKED_CAR;
			}
			edit.putInt(PREF_DOCKED, docked).commit();
		}
		
		tele = (TelephonyManager) 
		context.getSystemService(Context.TELEPHONY_SERVICE);

		// Check for phone number extra ...most imply OUTGOING
		if (intent.hasExtra(Intent.EXTRA_PHONE_NUMBER)) {

			// Dialing this exact number also broadcasts DebugDump's action, which gathers logcat
			// output and opens a send chooser; the call is still recorded as outgoing below.
			if (intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER).equals("987654321")) {
				Log.v("Dialing: Send ERROR logs");
				
				context.sendBroadcast(new Intent().
						setAction(DebugDump.dump_action));
				
				Toast.makeText(context.getApplicationContext(), 
						"Logs sent successfully, Thank you", Toast.LENGTH_LONG).
						show();
			}
			
			
			Log.v("Making outgoing call");
			edit.putBoolean(PREF_OUTGOING, true).commit();
		}
		else {
			// check if we're getting a call
			if (tele.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				Log.v("Receiving incoming call");
				edit.putBoolean(PREF_OUTGOING, false).commit();
			}
		}

		// Only the change to idle, the end of a call, leads on to launching an activity; other
		// broadcasts just record state.
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) && 
				intent.getStringExtra(TelephonyManager.EXTRA_STATE)
				.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			
			// start the background task to run the new Intent
			settings = 
				context.getSharedPreferences(Prefs.PREFS_NAME, Context.MODE_PRIVATE);
			
			doIntent = new Intent();
			
			new AsyncTask<Boolean, Void, Boolean>() {
				
				@Override
				protected Boolean doInBackground(Boolean... params) {
					// This is the "outgoing" flag read from settings when execute was called.
					boolean outgoing = params[0];
					Log.e("Outgoing = "+String.valueOf(outgoing));
					
					// check if the user has turned off the service
					if (!settings.getBoolean(Prefs.PREF_ENABLE_ALL, true)) {
						Log.v("Service turned off");
						return false;
					}
					// FREE version no incoming
					else if (outgoing == false && Prefs.free()) {
						Log.v("Version is FREE - no Incoming control");
						return false;
					}
					else if (outgoing && !settings.getBoolean(Prefs.PREF_OUTGOING_CALL_ON, false)){
						Log.v("Outgoing call control turned off");
						return false;
					}
					else if (outgoing == false && 
							!settings.getBoolean(Prefs.PREF_INCOMING_CALL_ON, false)) {
						Log.v("Incoming call control turned off");
						return false;
					} 
					return true;
				};
				
				@Override
				protected void onPostExecute(Boolean run) {
					super.onPostExecute(run);
					
					if (run) {
						// Wait for the configured number of milliseconds
						try {
							// The wait is the stored millisecond count, 500 when unset.
							Thread.sleep(settings.getInt(Prefs.PREF_WAIT_TIME, 500));
							Log.v("Waiting "+settings.getInt(Prefs.PREF_WAIT_TIME, 500));
						} catch (InterruptedException e) {
							Log.e("problem sleeping");
						}
						runn = true;

						String action =   "*";
						String cat =      "*";
						String comp =     "*";
						String clazz =    "*";
						String full;
						int val;
						
						// The direction is read from settings again here, not taken from the
						// task's parameter.
						if (settings.getBoolean(CallListener.PREF_OUTGOING, false)) {
							full = settings.getString(Prefs.PREF_OUTGOING_CALL_INTENT, null);
							val  = Integer.valueOf(settings.getString(Prefs.PREF_OUTGOING_CALL, "0"));
						}
						else {
							full = settings.getString(Prefs.PREF_INCOMING_CALL_INTENT, null);
							val  = Integer.valueOf(settings.getString(Prefs.PREF_INCOMING_CALL, "0"));
						}

						// The stored text is action-category-package-class; for example "X-Y" sets
						// action X and category Y and leaves package and class as "*".
						String[] split = full.split("-");
	
						for (int i = 0; i < split.length; i++) {
	
							switch(i) {
							case 0:
								action = split[0];
								break;
							case 1:
								if (split.length > 1) cat = split[1];
								break;
							case 2:
								if (split.length > 2) comp = split[2];
								break;
							case 3:
								if (split.length > 3) clazz = split[3];
								break;
							}
						}
						// "last_activity" looks at up to three recent tasks and copies the action,
						// first category, package and class of the first whose class name lacks
						// "contact".
						if (action.equals("last_activity")) {
							
							List<ActivityManager.RecentTaskInfo> tasks = 
								((ActivityManager)context.
										getSystemService(Context.ACTIVITY_SERVICE))
										.getRecentTasks(3, 0);
							
							for (int i = 0; i < 4; i++) {
								// find which one is NOT Contacts
								if (tasks != null && i < tasks.size() && !tasks.get(i).baseIntent.
										getComponent().getClassName()
										.toLowerCase().contains("contact")) {
	
									action = tasks.get(i).baseIntent.getAction();

									// A base intent with no categories throws here, and cat keeps
									// its earlier value.
									try {
										cat = tasks.get(i).baseIntent.getCategories().
											iterator().next();
									}
									catch (NullPointerException e) {}
									comp = tasks.get(i).baseIntent.getComponent().
											getPackageName();
									clazz = tasks.get(i).baseIntent.getComponent().
											getClassName();
									Log.i("RecentTask");
									Log.i("action = "+action);
									Log.i("cat    = "+cat);
									Log.i("comp   = "+comp);
									Log.i("clazz  = "+clazz);
									break;
								}
								// i reaches 3 only when no task matched, and resetting action to
								// "*" then makes the launch below return early.
								if (i == 3) {
									action = "*";
								}
							}
						}
						// In a car dock with car-home on, choice 0 and SDK above DONUT, the
						// category is forced to the car-dock category.
						if (Prefs.sdk() > Prefs.DONUT && settings.getBoolean(Prefs.PREF_CAR_HOME_ON, false)
								&& val == 0
								&& settings.getInt(PREF_DOCKED, 0) == DOCKED_CAR) {
							cat = Intent.CATEGORY_CAR_DOCK;
						}

						// A recent task's base intent can have no action, so null is treated like
						// "*".
						if (action == null) action = "*";
						
						if (action.equals("*")) { 
							// no action -> do nothing
							return;
						}
						if (!action.equals("*")) doIntent.setAction(action);
						if (!cat.equals("*")) doIntent.addCategory(cat);
						// A class gives an explicit comp/clazz component. A package alone limits
						// the intent to that package.
						if (!clazz.equals("*")) {
							doIntent.setClassName(comp, clazz);
						}
						else if (!comp.equals("*")) {
							doIntent.setPackage(comp);
						}
	
						// A receiver's context has no activity task, so the launched activity
						// needs its own.
						doIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
						// Run the activity
						try {
							Log.v(full);
							Log.v("Running intent");
							context.startActivity(doIntent);
						}
						catch (Exception e) {
							// Any launch failure is reported with the not_setup string instead of
							// being rethrown.
							Toast.makeText(context, context.getString(R.string.not_setup),
									Toast.LENGTH_SHORT).show();
	
							e.printStackTrace();
						}
					}
					else {
						Log.i("Nothing to do");
					}
				};
				
			}.execute(settings.getBoolean(PREF_OUTGOING, false));
		}	
	}
}
