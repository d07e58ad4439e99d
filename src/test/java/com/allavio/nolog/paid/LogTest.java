/*
 * Checks the app's Log helper by reading what Robolectric captured under the tag "NCL-2": a cursor
 * row, an intent, an exception with its cause, and the installation line DebugDump logs. It also
 * checks Prefs.anonName, which gives a fixed decimal string for a set device id and null when
 * there is no id.
 */
package com.allavio.nolog.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.telephony.TelephonyManager;

import com.allavio.nolog.paid.activities.Prefs;
import com.allavio.nolog.paid.utils.DebugDump;
import com.allavio.nolog.paid.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String last() {
		// Reads the newest message under the tag. It throws if nothing was logged.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NCL-2");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void logsCursorRowsIntentsAndExceptionsWithTheirCauses() {
		MatrixCursor cursor = new MatrixCursor(new String[] {"a", "b"});
		cursor.addRow(new Object[] {1, "x"});
		cursor.moveToFirst();
		Log.v(cursor);
		// A row is written as "{column: value," for each column, so the last pair also ends with a
		// comma.
		assertEquals("{a: 1, b: x,}", last());

		Log.Intent(new Intent(Intent.ACTION_VIEW).setClassName("org.example", "org.example.Main"));
		// An intent is written as its component line and then its action line, each ending in a
		// newline.
		assertEquals("cmp: ComponentInfo{org.example/org.example.Main}\nact: android.intent.action.VIEW\n", last());

		// DebugDump receiving an intent logs "With Client: " followed by the installation string.
		new DebugDump().onReceive(app, new Intent(Intent.ACTION_MAIN));
		Log.e(new RuntimeException("outer", new IllegalStateException("inner")));
		List<String> logged = ShadowLog.getLogsForTag("NCL-2").stream().map(item -> item.msg).toList();
		assertTrue(logged.contains("With Client: " + DebugDump.getInstallation()));
		// The cause chain comes out as separate messages: the outer message, "Caused by: ", then
		// the inner one. The newest message holds the cause's class name and message.
		assertTrue(logged.contains("outer") && logged.contains("Caused by: ") && logged.contains("inner"));
		assertTrue(last().contains("java.lang.IllegalStateException: inner"));
	}

	@Test
	public void anonNameIsTheDeviceIdsDigestInDecimalOrNullWithoutAnId() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123456789012345");
		assertEquals("887171381185417100841061288084518726", Prefs.anonName(app));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertNull(Prefs.anonName(app));
	}
}
