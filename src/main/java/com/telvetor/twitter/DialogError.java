/*
 * Carries a WebView load failure from TwitterAuthDialog to a DialogListener: the description as
 * the message, plus the WebView error code and the failing URL.
 */
package com.telvetor.twitter;

/**
 * A page of the sign-in dialog that could not be loaded.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getFailingUrl() {
		return failingUrl;
	}
}
