package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class Browser
{
	/**
	 * Shows the URL in the desktop's web browser; without one the call is only logged. A "file:"
	 * URL may carry a plain file path ("file://" + path).
	 */
	public static void visitURL(String url)
	{
		try
		{
			URI uri;
			if(url.startsWith("file:"))
			{
				String path = url.substring("file:".length()).replaceFirst("^/+", "/");
				if(path.matches("/[A-Za-z]:.*"))
				{
					path = path.substring(1);
				}
				uri = new File(path).toURI();
			}
			else
			{
				uri = new URI(url);
			}
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Logger.getInstance().info(Browser.class, "browse " + uri);
				Desktop.getDesktop().browse(uri);
			}
			else
			{
				Logger.getInstance().info(Browser.class, "no browser available, not shown: " + uri);
			}
		}
		catch(Exception e)
		{
			Logger.getInstance().error(Browser.class, e);
		}
	}
}
