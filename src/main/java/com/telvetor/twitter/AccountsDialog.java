/*
 * Offers the stored Twitter account names as a list dialog. Tapping one makes it the current
 * account in the Twitter session's preferences.
 */
package com.telvetor.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Lists the Twitter accounts signed in on this device; the one picked becomes the session's
 * account.
 */
public class AccountsDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Twitter twitter = Twitter.getTwitterInstance();
		// Names are read once, when the dialog is built, and the same array backs the click, so
		// which indexes exactly what was shown. With no accounts, the list is empty.
		final String[] names = twitter.getAccountNames();
		return new AlertDialog.Builder(getActivity()).setTitle("Accounts")
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						twitter.setAccount(names[which]);
					}
				}).create();
	}
}
