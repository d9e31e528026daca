/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api.resource;

import com.openfeint.internal.APICallback;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.resource.BooleanResourceProperty;
import com.openfeint.internal.resource.Resource;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.StringResourceProperty;

import java.util.List;

public class Announcement extends Resource {
	public String title;
	public String body;
	public boolean isRead;

	private static final ResourceClass RESOURCE_CLASS = new ResourceClass()
			.add("title", new StringResourceProperty(Announcement.class, "title"))
			.add("body", new StringResourceProperty(Announcement.class, "body"))
			.add("is_read", new BooleanResourceProperty(Announcement.class, "isRead"));

	public abstract static class LoadCB extends APICallback {
		public abstract void onSuccess();
	}

	public abstract static class ListCB extends APICallback {
		public abstract void onSuccess(List<Announcement> announcements);
	}

	public abstract static class MarkReadCB extends APICallback {
		public abstract void onSuccess();
	}

	public Announcement(String resourceID) {
		super(resourceID);
	}

	private static Announcement definition(String id, APICallback callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		return server.find(server.announcements, id, callback);
	}

	public void load(LoadCB callback) {
		Announcement definition = definition(resourceID(), callback);
		if (definition != null) {
			RESOURCE_CLASS.copy(definition, this);
			callback.onSuccess();
		}
	}

	public void markRead(MarkReadCB callback) {
		Announcement definition = definition(resourceID(), callback);
		if (definition != null) {
			definition.isRead = true;
			isRead = true;
			callback.onSuccess();
		}
	}

	public static void list(ListCB callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		List<Announcement> list = server.copies(server.announcements, RESOURCE_CLASS, Announcement::new, callback);
		if (list != null) {
			callback.onSuccess(list);
		}
	}
}
