package de.lorvatra.middle;

import de.lorvatra.io.Logger;

/**
 * A thread for database work apart from the user interface: it runs its Runnable (or an
 * overridden run()) and logs what the work throws instead of losing it.
 */
public class ThreadPrivConn extends Thread
{
	private Runnable work;

	public ThreadPrivConn()
	{
	}

	public ThreadPrivConn(Runnable work)
	{
		this.work = work;
	}

	public void run()
	{
		if(work != null)
		{
			try
			{
				work.run();
			}
			catch(RuntimeException e)
			{
				Logger.getInstance().error(work.getClass(), e);
			}
		}
	}
}
