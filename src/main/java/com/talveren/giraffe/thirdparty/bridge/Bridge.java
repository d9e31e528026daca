/*
 * Gives every bridge a by-name call entry and a way to notify the game. invokeJava scans the
 * subclass's public methods for one with a matching name and fitting arguments, and calls the
 * first it finds. sendNotification wraps values in a broker message typed for Unity and tagged
 * with the subclass's category.
 */
package com.talveren.giraffe.thirdparty.bridge;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.core.NotificationBroker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every bridge. BridgeManager creates the subclasses by reflection, so each needs a public
 * no-argument constructor.
 */
public abstract class Bridge {

	/**
	 * The category that this bridge's notifications carry.
	 */
	protected abstract Constants.NotificationFilters.Categories getCategory();

	/**
	 * Calls the public method of this bridge with the given name whose parameters take the
	 * arguments. Boxed values fit primitive parameters and null fits any object parameter.
	 *
	 * @return the method's result, or null for a void method
	 */
	public Object invokeJava(String method, Object... args) {
		// getMethods includes inherited public methods, and its order is unspecified. If two
		// overloads accept the same arguments, either may be called.
		for (Method candidate : getClass().getMethods()) {
			if (candidate.getName().equals(method) && accepts(candidate.getParameterTypes(), args)) {
				try {
					// args is passed as the reflective argument array, so the target receives each
					// element as a separate parameter.
					return candidate.invoke(this, args);
				} catch (InvocationTargetException e) {
					// The method's own exception reaches the caller unwrapped where it can.
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					// Checked exceptions and errors thrown by the method are wrapped, with the
					// original kept as the cause.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// This is reached both for an unknown name and for a known name whose parameters don't fit
		// the arguments.
		throw new IllegalArgumentException("No public method " + method + " in " + getClass().getName()
				+ " takes " + args.length + " such arguments");
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		// The argument count must match exactly; a varargs target is not expanded.
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// null cannot be unboxed, so it only matches reference parameters.
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps a primitive to its wrapper. After seven checks, the remaining primitive parameter type
	 * is char, which falls through to Character.
	 */
	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}

	/**
	 * Sends one value to the game as a one-element list.
	 */
	void sendNotification(String method, Object arg) {
		List<Object> args = new ArrayList<Object>(1);
		args.add(arg);
		sendNotification(method, args);
	}

	/**
	 * Sends the arguments to the game through the NotificationBroker.
	 */
	void sendNotification(String method, List<Object> args) {
		// Copying into a new ArrayList means later changes to the caller's list do not alter the
		// message.
		NotificationBroker.getInstance().sendMessage(method, new ArrayList<Object>(args),
				Constants.NotificationFilters.Types.TYPE_UNITY_COMMUNICATION, getCategory());
	}
}
