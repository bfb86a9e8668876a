package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.awt.EventQueue;
import java.util.Vector;

/**
 * A background job the user can stop. While run() works (runCore) the thread is in the static
 * list of running threads; afterwards the ThreadDoneListeners get a ThreadDoneEvent on the event
 * dispatch thread. Status texts go to the ThreadController, whose cancel request ends isToRun()
 * like terminate() does.
 */
public abstract class InterruptibleBatchThread extends Thread
{
	private static final Vector<InterruptibleBatchThread> threads = new Vector<InterruptibleBatchThread>();

	private volatile boolean toRun = true;
	private volatile ThreadController threadController;
	private Vector<ThreadDoneListener> listeners = new Vector<ThreadDoneListener>();
	private volatile String eventErrorMessage;

	/** A copy of the list of running threads. */
	public static Vector<InterruptibleBatchThread> getThreads()
	{
		return new Vector<InterruptibleBatchThread>(threads);
	}

	public static boolean areAnyThreadsRunning()
	{
		return !threads.isEmpty();
	}

	/** The work; it should end soon once isToRun() is false. */
	protected abstract void runCore() throws Exception;

	public void run()
	{
		if(!threads.contains(this))
		{
			threads.add(this);
		}
		eventErrorMessage = null;
		ThreadController controller = threadController;
		if(controller != null)
		{
			controller.setCancelButtonEnabled(true);
		}
		try
		{
			runCore();
		}
		catch(Exception e)
		{
			Logger.getInstance().error(getClass(), e);
			if(eventErrorMessage == null)
			{
				eventErrorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			}
		}
		finally
		{
			threads.remove(this);
		}
		final ThreadDoneEvent event = new ThreadDoneEvent(this, eventErrorMessage != null ? 9 : isToRun() ? 0 : 1, eventErrorMessage);
		controller = threadController;
		if(controller != null)
		{
			controller.setCancelButtonEnabled(false);
			controller.taskIsDone();
		}
		for(final ThreadDoneListener listener : new Vector<ThreadDoneListener>(listeners))
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					listener.threadDone(event);
				}
			});
		}
	}

	/** false once terminate() was called or the controller asks to cancel. */
	public boolean isToRun()
	{
		ThreadController controller = threadController;
		return toRun && (controller == null || !controller.isToCancel());
	}

	/** Asks the thread to end; it stops at its next isToRun() check. */
	public void terminate()
	{
		toRun = false;
	}

	/** true if ending the thread needs the user's word (a cancel button while waiting for it). */
	public boolean requiresUserConfirmationToTerminate()
	{
		return false;
	}

	public void setThreadController(ThreadController threadController)
	{
		this.threadController = threadController;
	}

	public void addThreadDoneListener(ThreadDoneListener listener)
	{
		listeners.add(listener);
	}

	public void setStatusInformation(String status)
	{
		ThreadController controller = threadController;
		if(controller != null)
		{
			controller.setStatusInformation(status);
		}
	}

	/** Marks the run as failed with this message (reported in the ThreadDoneEvent). */
	protected void setEventErrorMessage(String message)
	{
		eventErrorMessage = message;
	}
}
