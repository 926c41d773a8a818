/*
 * Bare list screen that only inflates the timeline layout; it sets no adapter or data of its own.
 */
package com.qualaro.robin.activity;

import android.app.ListActivity;
import android.os.Bundle;

import com.apptuse.app73923643.R;

public class TimelineActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline);
	}

}
