/*
 * Wraps a failure message from the Twitter client for DialogListener.onTwitterError.
 */
package com.telvetor.twitter;

/**
 * An error answered by the Twitter API.
 */
public class TwitterError extends Throwable {
	private static final long serialVersionUID = 1L;

	public TwitterError(String message) {
		super(message);
	}
}
