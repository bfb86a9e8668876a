package de.lorvatra.wuic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of all inlays: panels that live in a frame or a tab. The inlay is its own content pane;
 * messages go to the status line of the hosting frame.
 */
public abstract class MustContainer extends JPanel
{
	private String title;

	public MustContainer()
	{
		super(new BorderLayout());
	}

	public Container getContentPane()
	{
		return this;
	}

	/** The hosting frame: the window the inlay sits in (subclasses ask their owner). */
	public MustFrameWithStatusLabel getFrame()
	{
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof MustFrameWithStatusLabel ? (MustFrameWithStatusLabel) w : null;
	}

	/** Starts a user action: the last transient message goes. */
	public void generalActionBeginnung()
	{
		resetMessage();
	}

	public void generalActionEnding()
	{
	}

	public void setMessageToKeep(String message)
	{
		MustFrameWithStatusLabel f = getFrame();
		if (f != null)
			f.statusLabel.setRemainStatus(message);
	}

	/** Shows the message and puts the focus on the component it concerns. */
	public void setMessageToKeep(String message, Component focusTarget)
	{
		setMessageToKeep(message);
		if (focusTarget != null)
			focusTarget.requestFocus();
	}

	public void setMessage(String message)
	{
		setMessageToKeep(message);
	}

	protected void resetMessage()
	{
		setMessageToKeep("");
	}

	/** No help files are shipped, so the help context is not used. */
	protected void setHelpContext(String topic)
	{
	}

	/** Shown as the titled border of the inlay. */
	public void setTitle(String title)
	{
		this.title = title;
		setBorder(title == null ? null : BorderFactory.createTitledBorder(title));
		repaint();
	}

	public String getTitle()
	{
		return title;
	}

	protected String getTranslation(String key)
	{
		return WuicGlobal.getInstance().getResourceString(key);
	}

	/** Releases what the inlay holds; subclasses call super. */
	public void destroy()
	{
	}

	public void closeInstance()
	{
		destroy();
	}
}
