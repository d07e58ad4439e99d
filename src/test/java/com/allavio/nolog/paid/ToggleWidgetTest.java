package com.allavio.nolog.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.ImageView;

import com.allavio.nolog.paid.activities.Prefs;
import com.allavio.nolog.paid.widgets.ToggleWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToggleWidgetTest.ProviderUpdates.class)
public class ToggleWidgetTest {

	/** The host's part that Robolectric leaves out: an update for a provider reaches its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** Runs the update service that the widget started, and returns the drawn image. */
	private int drawn(int widget) {
		Robolectric.buildService(ToggleWidget.UpdateService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		ImageView button = widgets.getViewFor(widget).findViewById(R.id.button);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void clickFlipsTheSwitchAndTheWidgetShowsIt() {
		int widget = widgets.createWidget(ToggleWidget.class, R.layout.toggle_widget);
		assertEquals(R.drawable.widget_off, drawn(widget));

		widgets.getViewFor(widget).findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Prefs.sp().getBoolean(Prefs.PREF_ENABLE_ALL, false));
		assertEquals(R.drawable.widget_on, drawn(widget));
	}
}
