package de.lorvatra.middle;

/**
 * Asked by long operations whether to go on; false stops them.
 */
public interface AliveConfirmer
{
	boolean isToRun();
}
