/*
 * Exercises the settings screen that the launcher entry opens, through its preference list. Tests
 * find rows by key or type, tap them, pick entries in the two dropdown dialogs, and read back what
 * lands in the preference file and on screen. The screen is launched afresh before each test.
 * Saving writes the choices as dash-joined intent strings, while leaving without saving puts back
 * the values held at the last resume. chooser() is shared with CallListenerTest to catch the log
 * mail that is started off the main thread.
 */
package com.allavio.nolog.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allavio.nolog.paid.activities.Help;
import com.allavio.nolog.paid.activities.Prefs;
import com.allavio.nolog.paid.preferences.DropdownPreferenceScreen;
import com.allavio.nolog.paid.preferences.SliderPreferenceScreen;
import com.allavio.nolog.paid.utils.DebugDump;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	/**
	 * Kept so tests can pause the screen or compare it after a relaunch.
	 */
	private ActivityController<? extends Activity> controller;
	private Prefs prefs;

	@Before
	public void launch() throws Exception {
		controller = Start.launch();
		prefs = (Prefs) controller.get();
	}

	private SharedPreferences stored() {
		return prefs.getSharedPreferences(Prefs.PREFS_NAME, 0);
	}

	/** The position in the list of the first row whose preference passes the test. */
	private int position(java.util.function.Predicate<Object> test) {
		ListView list = prefs.getListView();
		// Adapter items are the list's preferences, category headers included, which is why the
		// test takes any Object.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (test.test(list.getAdapter().getItem(i))) return i;
		}
		throw new AssertionError("no such row");
	}

	private View row(int position) {
		ListView list = prefs.getListView();
		// Passing null asks for a new view instead of a recycled one, so each call builds the row
		// afresh from its preference.
		return list.getAdapter().getView(position, null, list);
	}

	private void click(String key) {
		int i = position(p -> p instanceof Preference && key.equals(((Preference) p).getKey()));
		// Sends the tap through the list by position, the way a real tap on a row reaches its
		// preference.
		prefs.getListView().performItemClick(row(i), i, i);
	}

	/** The n-th dropdown row: 0 incoming call, 1 outgoing call. */
	private int dropdown(int n) {
		// The counter sits in an array because the lambda can only capture an effectively final
		// variable. It only advances on dropdown rows. For n = 1, the first dropdown checks 0 == 1
		// and fails with the counter moving to 1, then the second passes.
		int[] seen = {0};
		return position(p -> p instanceof DropdownPreferenceScreen && seen[0]++ == n);
	}

	/** Taps the dropdown row and the entry in its dialog; returns the dialog. */
	private Dialog choose(int n, int entry) {
		// The row's pref view is the tappable part that opens the choice dialog.
		row(dropdown(n)).findViewById(R.id.pref).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView entries = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The dialog always offers three entries. Entry 0 is the home screen, entry 1 is the last
		// app used for incoming or the dialer for outgoing, and entry 2 picks an app.
		assertEquals(3, entries.getAdapter().getCount());
		entries.getAdapter().getView(entry, null, entries).performClick();
		return dialog;
	}

	private String summary(int n) {
		return ((TextView) row(dropdown(n)).findViewById(R.id.pref_summary)).getText().toString();
	}

	@Test
	public void settingsScreenShowsEveryRow() {
		assertEquals(Arrays.asList(
				"Save and close | Keep these settings and close this screen",
				"",
				"Enable all | On: the chosen app opens after calls",
				"Call settings",
				"Incoming on",
				"Incoming call | Home screen",
				"Outgoing on",
				"Outgoing Call | Home screen",
				"Car home",
				"Timing",
				"Wait after the call (milliseconds)",
				"General",
				"Help",
				"Donate | Support the development of this app",
				"More",
				"Version | 2.0 Paid",
				"Send error logs to dev"), Start.rows(prefs));
	}

	@Test
	public void incomingCallChoiceIsStoredAndShown() {
		click(Prefs.PREF_INCOMING_CALL_ON);
		// Once its switch is turned on, the incoming dropdown can be tapped.
		assertTrue(row(dropdown(0)).findViewById(R.id.pref).isEnabled());
		Dialog dialog = choose(0, 1);
		assertEquals("Incoming call", shadowOf(dialog).getTitle());
		// The choice is stored as its entry index in string form, and the summary shows that
		// entry's label.
		assertEquals("1", stored().getString(Prefs.PREF_INCOMING_CALL, null));
		assertEquals("Last app used", summary(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void outgoingCallChoiceIsStoredAndShown() {
		click(Prefs.PREF_OUTGOING_CALL_ON);
		assertTrue(stored().getBoolean(Prefs.PREF_OUTGOING_CALL_ON, false));
		choose(1, 1);
		assertEquals("1", stored().getString(Prefs.PREF_OUTGOING_CALL, null));
		assertEquals("Dialer", summary(1));
	}

	@Test
	public void pickedAppIsSavedAndACancelledPickGoesBackToTheHomeScreen() {
		// Entry 2 starts an activity picker for a result. A picked launcher activity is saved as
		// action-category-package-class.
		choose(0, 2);
		ShadowActivity.IntentForResult picker = shadowOf(prefs).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.intent.getAction());
		shadowOf(prefs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClassName("org.example", "org.example.Main"));
		click("save");
		assertEquals(Intent.ACTION_MAIN + "-" + Intent.CATEGORY_LAUNCHER + "-org.example-org.example.Main",
				stored().getString(Prefs.PREF_INCOMING_CALL_INTENT, null));

		choose(1, 2);
		picker = shadowOf(prefs).getNextStartedActivityForResult();
		// Cancelling the pick sets the outgoing choice back to "0", the home screen.
		shadowOf(prefs).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals("0", stored().getString(Prefs.PREF_OUTGOING_CALL, null));
	}

	@Test
	public void carHomeIsStored() {
		click(Prefs.PREF_CAR_HOME_ON);
		assertTrue(stored().getBoolean(Prefs.PREF_CAR_HOME_ON, false));
	}

	@Test
	public void waitTimeStartsAt500AndIsStored() {
		SeekBar slider = row(position(p -> p instanceof SliderPreferenceScreen))
				.findViewById(R.id.seek_timing);
		// The slider starts at 500, and moving it writes the wait time at once, without a save.
		assertEquals(500, slider.getProgress());
		slider.setProgress(1200);
		assertEquals(1200, stored().getInt(Prefs.PREF_WAIT_TIME, 0));
	}

	@Test
	public void saveAndCloseWritesTheIntents() {
		choose(0, 1);
		choose(1, 1);
		click("save");
		// "Last app used" is saved as last_activity and the dialer as ACTION_DIAL, with the other
		// three fields "*".
		assertEquals("last_activity-*-*-*", stored().getString(Prefs.PREF_INCOMING_CALL_INTENT, null));
		assertEquals(Intent.ACTION_DIAL + "-*-*-*", stored().getString(Prefs.PREF_OUTGOING_CALL_INTENT, null));
		assertEquals("Saving settings", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.isFinishing());
		// Once saved and finishing, a pause keeps the saved choice rather than reverting it.
		controller.pause();
		assertEquals("1", stored().getString(Prefs.PREF_INCOMING_CALL, null));
	}

	@Test
	public void backKeySaves() {
		prefs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Intent.ACTION_MAIN + "-" + Intent.CATEGORY_HOME + "-*-*",
				stored().getString(Prefs.PREF_OUTGOING_CALL_INTENT, null));
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void leavingWithoutSavingRevertsToTheLastResume() throws Exception {
		// Saves outgoing on with choice 1, relaunches, then changes the choice and pauses without
		// saving. The stored values go back to what they were at resume.
		click(Prefs.PREF_OUTGOING_CALL_ON);
		choose(1, 1);
		click("save");
		launch();
		click(Prefs.PREF_OUTGOING_CALL_ON);
		choose(1, 0);
		controller.pause();
		assertEquals("1", stored().getString(Prefs.PREF_OUTGOING_CALL, null));
		assertTrue(stored().getBoolean(Prefs.PREF_OUTGOING_CALL_ON, false));
		assertEquals("Leaving without saving: settings reverted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enableAllOffGreysTheCallSettings() {
		// Enable all is on by default. Turning it off also disables the call rows that follow it.
		click(Prefs.PREF_ENABLE_ALL);
		assertFalse(stored().getBoolean(Prefs.PREF_ENABLE_ALL, true));
		assertFalse(prefs.findPreference(Prefs.PREF_INCOMING_CALL_ON).isEnabled());
		assertFalse(prefs.findPreference(Prefs.PREF_CAR_HOME_ON).isEnabled());
	}

	/** Waits for the email chooser that DebugDump starts on its own thread; returns its mail. */
	static Intent chooser() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Polls up to 200 times at 50 ms, about ten seconds, because DebugDump starts the chooser
		// from its own thread.
		for (int i = 0; i < 200 && app.peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
		}
		Intent chooser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail goes first to DebugDump.debugEmail, and its subject names the paid build.
		assertEquals(DebugDump.debugEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Paid"));
		return mail;
	}

	@Test
	public void errorLogsRowMailsTheAppsLog() throws Exception {
		// Only the app tag's lines and errors of other tags belong in the mail, so the debug line
		// of another tag must be left out.
		android.util.Log.d("Other", "a debug line of another tag");
		android.util.Log.e("Other", "an error of another tag");
		click("logs");
		shadowOf(Looper.getMainLooper()).idle();
		String text = chooser().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("E/NCL-2: " + DebugDump.getInstallation()));
		assertTrue(text, text.contains("I/NCL-2: DebugDump.collectLog - Creating new log file"));
		assertTrue(text, text.contains("E/Other: an error of another tag"));
		assertFalse(text, text.contains("a debug line of another tag"));
	}

	@Test
	public void helpRowOpensHelpAndDoneClosesIt() {
		click("help");
		// The help row starts the Help activity, which shows help_text and closes on Done.
		Intent started = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Help.class.getName(), started.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, started).setup().get();
		assertEquals(help.getString(R.string.help_text),
				((TextView) help.findViewById(R.id.txtHelp)).getText().toString());
		help.findViewById(R.id.btnDone).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void donateAndMoreRowsOpenTheirPages() {
		// Both rows open a web page with ACTION_VIEW.
		click("donate");
		Intent donate = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertTrue(donate.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));
		click("morestuff");
		Intent more = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://www.dev-apps.example/androidapps", more.getDataString());
	}
}
