/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.internal.resource;

public class FloatResourceProperty extends ResourceProperty {
	public FloatResourceProperty(Class<?> resourceType, String fieldName) {
		super(resourceType, fieldName);
	}

	public float get(Object resource) {
		return (Float) value(resource);
	}
}
