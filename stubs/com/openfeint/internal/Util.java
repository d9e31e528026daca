/*
 * Part of the Open Feint SDK stand-in (see OpenFeintInternal): file and orientation helpers.
 */
package com.openfeint.internal;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class Util {
	public static void saveFile(byte[] data, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] readWholeFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	/**
	 * Applies the "RequestedOrientation" setting, where there is one.
	 */
	public static void setOrientation(Activity activity) {
		Object orientation = OpenFeintInternal.getInstance().getSettings().get("RequestedOrientation");
		if (orientation instanceof Integer) {
			activity.setRequestedOrientation((Integer) orientation);
		}
	}
}
