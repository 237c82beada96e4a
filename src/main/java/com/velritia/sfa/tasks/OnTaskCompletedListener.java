package com.velritia.sfa.tasks;

/**
 * Simple callback which notifies the caller when an asynchronous task is finished.
 */
public interface OnTaskCompletedListener
{
	/**
	 * Indicates that this task is complete.
	 */
	public void onFinish(boolean tokenExpired);
}
