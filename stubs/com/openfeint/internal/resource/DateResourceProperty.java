/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.internal.resource;

public class DateResourceProperty extends ResourceProperty {
	public DateResourceProperty(Class<?> resourceType, String fieldName) {
		super(resourceType, fieldName);
	}

	public java.util.Date get(Object resource) {
		return (java.util.Date) value(resource);
	}
}
