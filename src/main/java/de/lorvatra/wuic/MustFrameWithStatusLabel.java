package de.lorvatra.wuic;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base of the framework frames: a status line below the content pane, framework translations,
 * a layout stored per class and one main instance per subclass.
 */
public class MustFrameWithStatusLabel extends JFrame
{
	private static final Hashtable<Class<?>, MustFrameWithStatusLabel> mainInstances =
			new Hashtable<Class<?>, MustFrameWithStatusLabel>();

	protected MustStatusLabel statusLabel = new MustStatusLabel();

	/** What getContentPane() hands out; the status line sits below it. */
	private JPanel contentPanel = new JPanel(new BorderLayout());

	private boolean laidOut;

	public MustFrameWithStatusLabel()
	{
		JPanel outer = new JPanel(new BorderLayout());
		outer.add(contentPanel, BorderLayout.CENTER);
		outer.add(statusLabel, BorderLayout.SOUTH);
		setContentPane(outer);
		Rectangle r = WinContr.readLayout(getClass());
		if (r != null)
		{
			setBounds(r);
			laidOut = true;
		}
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if (getDefaultCloseOperation() != DO_NOTHING_ON_CLOSE)
				{
					closeInstance();
				}
			}
		});
	}

	/** The main instance of the class, created (with a (Frame) or no-arg constructor) if there is none. */
	protected static MustFrameWithStatusLabel getOrCreateMainInstance(Class<?> c)
	{
		return getOrCreateMainInstance(c, null);
	}

	protected static MustFrameWithStatusLabel getOrCreateMainInstance(Class<?> c, Frame owner)
	{
		synchronized (mainInstances)
		{
			MustFrameWithStatusLabel f = mainInstances.get(c);
			if (f == null)
			{
				try
				{
					// without an owner the no-arg constructor comes first, with one the (Frame) constructor
					Constructor<?> con = null;
					for (Class<?>[] types : owner == null ? new Class<?>[][] { {}, { Frame.class } } : new Class<?>[][] { { Frame.class }, {} })
						try
						{
							con = c.getDeclaredConstructor(types);
							break;
						}
						catch (NoSuchMethodException e)
						{
						}
					if (con == null)
						throw new NoSuchMethodException(c.getName());
					con.setAccessible(true);
					f = (MustFrameWithStatusLabel) (con.getParameterCount() == 0 ? con.newInstance() : con.newInstance(owner));
				}
				catch (InvocationTargetException e)
				{
					Throwable t = e.getCause();
					throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
				}
				catch (ReflectiveOperationException e)
				{
					throw new RuntimeException(e);
				}
				mainInstances.put(c, f);
			}
			return f;
		}
	}

	public Container getContentPane()
	{
		// null only while JFrame's own constructor runs
		return contentPanel != null ? contentPanel : super.getContentPane();
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			WinContr.getInstance().register(this);
		}
		super.setVisible(b);
	}

	/** Stores the layout, disposes the frame and forgets it (also as main instance). */
	public void closeInstance()
	{
		WinContr.saveLayout(this);
		WinContr.getInstance().unregister(this);
		synchronized (mainInstances)
		{
			if (mainInstances.get(getClass()) == this)
			{
				mainInstances.remove(getClass());
			}
		}
		setVisible(false);
		dispose();
	}

	protected String getTranslation(String key)
	{
		return WuicGlobal.getInstance().getResourceString(key);
	}

	/** true if a stored size and position was applied. */
	protected boolean isLaidOut()
	{
		return laidOut;
	}

	protected void packIfNotLaidOut()
	{
		if (!laidOut)
		{
			pack();
		}
	}
}
