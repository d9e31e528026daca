/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api.resource;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.openfeint.internal.APICallback;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.resource.BooleanResourceProperty;
import com.openfeint.internal.resource.DateResourceProperty;
import com.openfeint.internal.resource.FloatResourceProperty;
import com.openfeint.internal.resource.IntResourceProperty;
import com.openfeint.internal.resource.Resource;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.StringResourceProperty;

import java.util.Date;
import java.util.List;

public class Achievement extends Resource {
	public String title;
	public String description;
	public String iconUrl;
	public int gamerscore;
	public boolean isUnlocked;
	public float percentComplete;
	public Date unlockDate;

	private static final ResourceClass RESOURCE_CLASS = new ResourceClass()
			.add("title", new StringResourceProperty(Achievement.class, "title"))
			.add("description", new StringResourceProperty(Achievement.class, "description"))
			.add("icon_url", new StringResourceProperty(Achievement.class, "iconUrl"))
			.add("gamerscore", new IntResourceProperty(Achievement.class, "gamerscore"))
			.add("is_unlocked", new BooleanResourceProperty(Achievement.class, "isUnlocked"))
			.add("percent_complete", new FloatResourceProperty(Achievement.class, "percentComplete"))
			.add("unlock_date", new DateResourceProperty(Achievement.class, "unlockDate"));

	public abstract static class LoadCB extends APICallback {
		public abstract void onSuccess();
	}

	public abstract static class ListCB extends APICallback {
		public abstract void onSuccess(List<Achievement> achievements);
	}

	public abstract static class UnlockCB extends APICallback {
		public abstract void onSuccess(boolean newUnlock);
	}

	public abstract static class UpdateProgressionCB extends APICallback {
		public abstract void onSuccess(boolean newlyUnlocked);
	}

	public abstract static class DownloadIconCB extends APICallback {
		public abstract void onSuccess(Bitmap icon);
	}

	public Achievement(String resourceID) {
		super(resourceID);
	}

	public static ResourceClass getResourceClass() {
		return RESOURCE_CLASS;
	}

	private static Achievement definition(String id, APICallback callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		return server.find(server.achievements, id, callback);
	}

	public void load(LoadCB callback) {
		Achievement definition = definition(resourceID(), callback);
		if (definition != null) {
			RESOURCE_CLASS.copy(definition, this);
			callback.onSuccess();
		}
	}

	public static void list(ListCB callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		List<Achievement> list = server.copies(server.achievements, RESOURCE_CLASS, Achievement::new, callback);
		if (list != null) {
			callback.onSuccess(list);
		}
	}

	public void unlock(UnlockCB callback) {
		Achievement definition = definition(resourceID(), callback);
		if (definition != null) {
			boolean newUnlock = definition.unlock();
			RESOURCE_CLASS.copy(definition, this);
			callback.onSuccess(newUnlock);
		}
	}

	/**
	 * Progress only grows; reaching 100 unlocks the achievement.
	 */
	public void updateProgression(float percent, UpdateProgressionCB callback) {
		Achievement definition = definition(resourceID(), callback);
		if (definition != null) {
			definition.percentComplete = Math.max(definition.percentComplete, Math.min(percent, 100f));
			boolean newlyUnlocked = definition.percentComplete >= 100f && definition.unlock();
			RESOURCE_CLASS.copy(definition, this);
			callback.onSuccess(newlyUnlocked);
		}
	}

	private boolean unlock() {
		percentComplete = 100f;
		if (isUnlocked) {
			return false;
		}
		isUnlocked = true;
		unlockDate = new Date();
		return true;
	}

	/**
	 * The icon of a loaded achievement, a plain square in a colour of its own.
	 */
	public void downloadIcon(DownloadIconCB callback) {
		if (iconUrl == null) {
			callback.onFailure("Achievement " + resourceID() + " has no icon");
			return;
		}
		// Unlike the SDK, which fetches the image at iconUrl, this stub makes no request and
		// colours a 64 by 64 square with a hue taken from the URL's hash, so one URL always gives
		// the same colour.
		Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.HSVToColor(new float[] { Math.abs(iconUrl.hashCode()) % 360, 0.8f, 0.8f }));
		callback.onSuccess(icon);
	}
}
