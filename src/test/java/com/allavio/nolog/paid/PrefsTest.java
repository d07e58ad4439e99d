package com.allavio.nolog.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allavio.nolog.paid.activities.Help;
import com.allavio.nolog.paid.activities.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	private ActivityController<? extends Activity> controller;
	private Prefs prefs;

	@Before
	public void launch() throws Exception {
		controller = Start.launch();
		prefs = (Prefs) controller.get();
	}

	/** The position in the list of the first row whose preference passes the test. */
	private int position(java.util.function.Predicate<Object> test) {
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (test.test(list.getAdapter().getItem(i))) return i;
		}
		throw new AssertionError("no such row");
	}

	private View row(int position) {
		ListView list = prefs.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	private void click(String key) {
		int i = position(p -> p instanceof Preference && key.equals(((Preference) p).getKey()));
		prefs.getListView().performItemClick(row(i), i, i);
	}

	@Test
	public void settingsScreenShowsEveryRow() {
		assertEquals(Arrays.asList(
				"Save and close | Keep these settings and close this screen",
				"",
				"Enable all | On: the chosen app opens after calls",
				"Call settings",
				"Incoming on",
				"Home screen",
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
	public void helpRowOpensHelpAndDoneClosesIt() {
		click("help");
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
