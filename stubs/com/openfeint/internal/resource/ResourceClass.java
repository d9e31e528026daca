/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal): the named
 * properties of a kind of resource.
 */
package com.openfeint.internal.resource;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceClass {
	public final Map<String, ResourceProperty> mProperties = new LinkedHashMap<String, ResourceProperty>();

	public ResourceClass add(String name, ResourceProperty property) {
		mProperties.put(name, property);
		return this;
	}

	/**
	 * Copies every property's value from one resource to another of the same kind.
	 */
	public void copy(Object from, Object to) {
		for (ResourceProperty property : mProperties.values()) {
			property.copy(from, to);
		}
	}
}
