/*
 * A preference row holding a SeekBar whose position is saved as an int under the key set by
 * setKey. onBindView restores the stored value, falling back to the progress passed to the
 * constructor, and every later change is committed at once through Prefs.
 */
package com.allavio.nolog.paid.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.allavio.nolog.paid.R;
import com.allavio.nolog.paid.activities.Prefs;

public class SliderPreferenceScreen extends Preference {

	private final int progress;

	private SeekBar mSeek;
	private String key;

	public SliderPreferenceScreen(Context context, AttributeSet attrs, int progress) {
		this(context, attrs, 0, progress);
	}

	public SliderPreferenceScreen(Context context, AttributeSet attrs, int defStyle, int progress) {
		super(context, attrs, defStyle);
		this.progress = progress;
		setLayoutResource(R.layout.preference_slider);
	}

	public SliderPreferenceScreen(Context context, int progress) {
		this(context, null, progress);
	}
	
	public SeekBar getSeekBar() {
		return mSeek;
	}

	@Override
	public void setKey(String k) {
		key = k;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		mSeek = (SeekBar) view.findViewById(R.id.seek_timing);
		if (mSeek != null) {
			mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int change_to, boolean fromUser) {
					// This runs for user drags and for programmatic setProgress calls alike, since
					// fromUser is not checked.
					Prefs.edit().putInt(key, change_to).commit();
				}
			});
			// The listener is attached first, so if the restored value differs from the bar's
			// current position the change callback fires and commits that value back.
			mSeek.setProgress(Prefs.sp().getInt(key, progress));
		}

	}
}
