package com.calvitra.vtapi.types.analysis;

import com.calvitra.vtapi.types.exceptions.InterruptLongJobException;

import lombok.Data;

/**
 * State shared by the parts of one long running job.
 */
@Data
public abstract class Context {

	private Boolean interrupted = false;

	/**
	 * Throws once this context, or the thread running it, is interrupted.
	 */
	public void handleInterruption() throws InterruptLongJobException {
		// The thread's interrupt status is copied into the flag, so getInterrupted stays true
		// after the throw is caught.
		if (Thread.currentThread().isInterrupted()) {
			interrupted = true;
		}
		if (interrupted) {
			throw new InterruptLongJobException("Job interrupted");
		}
	}
}
