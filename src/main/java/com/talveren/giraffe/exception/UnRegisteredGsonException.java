/*
 * Unchecked exception that offers the four usual RuntimeException constructors, so it can be
 * thrown without being declared, with or without a message or cause.
 */
package com.talveren.giraffe.exception;

public class UnRegisteredGsonException extends RuntimeException {

	private static final long serialVersionUID = -2421186180721386381L;

	public UnRegisteredGsonException() {
		super();
	}

	public UnRegisteredGsonException(String message) {
		super(message);
	}

	public UnRegisteredGsonException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public UnRegisteredGsonException(Throwable throwable) {
		super(throwable);
	}
}
