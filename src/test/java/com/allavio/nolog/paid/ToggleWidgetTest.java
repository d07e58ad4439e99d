/*
 * Checks the home-screen toggle widget. Creating a widget makes its provider start an update
 * service, and the views that service builds show the on or off image for the master switch stored
 * in the preferences. Tapping the widget's button flips that switch and starts another update.
 */
package com.allavio.nolog.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.ImageView;

import com.allavio.nolog.paid.activities.Prefs;
import com.allavio.nolog.paid.widgets.ToggleWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ToggleWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's widget manager, used to create widgets and read the views they show.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Runs the update service that the widget started, and returns the drawn image. Robolectric
	 * leaves out the host's part of an update sent for the provider, handing it to its widgets.
	 */
	private int drawn(int widget) {
		// Takes the service intent the widget started and runs it through create and startCommand,
		// as Android would.
		ToggleWidget.UpdateService service = Robolectric.buildService(ToggleWidget.UpdateService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// Builds the views again and applies them to this widget id, so getViewFor returns what
		// the service drew.
		AppWidgetManager.getInstance(app).updateAppWidget(widget, service.buildUpdate(service));
		ImageView button = widgets.getViewFor(widget).findViewById(R.id.button);
		// Reads back the drawable's resource id so it can be compared with the R.drawable
		// constants.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void clickFlipsTheSwitchAndTheWidgetShowsIt() {
		int widget = widgets.createWidget(ToggleWidget.class, R.layout.toggle_widget);
		// The master switch starts off, so the off image is shown.
		assertEquals(R.drawable.widget_off, drawn(widget));

		// The click fires the button's pending broadcast, which only runs once the looper is
		// idled. It turns the switch on and starts the update service again.
		widgets.getViewFor(widget).findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Prefs.sp().getBoolean(Prefs.PREF_ENABLE_ALL, false));
		assertEquals(R.drawable.widget_on, drawn(widget));
	}
}
