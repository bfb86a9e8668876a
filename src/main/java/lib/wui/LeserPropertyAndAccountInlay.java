/*
 * Extends the reader form so an account panel can sit beneath it. synchAccount swaps the content
 * pane between the plain tabbed pane with its buttons and a vertical split pane: the form is on
 * top and an AccountInlay is below. The account inlay exists only while it is shown, and its
 * presence decides whether loadValues and free also reach the account side.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import lib.common.Global;

public class LeserPropertyAndAccountInlay extends LeserPropertyInlay
{
	private AccountInlay accountInlay;
	private JSplitPane splitPane;

	public LeserPropertyAndAccountInlay(LeserPropertyInlay.Owner owner)
	{
		super(owner);
	}

	public void synchAccount(boolean show, Identifier identifier)
	{
		if (show)
		{
			if (this.accountInlay == null)
			{
				// The owner handed to the account inlay only forwards getFrame to this form; its
				// other callbacks do nothing and it offers no property inlay.
				this.accountInlay = new AccountInlay(new AbstractDataListInlay.Owner()
				{
					public MustFrameWithStatusLabel getFrame()
					{
						return LeserPropertyAndAccountInlay.this.getFrame();
					}

					public void detailClosed()
					{
					}

					public void recover(MustContainer container)
					{
					}

					public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
					{
						return null;
					}
				});

				// The tabbed pane and buttons leave the content pane and are placed together in a
				// new panel for the top half of the split.
				this.getContentPane().remove(this.mustTabbedPane);
				
				this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(this.mustTabbedPane, BorderLayout.CENTER);
				panel.add(this.panelButtons, BorderLayout.SOUTH);
				
				this.splitPane.setTopComponent(panel);
				this.splitPane.setBottomComponent(this.accountInlay);
				this.getContentPane().add(this.splitPane);
				
				// The reader is loaded into the shared currentReader with the given identifier
				// here, and again on each loadValues while the account panel is shown.
				Global.getInstance().currentReader.load(identifier);

				this.revalidate();
				
				// A proportional divider location has effect only once the split pane is laid out,
				// so the 70 % split is set after pending events have run.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						LeserPropertyAndAccountInlay.this.splitPane.setDividerLocation(.7);
					}
				});
			}
		}
		else if (this.accountInlay != null)
		{
			this.getContentPane().remove(this.splitPane);
			this.getContentPane().add(this.mustTabbedPane, BorderLayout.CENTER);
			this.getContentPane().add(this.panelButtons, BorderLayout.SOUTH);

			this.accountInlay.free();
			this.accountInlay = null;
			
			this.panelButtons.repaint();
			
			this.revalidate();
		}
	}

	public void loadValues(Identifier identifier)
	{
		super.loadValues(identifier);

		if (this.accountInlay != null)
			Global.getInstance().currentReader.load(identifier);
	}

	protected void free()
	{
		if (this.accountInlay != null) this.accountInlay.free();
		super.free();
	}
}
