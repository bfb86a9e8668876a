package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.middle.GlobalStd;

import java.awt.Component;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.sql.Connection;

import javax.swing.ImageIcon;

/** UI side of the application global: images, layout storage, screen geometry and start/stop hooks. */
public class GlobalInWuicStd extends GlobalStd
{
	/** Folder of the stored window and table layouts; null switches storing off. */
	public static String layoutStorageDir;

	public GlobalInWuicStd()
	{
	}

	/** Hook: creates the application's global objects at start-up. */
	public void createGlobalDataObjects()
	{
	}

	/** Hook: releases the application's global objects at shutdown. */
	public void destroyGlobalDataObjects()
	{
	}

	/** Hook: closes the application's own dialogs (e.g. on a change of user). */
	public void closeDialogs()
	{
	}

	/** Screen location of a shown component. */
	public Point getAbsoluteLocationOf(Component c)
	{
		return c.getLocationOnScreen();
	}

	/**
	 * The icon /lib/images/name from the class path, or a blank 16x16 placeholder if there is none;
	 * the placeholder's load status is ERRORED, so callers can fall back to text.
	 */
	public ImageIcon getImageIcon(String name)
	{
		URL url = getImageUrl(name);
		if (url == null)
		{
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name)
			{
				public int getImageLoadStatus()
				{
					return MediaTracker.ERRORED;
				}
			};
		}
		return new ImageIcon(url, name);
	}

	/** The source that window icons are taken from. */
	public GlobalInWuicStd getImageResource()
	{
		return this;
	}

	/** The global object created last; the framework lists take their connection from it. */
	private static GlobalInWuicStd current;

	{
		current = this;
	}

	/** Connection of the application's global object if it supplies one (it is a DataObjectConstructionDetails). */
	static Connection getSessionConnection()
	{
		return current instanceof DataObjectConstructionDetails ? ((DataObjectConstructionDetails) current).getConnection() : null;
	}

	static URL getImageUrl(String name)
	{
		return name == null ? null : GlobalInWuicStd.class.getResource("/lib/images/" + name);
	}
}
