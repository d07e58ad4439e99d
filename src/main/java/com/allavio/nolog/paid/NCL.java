package com.allavio.nolog.paid;

import android.app.Application;

/**
 * The application. Keeps itself in app so code without a context of its own can reach the
 * preferences and start services.
 */
public class NCL extends Application {

	public static NCL app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
}
