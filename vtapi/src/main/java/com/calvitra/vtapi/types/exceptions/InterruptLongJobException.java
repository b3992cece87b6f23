package com.calvitra.vtapi.types.exceptions;

/**
 * Thrown when a long running job (a scan, a document analysis) is interrupted.
 */
public class InterruptLongJobException extends Exception {
	private static final long serialVersionUID = 4719457410815377291L;

	/**
	 * This exception is checked, so every caller of a long job must handle the interruption.
	 */
	public InterruptLongJobException(String message) {
		super(message);
	}
}
