/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal): a named
 * property of a resource, read from one of its fields.
 */
package com.openfeint.internal.resource;

import java.lang.reflect.Field;

public abstract class ResourceProperty {
	private final Field field;

	protected ResourceProperty(Class<?> resourceType, String fieldName) {
		try {
			field = resourceType.getDeclaredField(fieldName);
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected Object value(Object resource) {
		try {
			return field.get(resource);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	void copy(Object from, Object to) {
		try {
			field.set(to, field.get(from));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
