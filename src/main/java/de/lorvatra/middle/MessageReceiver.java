package de.lorvatra.middle;

import java.awt.Cursor;

/**
 * A window that takes the result text of a job it started (windows have setCursor already).
 */
public interface MessageReceiver
{
	void receive(String message);

	void setCursor(Cursor cursor);
}
