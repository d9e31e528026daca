/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api;

import android.util.Log;

public abstract class Notification {
	public enum Category {
		Foreground, HighScore
	}

	public enum Type {
		NewMessage, Success
	}

	public abstract static class Delegate {
		public void notificationWillShow(Notification notification) {
		}
	}

	private static Delegate delegate = new Delegate() {
	};

	private final String text;
	private final Category category;
	private final Type type;

	protected Notification(String text, Category category, Type type) {
		this.text = text;
		this.category = category;
		this.type = type;
	}

	public static void setDelegate(Delegate notificationDelegate) {
		delegate = notificationDelegate;
	}

	protected void display() {
		delegate.notificationWillShow(this);
		Log.i("OpenFeint", "Notification: " + text);
	}

	public String getText() {
		return text;
	}

	public Category getCategory() {
		return category;
	}

	public Type getType() {
		return type;
	}
}
