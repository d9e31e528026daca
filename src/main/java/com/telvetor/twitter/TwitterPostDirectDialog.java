/*
 * Extends the post dialog so it opens the followers menu by itself. This happens on the first
 * resume that has a view and a signed-in session.
 */
package com.telvetor.twitter;

/**
 * A TwitterPostDialog that opens straight on the friends menu, to invite friends by mentioning
 * them.
 */
public class TwitterPostDirectDialog extends TwitterPostDialog {
	/**
	 * A per-instance flag: a dialog the system recreates starts at false and opens the menu once
	 * more.
	 */
	private boolean friendsOpened;

	public TwitterPostDirectDialog(Twitter.DialogListener listener) {
		super(listener);
	}

	/**
	 * For the system, which makes the dialog again when its activity is recreated.
	 */
	public TwitterPostDirectDialog() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opened once; a later resume keeps the menu as the user left it.
		if (!friendsOpened && dialogView != null && Twitter.getTwitterInstance().isSessionValid()) {
			friendsOpened = true;
			// dialogView, activity and addFollowers are inherited from TwitterPostDialog.
			addFollowers(ResourceUtils.getViewElement(dialogView, activity, "icnFollowers"), activity);
		}
	}
}
