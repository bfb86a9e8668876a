package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Mail
{
	/**
	 * Opens a new mail to the address with subject and body in the desktop's mail program;
	 * without one the call is only logged.
	 */
	public static void editMail(String to, String subject, String body)
	{
		try
		{
			URI uri = new URI("mailto:" + encode(to) + "?subject=" + encode(subject) + "&body=" + encode(body));
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL))
			{
				Logger.getInstance().info(Mail.class, "mail " + uri);
				Desktop.getDesktop().mail(uri);
			}
			else
			{
				Logger.getInstance().info(Mail.class, "no mail program available, not opened: " + uri);
			}
		}
		catch(Exception e)
		{
			Logger.getInstance().error(Mail.class, e);
		}
	}

	private static String encode(String s)
	{
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%40", "@");
	}
}
