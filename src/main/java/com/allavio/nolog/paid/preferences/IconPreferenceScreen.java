package com.allavio.nolog.paid.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.allavio.nolog.paid.R;

/**
 * A preference row that shows an icon beside its title and summary.
 */
public class IconPreferenceScreen extends Preference {

	private final int icon;

	public IconPreferenceScreen(Context context, int icon) {
		super(context);
		this.icon = icon;
		setLayoutResource(R.layout.preference_icon);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
	}
}
