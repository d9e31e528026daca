/*
 * Wraps android.util.Log info output so each call prints only when Constants.DEBUG is true. The i
 * methods forward to logInfo, and the Class overloads use the class's full name as the tag.
 */
package com.talveren.giraffe.utility;

import android.util.Log;

import com.talveren.giraffe.Constants;

public class Logger {

	public static void i(final Class<?> clazz, final String msg) {
		logInfo(clazz, msg);
	}

	public static void i(final String tag, final String msg) {
		logInfo(tag, msg);
	}
	
	public static void logInfo(final Class<?> clazz, final String msg) {
        if(Constants.DEBUG) {
            Log.i(clazz.getName(), msg);
        }
    }

    public static void logInfo (final String tag, final String msg) {
        if(Constants.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
