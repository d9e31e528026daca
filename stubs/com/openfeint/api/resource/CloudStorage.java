/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api.resource;

import com.openfeint.internal.APICallback;
import com.openfeint.internal.OpenFeintInternal;

public class CloudStorage {
	public abstract static class SaveCB extends APICallback {
		public abstract void onSuccess();
	}

	public abstract static class LoadCB extends APICallback {
		public abstract void onSuccess(byte[] data);
	}

	public static void save(String id, byte[] data, SaveCB callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		if (!server.notLoggedIn(callback)) {
			server.cloudBlobs.put(id, data.clone());
			callback.onSuccess();
		}
	}

	public static void load(String id, LoadCB callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		if (server.notLoggedIn(callback)) {
			return;
		}
		byte[] data = server.cloudBlobs.get(id);
		if (data == null) {
			callback.onFailure("No blob " + id);
		} else {
			callback.onSuccess(data.clone());
		}
	}
}
