package com.velritia.sfa.tasks.bo;

/**
 * Callbacks for a task's outcome: success, or the failure that ended it.
 */
public interface TaskCompletionListener {
	public void onPostExecute();
	public void onError(Exception e);
}
