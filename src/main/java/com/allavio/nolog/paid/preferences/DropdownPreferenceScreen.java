/*
 * A preference row that shows a title and summary and, when its layout is tapped, opens a dialog
 * listing string-array entries with radio buttons. The setters only store values in fields, and
 * onBindView applies them to the row views and wires the tap that builds the dialog. The stored
 * value is the chosen entry's index as a string, kept under the key from setKey and read and
 * written through Prefs. Picking a row saves it, updates the summary, notifies listeners and
 * closes the dialog.
 */
package com.allavio.nolog.paid.preferences;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavio.nolog.paid.R;
import com.allavio.nolog.paid.activities.Prefs;

public class DropdownPreferenceScreen extends Preference {

	private Context context;
	private ImageButton mSpinner;
	private String[] entries;
	private String key;
	private boolean enabled;
	private String title;
	private String summary;
	private TextView mSummary;
	private DropdownPreferenceScreen pref;
	private TextView mTitle;
	private Dialog dialog;


	public DropdownPreferenceScreen(Context context) {
		this(context, 0);
	}

	/**
	 * Each shorter constructor ends in the three-argument one, which sets the row layout.
	 */
	public DropdownPreferenceScreen(Context context, AttributeSet attrs) {
		this(context, 0);
	}

	public DropdownPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_dropdown);
		this.context = context;
		// Kept so the nested listeners can reach this preference without qualifying the outer
		// instance.
		pref = this;
	}

	public DropdownPreferenceScreen(Context context, int defStyle) {
		this(context, null, defStyle);
	}

	/**
	 * Only stored here; the text reaches the view the next time onBindView runs, for example after
	 * notifyChanged.
	 */
	public void setTitle(String t) {
		title = t;
	}

	public void setSummary(String s) {
		summary = s;
	}

	@Override
	public void setKey(String k) {
		// Kept locally because the adapter reads and writes Prefs under this key, not through
		// Preference's own storage.
		key = k;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Both the adapter's data and each row's text come from this array, so it is set before the
	 * row is tapped.
	 */
	public void setEntries(int string_array_resource) {
		entries = context.getResources().getStringArray(string_array_resource);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
			}
		});

		mTitle = (TextView) view.findViewById(R.id.pref_title);
		if (mTitle != null && title != null)
			mTitle.setText(title);

		mSummary = (TextView) view.findViewById(R.id.pref_summary);
		if (mSummary != null && summary != null) {
			mSummary.setText(summary);
		}

		mSpinner = (ImageButton) view.findViewById(R.id.pref_spinner);

		RelativeLayout mPref = (RelativeLayout) view.findViewById(R.id.pref);
		if (mPref != null) {
			
			// Enabled rows get white and light gray text, and disabled rows get dark gray for
			// both.
			if (enabled) {
				mTitle.setTextColor(Color.WHITE);
				mSummary.setTextColor(Color.LTGRAY);
			}
			else {
				mTitle.setTextColor(Color.DKGRAY);
				mSummary.setTextColor(Color.DKGRAY);
			}
			mSpinner.setEnabled(enabled);
			mPref.setEnabled(enabled);
		}

		mPref.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A new dialog is built on every tap and kept in the field so a row's click
				// listener can dismiss it.
				dialog = new Dialog(context);
				dialog.setTitle(title);

				ListView list = new ListView(context);
				EntryAdapter m_adapter = new EntryAdapter(context, R.layout.row);
				list.setAdapter(m_adapter);

				dialog.setContentView(list);
				dialog.show();
			}

			// One row per entry, with a radio button marking the stored choice
			class EntryAdapter extends ArrayAdapter<CharSequence> {

				public EntryAdapter(Context context, int textViewResourceId) {
					super(context, textViewResourceId, entries);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					View v = convertView;

					if (v == null) {
						LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.row, null);
					}

					String o = entries[position];

					RadioButton rb = null;
					if (o != null) {
						TextView tt = (TextView) v.findViewById(R.id.toptext);
						rb = (RadioButton) v.findViewById(R.id.radio);

						if (tt != null) {
							tt.setText(entries[position]);
						}
						if (rb != null) {
							// With nothing stored the default "1" checks position 1, the second
							// entry; a stored "3" checks the fourth.
							if (Prefs.sp().getString(key, "1").
									equals(String.valueOf(position))) {
								rb.setChecked(true);
							} else {
								rb.setChecked(false);
							}
						}
					}
					// The tag carries position, entry text, preference and radio button, so the
					// click listener reads them from the clicked view rather than from getView's
					// locals.
					v.setTag(new Object[]{position, entries[position], pref, rb});
					v.setOnClickListener( new View.OnClickListener() {

						public void onClick(View view) {
							view.setBackgroundColor(Color.GREEN);

							Object[] tag = (Object[]) view.getTag();

							// The position is saved as a string, e.g. tapping the third row stores
							// "2", matching the comparison in getView.
							Prefs.edit().putString(key, 
									String.valueOf(tag[0])).commit();

							((DropdownPreferenceScreen)tag[2]).setSummary(tag[1].toString());
							((RadioButton)tag[3]).setChecked(true);
							// notifyChanged makes the list rebind this row, so onBindView shows
							// the summary just set.
							pref.notifyChanged();
							// Listeners receive the position as an Integer, not the string that
							// was stored.
							pref.callChangeListener(tag[0]);

							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					return v;
				}
			}

		});
	}
}
