package de.lorvatra.middle;

import de.lorvatra.io.Logger;

/**
 * A command started from a menu, a button or a job; run() does its work in runIndividualStuff().
 */
public abstract class MustAction
{
	protected abstract void runIndividualStuff();

	public void run()
	{
		Logger.getInstance().debug(getClass(), "run");
		runIndividualStuff();
	}
}
