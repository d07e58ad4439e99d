/*
 * A settings screen for call handling. onResume snapshots the stored values, then builds the
 * preference tree from code and binds it to the PREFS_NAME file through the static
 * PreferenceManager pm, which edit() and the widgets use. Save and close (or Back) turns each call
 * choice into a four-field "action-category-package-class" string, commits it and finishes. Home,
 * or pausing without saving, writes the snapshot back instead. Choosing the third dropdown entry
 * opens the system activity picker, and onActivityResult keeps the picked activity in static
 * strings until the next save.
 */
package com.allavio.nolog.paid.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Toast;

import com.allavio.nolog.paid.NCL;
import com.allavio.nolog.paid.R;
import com.allavio.nolog.paid.preferences.DropdownPreferenceScreen;
import com.allavio.nolog.paid.preferences.IconPreferenceScreen;
import com.allavio.nolog.paid.preferences.SliderPreferenceScreen;
import com.allavio.nolog.paid.utils.DebugDump;
import com.allavio.nolog.paid.utils.Log;
import com.allavio.nolog.paid.widgets.ToggleWidget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Prefs extends PreferenceActivity {
	/**
	 * Static so the shared click listener can uncheck it after the tier check fails.
	 */
	static CheckBoxPreference in_on;
	static DropdownPreferenceScreen outgoing_call;
	static Preference logs;
	static PreferenceManager pm;
	public static SharedPreferences sp;
	/**
	 * Holds one value per entry of prefs, in the same order, so save_saved_state can pair them by
	 * index.
	 */
	static List<Object> in_state = null;
	public static String PREFS_NAME = "not_call_log_prefs_2";
	public static String PREF_INCOMING_CALL_ON = "incoming_call_on";
	public static String PREF_INCOMING_CALL = "incoming_call";
	public static String PREF_INCOMING_CALL_INTENT = "incoming_call_intent";
	public static String PREF_ENABLE_ALL = "enable_all";
	public static String PREF_OUTGOING_CALL_ON = "outgoing_call_on";
	public static String PREF_OUTGOING_CALL = "outgoing_call";
	public static String PREF_OUTGOING_CALL_INTENT = "outgoing_call_intent";
	public static String PREF_CAR_HOME_ON = "car_home_on";
	public static String PREF_WAIT_TIME = "wait_time";
	/**
	 * Set by saveAndClose so the onPause that follows finish() does not write the old snapshot
	 * back over the values just saved.
	 */
	private boolean already_saved = false;
	
	/**
	 * One listener serves every clickable entry and tells them apart by key. Returning true marks
	 * the click as handled; the tier-check branch returns false after unchecking the box and
	 * offering the upgrade dialog.
	 */
	final Preference.OnPreferenceClickListener pref_click = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference pref){
				if (pref.getKey().equals("help")){
					Prefs.this.startActivity(new Intent(Intent.ACTION_VIEW).setClass(Prefs.this,Help.class));
				} else if (pref.getKey().equals("donate")){
					Prefs.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUTTON_ID&lc=US&item_name=Sample%20Dev%20Apps&item_number=Not%20Call%20Log&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted")));					
				} else if (pref.getKey().equals("morestuff")){
					Prefs.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.dev-apps.example/androidapps")));					
				} else if (pref.getKey().equals("save")){
					Prefs.this.saveAndClose();
				} else if (pref.getKey().equals("free_incoming_call_on")){
					in_on.setChecked(false);
					AlertDialog.Builder pay = new AlertDialog.Builder(Prefs.this);
					pay.setTitle(R.string.alert_free_version_title);
					pay.setMessage(R.string.alert_free_version_message);
					pay.setPositiveButton(R.string.get, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Prefs.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pname:com.allavio.nolog.paid")));
						}
					});
					pay.setNegativeButton(R.string.no_thanks, null);
					pay.create().show();
					return false;
				} else if (pref.getKey().equals("logs")){
					// The broadcast action comes from DebugDump, which is expected to receive it
					// and send the logs.
					Prefs.this.sendBroadcast(new Intent().setAction(DebugDump.dump_action));
				}
				return true;
		}
	};		

	
	static public String app(){
		return "Paid";	
	}
	
	/**
	 * Build.VERSION.SDK is a string, so it is parsed here. If parsing fails, the method falls back
	 * to 3.
	 */
	static public int sdk(){
		int s = 3;
		try {
			s = Integer.valueOf(Build.VERSION.SDK);
		} catch (Exception e){}
		return s;
	}	
	
	/**
	 * app() always returns "Paid" here, so this is false and the tier-check branches are not
	 * taken.
	 */
	public static boolean free(){
		return app().equals("Free");
	}
    
    /**
     * Hashes the telephony device id with MD5 and joins each signed byte in decimal, then strips
     * minus signs. For example, bytes -12 and 5 give "-125", which becomes "125".
     */
    public static String anonName(Context context){
    	byte[] id = null;
    	MessageDigest m = null;
    	try {
			String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (deviceId != null) id = deviceId.getBytes("UTF-8");
			m = MessageDigest.getInstance("MD5");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	// Returns null when the device id, the encoding or the digest is unavailable.
    	if (m != null && id != null){
    		byte[] md5 = m.digest(id);
            StringBuilder sb = new StringBuilder();
    		for (int i=0; i<md5.length; ++i){			
    			sb.append( md5[i]);
    		}
    		return sb.toString().replaceAll("-", "");
    	}
    	return null;
    }		
	
	/**
	 * Reads versionName for the package from the PackageManager. If the package is not found, it
	 * returns "0".
	 */
	static public String version(Context context) {
		String version;
	     try {
	         version = context.getPackageManager().getPackageInfo("com.allavio.nolog.paid", 0).versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	    	 e.printStackTrace();
	         version = "0";
	     }
	     return version;
	 }	
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back keeps the edits and builds the intent strings. Home restores the snapshot taken in
		// onResume before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndClose();
		} else if (keyCode == KeyEvent.KEYCODE_HOME){
			save_saved_state();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}  		
	
    @Override
    public void onPause(){
    	super.onPause(); 
    	// othering is true while the activity picker is open, so leaving for the picker does not
    	// revert the choice in progress.
    	if (!already_saved && !othering){
    		save_saved_state();
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withad);
    }

	@Override
	public void onResume() {
		super.onResume();
		// A fresh list on each resume keeps the snapshot aligned with prefs. Appending to an old
		// list would shift the indexes.
		in_state = new ArrayList<Object>();
		get_in_state();
		setPreferenceScreen(createPreferenceHierarchy());
	}

    /**
     * Order matters: get_in_state and save_saved_state walk this array and in_state by the same
     * index.
     */
    public static String[] prefs = {
    	PREF_INCOMING_CALL_ON,
    	PREF_INCOMING_CALL,
    	PREF_INCOMING_CALL_INTENT,
    	PREF_OUTGOING_CALL_ON,
    	PREF_OUTGOING_CALL,
    	PREF_OUTGOING_CALL_INTENT,
    	PREF_CAR_HOME_ON,
    	PREF_WAIT_TIME, 
    };
    
    // snapshot of the stored values, written back when leaving without saving
    private void get_in_state(){
		// SharedPreferences throws ClassCastException when a key holds another type, so each read
		// falls through String, then int, then boolean. A missing key reads as null from
		// getString.
		for (int i=0; i<prefs.length; i++){
			SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
			try {
				in_state.add(sp.getString(prefs[i], null));
			} catch (Exception e){
				try {
					in_state.add(sp.getInt(prefs[i],0));
				} catch (Exception e2){
					in_state.add(sp.getBoolean(prefs[i],false));
				}
			}			
		}
    }
    
    private void save_saved_state(){
		for (int i=0; i<prefs.length; i++){
			try {
				// The casts mirror the reads: a stored Integer fails the String cast and is
				// written with putInt, and a Boolean fails both casts and is written with
				// putBoolean.
				edit().putString(prefs[i], (String) in_state.get(i)).commit();
			} catch (Exception e){
				try {
					edit().putInt(prefs[i], (Integer) in_state.get(i)).commit();
				} catch (Exception e2){
					edit().putBoolean(prefs[i], (Boolean) in_state.get(i)).commit();
				}
			}			
		}
		Toast.makeText(this, getString(R.string.reverting), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Falls back to the application-wide NCL.app context when the static field is null, so the
     * preferences file can be read without this activity.
     */
    public static SharedPreferences sp(){
    	if (sp != null){
    		return sp;
    	} else {
    		return NCL.app.getSharedPreferences(PREFS_NAME,0);
    	}
    }
    /**
     * pm is assigned only in createPreferenceHierarchy, so it must have run before edit() is
     * called.
     */
    public static SharedPreferences.Editor edit(){
    	return pm.getSharedPreferences().edit();
    }
    SeekBar waittime;
    public static final int DONUT = 4;
    /**
     * Picker results kept between onActivityResult and saveAndClose. Being static, they persist
     * across activity instances in the same process.
     */
    static String in_temp = "";
    static String out_temp = "";
     
    public PreferenceScreen createPreferenceHierarchy(){
        pm = getPreferenceManager();
        // Pointing the manager at PREFS_NAME makes the keyed widgets below persist into the same
        // file that sp() and edit() use.
        pm.setSharedPreferencesMode(Context.MODE_PRIVATE);
        pm.setSharedPreferencesName(PREFS_NAME);
        // Dropdown choices are stored as string indexes because the summaries below parse them
        // with Integer.valueOf. Seeding "0" avoids parsing a missing value.
        if (!sp().contains(PREF_INCOMING_CALL)){
        	edit().putString(PREF_INCOMING_CALL, "0").commit();
        }
        if (!sp().contains(PREF_OUTGOING_CALL)){
        	edit().putString(PREF_OUTGOING_CALL, "0").commit();
        }
        if (!sp().contains(PREF_ENABLE_ALL)){
        	edit().putBoolean(PREF_ENABLE_ALL, true).commit();
        }
        PreferenceScreen root = pm.createPreferenceScreen(this);
        
        IconPreferenceScreen save = new IconPreferenceScreen(this, android.R.drawable.ic_menu_save);
        save.setTitle(R.string.pref_save_and_close_title);
        save.setSummary(R.string.pref_save_and_close_summary);
        save.setKey("save");
        save.setOnPreferenceClickListener(pref_click);
        root.addPreference(save);

        final PreferenceCategory catCall = new PreferenceCategory(this);
        catCall.setTitle(R.string.cat_call_settings);
        final DropdownPreferenceScreen incoming_call = new DropdownPreferenceScreen(this);       
        
        PreferenceCategory catEnable = new PreferenceCategory(this);
        root.addPreference(catEnable);
        final CheckBoxPreference enable_all = new CheckBoxPreference(this);
        	enable_all.setTitle(R.string.pref_enable_all);
        	enable_all.setSummaryOn(R.string.pref_enable_all_on);
        	enable_all.setSummaryOff(R.string.pref_enable_all_off);
        	enable_all.setKey(PREF_ENABLE_ALL);
        	enable_all.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			public boolean onPreferenceChange(Preference pref, Object newval) {
    				// onPreferenceChange runs before the box flips, so !isChecked() is the new
    				// value, and the call category follows it.
    				catCall.setEnabled(!enable_all.isChecked());
    				// Asks the toggle widget's update service to refresh after the master switch
    				// changes.
    				NCL.app.startService(new Intent(NCL.app, ToggleWidget.UpdateService.class));
    					if(Prefs.app().equals("Free")){
    						incoming_call.setEnabled(false);
    					}
    				return true;
    			}
    		});        	
        catEnable.addPreference(enable_all);
        
        root.addPreference(catCall);	


        final CheckBoxPreference out_on = new CheckBoxPreference(this);
        in_on = new CheckBoxPreference(this);
        	in_on.setTitle(R.string.pref_in_on);
        // Only the paid tier binds the checkbox to the stored key. Otherwise the box gets a
        // placeholder key that the click listener intercepts.
        if (!free()){
        	in_on.setKey(PREF_INCOMING_CALL_ON);
        	in_on.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			public boolean onPreferenceChange(Preference pref, Object newval) {
    				// As with enable_all, the old checked state is read here, so the dropdown is
    				// enabled exactly when the box is about to become unchecked.
    				incoming_call.setEnabled(!in_on.isChecked());
    				return true;
    			}
    		});
        } else {
        	incoming_call.setEnabled(false);
        	in_on.setKey("free_incoming_call_on");
        	in_on.setChecked(false);
        }
        in_on.setOnPreferenceClickListener(pref_click);

        catCall.addPreference(in_on);
        
        incoming_call.setEntries(R.array.incoming_call);
        incoming_call.setKey(PREF_INCOMING_CALL);
        incoming_call.setTitle(getString(R.string.pref_incoming_call));
        // The stored index selects the summary text, for example "1" shows the second entry of
        // R.array.incoming_call.
        incoming_call.setSummary(getResources().getStringArray(R.array.incoming_call)[
                 Integer.valueOf(sp().getString(PREF_INCOMING_CALL, "0"))]);
        incoming_call.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newval) {
				// done_once is false while the tree is first being built, so the picker opens only
				// on a later user change. The check reads the stored value, not newval.
				if (done_once 
						&& Integer.valueOf(sp().getString(PREF_INCOMING_CALL, "0")) == 2){
					// Marks the picker as pending so onPause does not restore the snapshot while
					// it is open.
					othering = true;
					Intent iMainActions = new Intent(Intent.ACTION_MAIN, null);
    				iMainActions.addCategory(Intent.CATEGORY_LAUNCHER);
    				Intent iPA = new Intent(Intent.ACTION_PICK_ACTIVITY);
    				iPA.putExtra(Intent.EXTRA_INTENT, iMainActions);
					startActivityForResult(iPA,OTHER_INCOMING_CALL);
				}
				return true;
			}
		});
        catCall.addPreference(incoming_call);

        outgoing_call = new DropdownPreferenceScreen(this);

        out_on.setTitle(R.string.pref_out_on);
        out_on.setKey(PREF_OUTGOING_CALL_ON);
        out_on.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newval) {
				outgoing_call.setEnabled(!out_on.isChecked());
				return true;
			}
		});
        catCall.addPreference(out_on);
        
        outgoing_call.setEntries(R.array.outgoing_call);
        outgoing_call.setKey(PREF_OUTGOING_CALL);
        outgoing_call.setTitle("Outgoing Call");
        outgoing_call.setSummary(getResources().getStringArray(R.array.outgoing_call)[
                 Integer.valueOf(sp().getString(PREF_OUTGOING_CALL, "0"))]);
        outgoing_call.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newval) {
				if (done_once 
						&& Integer.valueOf(sp().getString(PREF_OUTGOING_CALL, "0")) == 2){
					othering = true;
					Intent iMainActions = new Intent(Intent.ACTION_MAIN, null);
    				iMainActions.addCategory(Intent.CATEGORY_LAUNCHER);
    				Intent iPA = new Intent(Intent.ACTION_PICK_ACTIVITY);
    				iPA.putExtra(Intent.EXTRA_INTENT, iMainActions);
					startActivityForResult(iPA,OTHER_OUTGOING_CALL);
				}
				return true;
			}
		});

        catCall.addPreference(outgoing_call);
		// The car home option is offered only when the parsed SDK level is above 4.
		if (sdk() > DONUT){
			CheckBoxPreference car_home_on = new CheckBoxPreference(this);
			car_home_on.setTitle(R.string.pref_enable_car_home);
	        car_home_on.setKey(PREF_CAR_HOME_ON);
	        catCall.addPreference(car_home_on);
		}
		
        PreferenceCategory catTiming = new PreferenceCategory(this);
        catTiming.setTitle(R.string.cat_timing);
        root.addPreference(catTiming);
        // The slider starts at the stored wait time, or 500 when none is stored.
        timing = new SliderPreferenceScreen(this, pm.getSharedPreferences().getInt(PREF_WAIT_TIME, 500));
        timing.setKey(PREF_WAIT_TIME);
        catTiming.addPreference(timing);
		
		PreferenceCategory catGeneral = new PreferenceCategory(this);
        catGeneral.setTitle(R.string.cat_general);
        root.addPreference(catGeneral);
        IconPreferenceScreen help = new IconPreferenceScreen(this, android.R.drawable.ic_menu_help);
        help.setTitle(R.string.pref_help);
        help.setKey("help");
        help.setOnPreferenceClickListener(pref_click);
        catGeneral.addPreference(help);
        	
        IconPreferenceScreen donate = new IconPreferenceScreen(this, R.drawable.ic_menu_money);
        donate.setTitle(R.string.pref_donate);
        donate.setSummary(R.string.pref_donate_summary);
        donate.setKey("donate");
        donate.setOnPreferenceClickListener(pref_click);
        catGeneral.addPreference(donate);

        IconPreferenceScreen morestuff = new IconPreferenceScreen(this, android.R.drawable.ic_menu_more);
        morestuff.setTitle(R.string.pref_more);
        morestuff.setKey("morestuff");
        morestuff.setOnPreferenceClickListener(pref_click);
        catGeneral.addPreference(morestuff);
        
        IconPreferenceScreen version = new IconPreferenceScreen(this, android.R.drawable.ic_menu_info_details);
        version.setTitle(R.string.pref_version);
        version.setSummary(version(this) + " " + app());
        version.setSelectable(false);
        catGeneral.addPreference(version);
        
        logs = new Preference(this);
        logs.setTitle("Send error logs to dev");
        logs.setKey("logs");
        logs.setOnPreferenceClickListener(pref_click);
        catGeneral.addPreference(logs);
        // From here on, dropdown changes may open the activity picker.
        done_once = true;
        // Restores the enabled states that the change listeners maintain, since the listeners do
        // not run on the initial build.
        catCall.setEnabled(enable_all.isChecked());
        if (enable_all.isChecked()){
        	if(!free()){
    			incoming_call.setEnabled(in_on.isChecked());
        	} else {
        		incoming_call.setEnabled(false);
        	}
        }
        outgoing_call.setEnabled(out_on.isChecked());
        return root;
	}

    /**
     * Request codes that tell onActivityResult which dropdown the picked activity belongs to.
     */
    protected final static int OTHER_INCOMING_CALL = 0;
    protected final static int OTHER_OUTGOING_CALL = 1;    		

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e("RESULT IN PREFS");
        String temp = "";
        // A null result means the picker was cancelled, so that dropdown is reset to "0" instead
        // of keeping an entry with no activity behind it.
        if (data != null){
        	if (requestCode == OTHER_INCOMING_CALL){
        		// Builds the same four-field format that saveAndClose writes, from the picked
        		// intent's action, first category and component.
        		temp = data.getAction() 
        			+"-"+ data.getCategories().iterator().next() 
        			+"-"+ data.getComponent().getPackageName() 
        			+"-"+ data.getComponent().getClassName() ;  
        		in_temp = temp;
        		Log.v("activity from picker(in) = "+temp);
        	} else if (requestCode == OTHER_OUTGOING_CALL){
        		temp = data.getAction() 
        			+"-"+ data.getCategories().iterator().next() 
        			+"-"+ data.getComponent().getPackageName() 
        			+"-"+ data.getComponent().getClassName() ;
        		out_temp = temp;
        		Log.v("activity from picker(out) = " + temp);
        	}
        } else {
        	//they canceled the other option, we just change the pref to none
        	if (requestCode == OTHER_INCOMING_CALL){
            	edit().putString(PREF_INCOMING_CALL, "0").commit();
        	} else if (requestCode == OTHER_OUTGOING_CALL){
            	edit().putString(PREF_OUTGOING_CALL, "0").commit();
        	}        	
        }
        othering = false;
    }
    
  /**
   * Each dropdown index is mapped to a stored string. For example, outgoing "0" gives
   * "android.intent.action.MAIN-android.intent.category.HOME-*-*", "1" gives
   * "android.intent.action.DIAL-*-*-*", and "2" uses out_temp as picked. An unknown index gives
   * "*-*-*-*".
   */
  private void saveAndClose(){
    	//SAVE OUT CALL//
    	String action = "*";
    	String cat = "*";
    	String comp = "*";
    	String clazz = "*";
    	String out = null;
    	switch(Integer.parseInt(sp().getString(PREF_OUTGOING_CALL, "0"))){
    	case 0:
    		action = Intent.ACTION_MAIN;
    		cat = Intent.CATEGORY_HOME;
    		break;
    	case 1:
    		action = Intent.ACTION_DIAL;
    		break;
    	case 2:
    		out = out_temp;
    		break;
    	default:
    		break;
    	}
    	if (out == null){
    		out = action 
    			+"-"+ cat 
    			+"-"+ comp 
    			+"-"+ clazz ;
    		Log.i("save out = (" + sp().getString(PREF_OUTGOING_CALL, "0") + ")" + out); 
    	}
    	edit().putString(PREF_OUTGOING_CALL_INTENT, out).commit();
    	//SAVE IN CALL//
    	action = "*";
    	cat = "*";
    	comp = "*";
    	clazz = "*";
    	String in = null;
    	switch(Integer.parseInt(sp().getString(PREF_INCOMING_CALL, "0"))){
    	case 0:
    		action = Intent.ACTION_MAIN;
    		cat = Intent.CATEGORY_HOME;
    		break;
    	case 1:
    		// For incoming calls the second choice stores the marker "last_activity-*-*-*" in
    		// place of an intent action.
    		action = "last_activity";
    		break;
    	case 2:
    		in = in_temp;
    		break;
    	default:
    		break;
    	}    	
    	if (in == null){
    		in = action 
    		+"-"+ cat 
    		+"-"+ comp 
    		+"-"+ clazz ;
    		Log.i("save in = (" + sp().getString(PREF_INCOMING_CALL, "0") + ")" + in); 
    	}
    	edit().putString(PREF_INCOMING_CALL_INTENT, in).commit();
    	// The wait time is written here only if the slider has a SeekBar and the key is still
    	// absent, so an existing value is left untouched.
    	if (timing.getSeekBar() != null && !sp().contains(PREF_WAIT_TIME)){
    		//timing.getSeekBar() could be null, causing the exception
    		edit().putInt(PREF_WAIT_TIME, (timing.getSeekBar() != null ? timing.getSeekBar().getProgress():0)).commit();
    	}
    	
        Toast.makeText(this, getString(R.string.saving), Toast.LENGTH_SHORT).show();
        // Must be set before finish() so the onPause that follows skips the revert.
        already_saved = true;
		finish();
	}
    SliderPreferenceScreen timing;
    /**
     * Cleared only at construction and set at the end of createPreferenceHierarchy, so later
     * resumes start with it already true.
     */
    boolean done_once = false;
	private boolean othering = false;
}
