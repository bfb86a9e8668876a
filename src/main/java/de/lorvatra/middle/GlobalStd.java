package de.lorvatra.middle;

/**
 * Base of the application globals. Holds the flag that the application is shutting down.
 */
public class GlobalStd
{
	private static volatile boolean shutdownRequested = false;

	public static boolean isShutdownRequested()
	{
		return shutdownRequested;
	}

	public static void setShutdownRequested(boolean requested)
	{
		shutdownRequested = requested;
	}
}
