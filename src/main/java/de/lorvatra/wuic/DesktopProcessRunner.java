package de.lorvatra.wuic;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ThreadDoneListener;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Runs a job that writes a file (e.g. an export) in a batch thread, then opens the file with the
 * program the desktop associates with it; without desktop support the file name is logged. The
 * listener hears the end of the run (ThreadDoneEvent).
 */
public class DesktopProcessRunner extends InterruptibleBatchThread
{
	private Callable<File> job;

	/** Starts at once; job.call() does the work and returns the file to open (null: none). */
	public DesktopProcessRunner(Callable<File> job, ThreadDoneListener listener)
	{
		this.job = job;
		setName("Export");
		addThreadDoneListener(listener);
		start();
	}

	protected void runCore() throws Exception
	{
		File file = job.call();
		if (file == null || !isToRun())
			return;
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			try
			{
				Desktop.getDesktop().open(file);
			}
			catch (IOException e)
			{
				// the file is written; a desktop that cannot open it only costs the viewing
				Logger.getInstance().error(getClass(), e);
			}
		else
			Logger.getInstance().info(getClass(), "no desktop to open " + file.getPath());
	}
}
