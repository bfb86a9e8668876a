package de.lorvatra.middle;

/**
 * The user-facing side of a batch thread: shows its status, offers cancelling and learns when
 * the task is done.
 */
public interface ThreadController
{
	void setStatusInformation(String status);

	void setCancelButtonEnabled(boolean enabled);

	/** Polled by the thread through isToRun(): true asks it to stop. */
	boolean isToCancel();

	void taskIsDone();
}
