package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens each filled document in the desktop's word processor for the user to edit and print;
 * without one the document is only written and logged.
 */
public class InteractiveWordProcessing extends AbstractWordProcessing
{
	protected void present(File document) throws IOException
	{
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
		{
			Desktop.getDesktop().open(document);
		}
		else
		{
			Logger.getInstance().info(getClass(), "no desktop program, not opened: " + document);
		}
	}
}
