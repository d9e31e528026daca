/*
 * Stream helpers.
 */
package com.talveren.giraffe.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is left open.
	 */
	public static String readWholeFileToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Copies in 4096-byte chunks until read returns -1. Decoding happens only at the end, so a
		// UTF-8 character split across two chunks still decodes correctly.
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}
}
