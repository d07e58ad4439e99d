/*
 * Drives the app's call handling under Robolectric by sending the broadcasts a phone sends (a
 * dialled number, a ringing state, then idle) and checks which activity, if any, is started once
 * the call ends. The stored preferences decide the outcome, so each test first writes them into
 * the same preference file the settings screen uses. Work that the broadcasts start runs as
 * AsyncTasks held in a paused executor. A call therefore has to drain that executor and then the
 * main looper before the started activity can be read.
 */
package com.allavio.nolog.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.allavio.nolog.paid.activities.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallListenerTest {

	/**
	 * The stored form of a chosen intent, as four dash-joined fields: action, category, package
	 * and class, with "*" for a field that is not set. PrefsTest shows the same shape being saved
	 * by the settings screen.
	 */
	private static final String HOME = Intent.ACTION_MAIN + "-" + Intent.CATEGORY_HOME + "-*-*";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every AsyncTask until runAll is called, so the test decides when the background steps
	 * after a call finish.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	private final SharedPreferences settings = app.getSharedPreferences(Prefs.PREFS_NAME, 0);

	@Before
	public void setUp() {
		// Routes AsyncTasks into the paused executor, so call() can run them at a known point.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric's main looper is paused, so receivers of the broadcast only run when it is
		// idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void state(int callState, String extraState) {
		// Sets the TelephonyManager's state as well as the broadcast extra, so code that asks the
		// manager and code that reads the extra see the same call state.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState));
	}

	/** A call that rings or is dialled, then ends; returns what was started after it. */
	private Intent call(boolean outgoing) {
		// An outgoing call starts with the new-outgoing-call broadcast and an incoming one with a
		// ringing state. In both cases the idle state that follows ends the call.
		if (outgoing) {
			broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
		} else {
			state(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		}
		state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		// Runs the queued background tasks, then idles the looper again to deliver what they post
		// back. The result is null when nothing was started.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void incoming(String intent) {
		// Turns incoming on with a wait of 0 and stores the given intent string as the incoming
		// choice.
		settings.edit().putBoolean(Prefs.PREF_INCOMING_CALL_ON, true).putInt(Prefs.PREF_WAIT_TIME, 0)
				.putString(Prefs.PREF_INCOMING_CALL_INTENT, intent).commit();
	}

	private static ActivityManager.RecentTaskInfo task(String className) {
		// A recent-task entry whose base intent names only a class, fed to ActivityManager as its
		// recent list.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setClassName("org.example", className);
		return task;
	}

	@Test
	public void endedCallsOpenTheSavedChoices() throws Exception {
		Prefs prefs = (Prefs) Start.launch().get();
		settings.edit().putBoolean(Prefs.PREF_INCOMING_CALL_ON, true)
				.putBoolean(Prefs.PREF_OUTGOING_CALL_ON, true).putString(Prefs.PREF_OUTGOING_CALL, "1").commit();
		// The back key saves, writing the choices out as the intent strings read after a call.
		// Incoming keeps its default, the home screen, and outgoing choice "1" becomes
		// ACTION_DIAL.
		prefs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Intent in = call(false);
		assertEquals(Intent.ACTION_MAIN, in.getAction());
		assertTrue(in.hasCategory(Intent.CATEGORY_HOME));
		// The flags must be exactly NEW_TASK, with nothing else set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, in.getFlags());
		assertEquals(Intent.ACTION_DIAL, call(true).getAction());
	}

	@Test
	public void dialingTheDebugNumberMailsTheLog() throws Exception {
		// With no settings written, dialling this number alone sends the log mail. chooser() waits
		// for it because DebugDump starts it from its own thread.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "987654321"));
		assertEquals("Logs sent successfully, Thank you", ShadowToast.getTextOfLatestToast());
		assertTrue(PrefsTest.chooser().getStringExtra(Intent.EXTRA_TEXT).contains("NCL-2: Dialing: Send ERROR logs"));
	}

	@Test
	public void nothingOpensWhileSwitchedOff() {
		incoming(HOME);
		// The master switch being off wins over incoming being on.
		settings.edit().putBoolean(Prefs.PREF_ENABLE_ALL, false).commit();
		assertNull(call(false));
	}

	@Test
	public void nothingOpensForADirectionThatIsOff() {
		incoming(HOME);
		// Only incoming is on here, so an outgoing call opens nothing.
		assertNull(call(true));
	}

	@Test
	public void lastAppIsTheFirstRecentTaskThatIsNotContacts() {
		incoming("last_activity-*-*-*");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Contacts is listed first and skipped, so Game, the next entry, is opened. With only
		// Contacts left, no app remains and nothing starts.
		shadowOf(am).setRecentTasks(Arrays.asList(task("org.example.Contacts"), task("org.example.Game")));
		assertEquals("org.example.Game", call(false).getComponent().getClassName());

		shadowOf(am).setRecentTasks(Arrays.asList(task("org.example.Contacts")));
		assertNull(call(false));
	}

	@Test
	public void carDockOpensCarHome() {
		incoming(HOME);
		settings.edit().putBoolean(Prefs.PREF_CAR_HOME_ON, true).commit();
		// With car home on, a dock event in car state makes the home intent use the car-dock
		// category instead.
		broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
		assertTrue(call(false).hasCategory(Intent.CATEGORY_CAR_DOCK));
	}

	@Test
	public void anIntentThatCannotStartShowsNotSetup() {
		incoming("org.example.NOTHING-*-*-*");
		// Makes Robolectric refuse a start that no activity resolves. The stored action then fails
		// to start and a not_setup toast is shown instead.
		shadowOf(app).checkActivities(true);
		assertNull(call(false));
		assertEquals(app.getString(R.string.not_setup), ShadowToast.getTextOfLatestToast());
	}
}
