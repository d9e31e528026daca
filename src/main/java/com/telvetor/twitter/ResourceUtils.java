/*
 * Resolves resources by name at run time through Resources.getIdentifier in the host app's
 * package. Helpers for views, strings and drawables all go through getResourceId.
 */
package com.telvetor.twitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Finds the app's resources by name, so the SDK needs no R of its own.
 */
public class ResourceUtils {

	/**
	 * The id of the named resource of the given type in the app's package, or 0 if there is none.
	 */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View getViewElement(View view, Activity activity, String name) {
		// PopupActionDialog treats a null result from here as an optional view that is absent from
		// the layout.
		return view.findViewById(getResourceId(activity, name, "id"));
	}

	public static String getStringResource(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(getResourceId(context, name, "string"));
	}

	public static Drawable getDrawableResource(Context context, String name) {
		return context.getResources().getDrawable(getResourceId(context, name, "drawable"));
	}
}
