/*
 * Lets code that has no FragmentActivity show a DialogFragment. show parks the fragment in a
 * static slot and starts this activity, and onCreate takes it from the slot and shows it. The
 * activity finishes itself once it regains focus with no dialog left. Only one fragment can wait
 * at a time: a second show before the activity is created replaces the first.
 */
package com.talveren.giraffe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts one DialogFragment on top of the game's activity.
 */
public class DialogActivity extends FragmentActivity {
	/**
	 * The fragment waiting for the next DialogActivity to start. A fragment cannot travel in an
	 * Intent, so it is handed over here.
	 */
	private static DialogFragment pending;

	public static void show(Activity activity, DialogFragment fragment) {
		// The fragment is stored before startActivity, because onCreate reads the slot when the
		// new activity comes up.
		pending = fragment;
		activity.startActivity(new Intent(activity, DialogActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null && pending != null) {
			pending.show(getSupportFragmentManager(), "dialog");
			// Clearing the slot keeps a later DialogActivity from showing the same fragment again.
			pending = null;
		}
	}

	/**
	 * With its dialog gone, the activity would only cover the game, so it ends.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The tag must match the "dialog" tag used in onCreate; with no fragment under it, the
		// dialog is gone.
		if (hasFocus && getSupportFragmentManager().findFragmentByTag("dialog") == null) {
			finish();
		}
	}
}
