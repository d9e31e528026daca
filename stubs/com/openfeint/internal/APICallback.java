/*
 * Part of the Open Feint SDK stand-in (see OpenFeintInternal): the base of every callback.
 */
package com.openfeint.internal;

import android.util.Log;

public abstract class APICallback {
	public void onFailure(String exceptionMessage) {
		Log.w("OpenFeint", exceptionMessage);
	}
}
