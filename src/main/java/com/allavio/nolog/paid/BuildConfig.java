package com.allavio.nolog.paid;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
}
