/*
 * Part of the Open Feint SDK stand-in (see OpenFeintInternal): an in-game notification, which is
 * logged and handed to the notification delegate.
 */
package com.openfeint.internal.notifications;

import com.openfeint.api.Notification;

public class SimpleNotification extends Notification {

	private SimpleNotification(String text, Category category, Type type) {
		super(text, category, type);
	}

	public static void show(String text, Category category, Type type) {
		new SimpleNotification(text, category, type).display();
	}

	public static void show(String text, String detail, Category category, Type type) {
		show(text + ": " + detail, category, type);
	}
}
