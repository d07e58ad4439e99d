package com.allavio.nolog.paid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.allavio.nolog.paid.R;

/**
 * Shows the help text with a Done button that closes it.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
