package de.lorvatra.wuic;

import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.InterruptibleBatchThread;

/**
 * Batch thread running a given Runnable, with a BatchThreadControllerFrame as its controller:
 * it shows the status, its cancel button turns isToRun() false, and it closes when the run ends.
 * As AliveConfirmer it lets the work poll isToRun().
 */
public class GenericInterruptibleThread extends InterruptibleBatchThread implements AliveConfirmer
{
	private BatchThreadControllerFrame frame;
	private Runnable job;

	public GenericInterruptibleThread(String title)
	{
		setName(title);
		frame = new BatchThreadControllerFrame();
		frame.setTitle(title);
		setThreadController(frame);
	}

	public BatchThreadControllerFrame getThreadControllerFrame()
	{
		return frame;
	}

	public void start(Runnable job)
	{
		this.job = job;
		start();
	}

	protected void runCore() throws Exception
	{
		job.run();
	}
}
