/*
 * A broadcast receiver that, on its debug action, reads this app's logcat output on a new thread
 * and hands it to a send chooser addressed to the debug mailbox. The static context is set on each
 * receive and used by getInstallation and emailLog, so those need a receive to have happened
 * first. getInstallation also supplies the client description that Log writes with each exception.
 */
package com.allavio.nolog.paid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.allavio.nolog.paid.activities.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DebugDump extends BroadcastReceiver {

	boolean has_written = false;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final String dump_action = "com.ALLAVIO.DEBUG";
	public static final String debugEmail = "debug@crashreports.example";
	protected static boolean log_success;
	protected static boolean db_success;
	private static Context context;
	
	/**
	 * Distinct bits (1, 2, 4, 8) so the flags can be combined with OR and tested with AND.
	 */
	public static final int FLAG_LOG = 1;
	public static final int FLAG_DB  = 1 << 1;
	public static final int FLAG_DONT_NOTIFY = 1 << 2;
	public static final int FLAG_DONT_SEND = 1 << 3;

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		DebugDump.context = context;
		
		if (intent.getAction().equals(dump_action)) {

			// Reading logcat blocks until the process ends, so collection and sending run off the
			// receiver's thread.
			Thread t = new Thread() {

				@Override
				public void run() { 

					emailLog(collectLog());

				}
			};
			t.start();
		}
	}
	
	public static int getVersion() {
		return 2;
	}

	public static String getInstallation() {
		// Yields version-app-sdk--_brand-model-fingerprint_, with every slash and space turned
		// into an underscore.
		return new StringBuilder(String.valueOf(Prefs.version(context))).
			append("-").
			append(Prefs.app()).
			append("-").
			append(Prefs.sdk()).
			append("--_").
			append(Build.BRAND).append("-").
			append(Build.MODEL).append("-").
			append(getFingerprint()).append("_").
			toString().replace("/", "_").replace(" ", "_");
	}
	
	public static String getFingerprint() {
		// Takes the second colon-separated field, e.g. "a:b-c:d" gives "b_c", or the whole
		// fingerprint when it holds no colon.
		String[] sp = Build.FINGERPRINT.split(":");
		return sp.length > 1 ? sp[1].replace("-", "_") : Build.FINGERPRINT.replace("-", "_");
	}

	public String collectLog() {
		Log.i("DebugDump.collectLog - Creating new log file");
		
		Log.e(getInstallation());
        StringBuffer st = new StringBuffer();

        Process process = null;
        try {
            
            ArrayList<String> commandLine = new ArrayList<String>();
            
            commandLine.add("logcat");
            // -d makes logcat dump its current buffer and exit, so the read loop below reaches end
            // of stream.
            commandLine.add("-d");
            commandLine.add("*:s "+Log.getTag()+":v");
            commandLine.add("*:e");
            
            Log.i("DebugDump.collectLog - running "+commandLine.toArray(new String[0]));
            process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
            BufferedReader bufferedReader = 
                new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            while (true) {
            	line = bufferedReader.readLine();
            	if (line == null) 
            		break;
                st.append(line);
                st.append(LINE_SEPARATOR);
            }
            Log.i("DebugDump.collectLog - completed ");
        } catch (IOException e) {
        	Log.e(e);
        	// On a read failure the caller gets null, and emailLog then sends that null as the
        	// message text.
        	return null;
        } finally {
        	// destroy() also closes the process's streams, and with them the reader.
        	if (process != null) process.destroy();
        }
        return st.toString();
	}
	
	private void emailLog(String text) {
		// Started from the receiver's context, so the chooser also needs FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(
				Intent.createChooser(
						new Intent(Intent.ACTION_SEND)
						.setType("plain/text")
						.putExtra(Intent.EXTRA_EMAIL, new String[] {debugEmail})
						.putExtra(Intent.EXTRA_SUBJECT, "Not Call Log "+Prefs.app()+"- Error Logs" )
						.putExtra(Intent.EXTRA_TEXT, text)
						, "Send error logs..."
				).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		);
	}

}
