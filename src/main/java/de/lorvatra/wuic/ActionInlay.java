package de.lorvatra.wuic;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Publishable inlay for a form-style action: a form (panelTop), a bottom panel and buttons that
 * the subclass arranges. Cancel clears the form; the first activation loads it.
 */
public abstract class ActionInlay extends PublishableContainer
{
	protected AttributeList panelTop = new AttributeList();
	protected JPanel panelBottom = new JPanel();
	protected JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected MustButton buttonCancel = new MustButton(UIManager.getString("OptionPane.cancelButtonText"));
	private boolean loaded;

	public ActionInlay(PublishableContainer.Owner owner)
	{
		super(owner);
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});
	}

	/** Resets the form. */
	public abstract void clear();

	/** Fills the form from the current choices. */
	public abstract void load();

	protected boolean reactivate(int mode)
	{
		if (!loaded)
		{
			loaded = true;
			load();
		}
		return super.reactivate(mode);
	}
}
