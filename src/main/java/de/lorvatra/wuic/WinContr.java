package de.lorvatra.wuic;

import de.lorvatra.io.Logger;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps track of the open framework windows and stores their size and position: one small
 * properties file per window class in GlobalInWuicStd.layoutStorageDir.
 */
public class WinContr
{
	private static final WinContr instance = new WinContr();

	private final Vector<Window> windows = new Vector<Window>();

	public static WinContr getInstance()
	{
		return instance;
	}

	/** Closes the dialog (storing its layout) and forgets it. */
	public void close(MustDialog dialog)
	{
		dialog.closeInstance();
	}

	/** Closes every open framework window except the main menu window. */
	public void reset()
	{
		for (Window w : new Vector<Window>(windows))
		{
			if (w instanceof MenuFrame)
			{
				continue;
			}
			if (w instanceof MustDialog)
			{
				((MustDialog) w).closeInstance();
			}
			else if (w instanceof MustFrameWithStatusLabel)
			{
				((MustFrameWithStatusLabel) w).closeInstance();
			}
		}
	}

	void register(Window w)
	{
		if (!windows.contains(w))
		{
			windows.add(w);
		}
	}

	void unregister(Window w)
	{
		windows.remove(w);
	}

	private static File getLayoutFile(Class<?> windowClass)
	{
		String dir = GlobalInWuicStd.layoutStorageDir;
		return dir == null ? null : new File(dir, windowClass.getName() + ".properties");
	}

	/** The stored bounds of windows of this class, or null if none are stored. */
	static Rectangle readLayout(Class<?> windowClass)
	{
		File f = getLayoutFile(windowClass);
		if (f == null || !f.isFile())
		{
			return null;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f))
		{
			p.load(in);
			Rectangle r = new Rectangle(Integer.parseInt(p.getProperty("x")), Integer.parseInt(p.getProperty("y")),
					Integer.parseInt(p.getProperty("width")), Integer.parseInt(p.getProperty("height")));
			return r.width > 0 && r.height > 0 ? r : null;
		}
		catch (IOException | RuntimeException e)
		{
			Logger.getInstance().error(WinContr.class, e);
			return null;
		}
	}

	/** Stores the bounds of a window that has been laid out on the screen. */
	static void saveLayout(Window w)
	{
		File f = getLayoutFile(w.getClass());
		if (f == null || !w.isDisplayable() || w.getWidth() <= 0 || w.getHeight() <= 0)
		{
			return;
		}
		Rectangle r = w.getBounds();
		Properties p = new Properties();
		p.setProperty("x", String.valueOf(r.x));
		p.setProperty("y", String.valueOf(r.y));
		p.setProperty("width", String.valueOf(r.width));
		p.setProperty("height", String.valueOf(r.height));
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, null);
		}
		catch (IOException e)
		{
			Logger.getInstance().error(WinContr.class, e);
		}
	}
}
