package de.lorvatra.wuic;

import de.lorvatra.io.Logger;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JSplitPane;

/**
 * Split pane over groups of components: the groups lie one above the other, the components of a
 * group side by side. The divider positions are stored by saveProperties() in
 * GlobalInWuicStd.layoutStorageDir (MustSplitpane.properties, keyed by the classes of the
 * components) and restored when the same arrangement is built again.
 */
public class MustSplitpane extends JSplitPane
{
	private Vector<JSplitPane> panes = new Vector<JSplitPane>();
	private String key;

	public MustSplitpane(Vector<Component[]> groups)
	{
		super(VERTICAL_SPLIT);
		StringBuilder k = new StringBuilder();
		Component[] rows = new Component[groups.size()];
		for (int g = 0; g < rows.length; g++)
		{
			Component[] group = groups.get(g);
			for (Component c : group)
			{
				k.append(c.getClass().getSimpleName()).append(',');
			}
			k.append(';');
			rows[g] = chain(group, HORIZONTAL_SPLIT, null);
		}
		key = k.toString();
		chain(rows, VERTICAL_SPLIT, this);
		restore();
	}

	public MustSplitpane(Component first, Component second)
	{
		super(VERTICAL_SPLIT, first, second);
		key = first.getClass().getSimpleName() + ";" + second.getClass().getSimpleName() + ";";
		panes.add(this);
		setResizeWeight(0.5);
		restore();
	}

	/** Nests split panes so that the components lie in order; target (if given) is the outermost. */
	private Component chain(Component[] components, int orientation, JSplitPane target)
	{
		if (components.length == 1 && target == null)
		{
			return components[0];
		}
		Component rest = components[components.length - 1];
		for (int i = components.length - 2; i >= 0; i--)
		{
			JSplitPane p = i == 0 && target != null ? target : new JSplitPane(orientation);
			p.setLeftComponent(components[i]);
			p.setRightComponent(rest);
			p.setResizeWeight(1.0 / (components.length - i));
			p.setContinuousLayout(true);
			panes.add(0, p);
			rest = p;
		}
		if (components.length == 1)
		{
			target.setLeftComponent(components[0]);
		}
		return rest;
	}

	private static File getFile()
	{
		String dir = GlobalInWuicStd.layoutStorageDir;
		return dir == null ? null : new File(dir, "MustSplitpane.properties");
	}

	private Properties load()
	{
		Properties p = new Properties();
		File f = getFile();
		if (f != null && f.isFile())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (IOException e)
			{
				Logger.getInstance().error(getClass(), e);
			}
		}
		return p;
	}

	private void restore()
	{
		String v = load().getProperty(key);
		if (v == null)
		{
			return;
		}
		String[] locations = v.split(",");
		for (int i = 0; i < locations.length && i < panes.size(); i++)
		{
			try
			{
				panes.get(i).setDividerLocation(Integer.parseInt(locations[i]));
			}
			catch (NumberFormatException e)
			{
				return;
			}
		}
	}

	/** Stores the current divider positions. */
	public void saveProperties()
	{
		File f = getFile();
		if (f == null)
		{
			return;
		}
		StringBuilder v = new StringBuilder();
		for (JSplitPane p : panes)
		{
			v.append(v.length() > 0 ? "," : "").append(p.getDividerLocation());
		}
		Properties p = load();
		p.setProperty(key, v.toString());
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, null);
		}
		catch (IOException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}
}
