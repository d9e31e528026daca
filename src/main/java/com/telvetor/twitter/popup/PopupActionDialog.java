/*
 * Builds a popup menu from layouts found by name and shows it in a plain Dialog placed under an
 * anchor view. The constructor inflates the root and finds its tracks container. Each
 * addActionItem inflates an item view, wires its click to the listener and to dismiss, and puts a
 * separator before every item after the first. Items and views are kept in parallel lists by
 * position. show creates the Dialog on its first call and repositions it on every call.
 */
package com.telvetor.twitter.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetor.twitter.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of ActionItems shown below an anchor view. The layouts are found by name: the root
 * layout holds a LinearLayout "tracks" for the items, and an item layout may hold "tv_title" and
 * "iv_icon".
 */
public class PopupActionDialog {
	private final Context context;
	private final int orientation;
	private final String itemLayout;
	private final View rootView;
	private final ViewGroup track;
	/**
	 * Parallel to itemViews: index i in both is the i-th item added, which is also the pos the
	 * listener receives.
	 */
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private final List<View> itemViews = new ArrayList<View>();
	/**
	 * Read as each item is added, so changing it affects only later items.
	 */
	private boolean useSeparator = true;
	/**
	 * Read at click time, so it may be set after the items are added.
	 */
	private OnActionItemClickListener listener;
	/**
	 * Created by the first show and reused by later ones.
	 */
	private Dialog dialog;

	public interface OnActionItemClickListener {
		void onItemClick(PopupActionDialog source, int pos, int actionId);
	}

	public PopupActionDialog(Context context, int orientation) {
		// Uses the app's layouts named twitter_sdk_popup and twitter_sdk_action_item.
		this(context, orientation, "twitter_sdk_popup", "twitter_sdk_action_item");
	}

	/**
	 * The orientation is LinearLayout's: 0 lays the items out in a row, 1 in a column. Views are
	 * only inflated here, so a menu may be built off the UI thread.
	 */
	public PopupActionDialog(Context context, int orientation, String rootLayout, String itemLayout) {
		this.context = context;
		this.orientation = orientation;
		this.itemLayout = itemLayout;
		rootView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, rootLayout, "layout"), null);
		// The tracks view must exist in the root layout and be a LinearLayout; otherwise the
		// constructor throws.
		track = (ViewGroup) rootView.findViewById(ResourceUtils.getResourceId(context, "tracks", "id"));
		((LinearLayout) track).setOrientation(orientation);
	}

	public View addActionItem(ActionItem item, Activity activity) {
		return addActionItem(item, activity, itemLayout);
	}

	/**
	 * Adds the item in the given layout and returns its view.
	 */
	public View addActionItem(final ActionItem item, Activity activity, String layout) {
		// Inflating with a null parent drops the layout params of the item layout's root.
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, layout, "layout"), null);
		TextView title = (TextView) ResourceUtils.getViewElement(view, activity, "tv_title");
		ImageView icon = (ImageView) ResourceUtils.getViewElement(view, activity, "iv_icon");
		// Either view may be missing from the item layout; a null one is skipped.
		if (title != null) {
			title.setText(item.getTitle());
		}
		if (icon != null) {
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
			} else {
				// GONE, so an item without an icon takes no space for it.
				icon.setVisibility(View.GONE);
			}
		}
		// Captured before items.add, so the first item is 0. The click reports this index however
		// many items are added later.
		final int position = items.size();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(PopupActionDialog.this, position, item.getActionId());
				}
				if (!item.isSticky()) {
					dismiss();
				}
			}
		});
		// A separator precedes every item but the first, so three items give item, line, item,
		// line, item. In a row the line is 1 pixel wide and full height; in a column it is full
		// width and 1 pixel high.
		if (useSeparator && position > 0) {
			View separator = new View(context);
			separator.setBackgroundColor(Color.LTGRAY);
			boolean column = orientation == LinearLayout.VERTICAL;
			track.addView(separator, new LinearLayout.LayoutParams(column ? ViewGroup.LayoutParams.MATCH_PARENT : 1,
					column ? 1 : ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Subclasses may override addItemToView to place items differently. The separator is
		// already in the track when it is called.
		addItemToView(track, item, view, position);
		items.add(item);
		itemViews.add(view);
		return view;
	}

	protected void addItemToView(ViewGroup dialogView, ActionItem item, View itemTemplate, int position) {
		dialogView.addView(itemTemplate);
	}

	public ActionItem getActionItem(int index) {
		return items.get(index);
	}

	public View getActionItemView(int index) {
		return itemViews.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void setUseSeparator(boolean useSeparator) {
		this.useSeparator = useSeparator;
	}

	/**
	 * Shows the menu below the anchor. Must run on the UI thread.
	 */
	public void show(View anchor) {
		if (dialog == null) {
			// Creating the Dialog only once keeps rootView in a single window across repeated
			// shows.
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(rootView);
		}
		int[] location = new int[2];
		// Example: an anchor at screen point (40, 300) with height 60 puts the popup's top-left
		// corner at (40, 360).
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// TOP | LEFT gravity makes x and y offsets from the screen's top-left corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = location[0];
		params.y = location[1] + anchor.getHeight();
		dialog.show();
	}

	public void dismiss() {
		// Does nothing when show has never been called.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
