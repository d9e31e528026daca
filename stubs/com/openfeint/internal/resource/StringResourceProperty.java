/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.internal.resource;

public class StringResourceProperty extends ResourceProperty {
	public StringResourceProperty(Class<?> resourceType, String fieldName) {
		super(resourceType, fieldName);
	}

	public String get(Object resource) {
		return (String) value(resource);
	}
}
