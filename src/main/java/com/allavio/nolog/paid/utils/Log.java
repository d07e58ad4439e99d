/*
 * Static wrappers around android.util.Log that tag every message with "NCL-" plus DebugDump's
 * version, giving "NCL-2", and skip null messages. Further helpers format a cursor row, a
 * throwable with its causes, and an Intent's parts, each into log messages under the same tag.
 * DebugDump filters logcat by this tag when gathering logs.
 */
package com.allavio.nolog.paid.utils;

import android.content.Intent;
import android.database.Cursor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Log {

	public static final String LOG_TAG = "NCL";
	public static String getTag() {
		return LOG_TAG+"-"+DebugDump.getVersion();
	}
	
	public static void v(String msg) {
		if (msg != null) android.util.Log.v(getTag(), msg);
	}
	
	public static void e(String msg) {
		if (msg != null) android.util.Log.e(getTag(), msg);
	}
	
	/**
	 * Logs every column of the cursor's current row.
	 */
	public static void v(Cursor c) {
		
		int count = c.getColumnCount();
		
		StringBuilder str = new StringBuilder();
		
		str.append("{");
		
		for (int i = 0; i < count; i++) {
			str.append(c.getColumnName(i));
			str.append(": ");
			try {
				// getString can throw on blob columns, so those get a placeholder instead of
				// stopping the whole row.
				str.append(c.getString(i));
			}
			catch (Exception e) { 
				str.append("__BLOB_DATA__");
			}
			str.append(", ");
		}
		str.deleteCharAt(str.length() - 1);
		str.append("}");
		
		v(str.toString());
	}

	/**
	 * On an uncaught exception - write it to the error log
	 */
	public static void e(Throwable e) {
		
		StringWriter str_w = new StringWriter();
		PrintWriter pw = new PrintWriter(str_w);
		
		Log.e("Uncaught Exception on "+new Date().toGMTString());
		Log.e("With Client: "+DebugDump.getInstallation());
		if (e.getMessage() != null) 
			Log.e(e.getMessage());

		// The stack trace goes into a StringWriter so it is logged as one message.
		e.printStackTrace(pw);
		Log.e(str_w.toString());
		
		// Recursion walks the cause chain, and each cause is logged with its own header,
		// installation line and trace.
		if (e.getCause() != null) {
			Log.e("Caused by: ");
			Log.e(e.getCause());
		}
	}
	
	/**
	 * Debug-level log with the app's tag
	 */
	public static void d(String msg) {
		if (msg != null) 
			android.util.Log.d(getTag(), msg);
	}
	
	/**
	 * Info-level log with the app's tag
	 */
	public static void i(String msg) {
		if (msg != null) 
			android.util.Log.i(getTag(), msg);
	}
	/**
	 * Logs the parts of an Intent
	 */
	public static void Intent(Intent in) {

		StringBuffer b = new StringBuffer( );

		if (in.getComponent() != null) {
			b.append("cmp: ");
			b.append(in.getComponent()+"\n");
		}
		if (in.getAction() != null) {
			b.append("act: ");
			b.append(in.getAction()+"\n");
		}
		if (in.getType() != null) {
			b.append("typ: ");
			b.append(in.getType()+"\n");
		}
		if (in.getData() != null) {
			b.append("dat: ");
			b.append(in.getDataString()+"\n");
		}
		if (in.getCategories() != null) {
			b.append("cats: [ ");
			for (String thing : in.getCategories())
				b.append(thing+", ");
			// Removes the trailing ", " left by the last category before closing the bracket.
			b.delete(b.length()-2, b.length());
			b.append("]\n");
			b.append(in.getComponent()+"\n");
		}
		if (in.getExtras() != null) {
			b.append("bndl: \n");
			// Each extra is logged as "key: value" on its own line.
			String[] keys = in.getExtras().keySet().toArray(new String[in.getExtras().keySet().size()]);
			for (int i = 0; i < keys.length; i++)
				b.append(keys[i]+": "+in.getExtras().get(keys[i])+"\n");
			b.append(in.getAction()+"\n"); 
		}

		i(b.toString());
	}
}
