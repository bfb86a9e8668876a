package de.lorvatra.util;

/**
 * Parameterless notification handed to a component that calls it when its event happens.
 */
public interface Callback
{
	void callback();
}
