/*
 * Holds the immutable action id, title and optional icon of one popup entry, plus a mutable sticky
 * flag that PopupActionDialog reads at click time.
 */
package com.telvetor.twitter.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopupActionDialog.
 */
public class ActionItem {
	private final int actionId;
	private final String title;
	private final Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title) {
		// With no icon, PopupActionDialog hides the item's icon view.
		this(actionId, title, null);
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	/**
	 * A sticky item leaves the popup open when it is clicked.
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
