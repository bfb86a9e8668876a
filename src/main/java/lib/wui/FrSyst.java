package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import lib.common.R;

/**
 * The Systematik groups: the list beside the form that creates and edits them. Opened for a
 * text field, "Apply" puts the SystemId of the chosen group into the field.
 */
public final class FrSyst extends MustFrameWithStatusLabel
		implements AbstractDataListInlay.Owner, DataPropertyAdministrationInlay.Owner
{
	private SystematikSearchListInlay listInlay;
	private SystematikPropertyInlay propertyInlay;
	private MustButton buttonChoose;
	private JTextField target;

	public static FrSyst getOrCreateMainInstance()
	{
		return (FrSyst) getOrCreateMainInstance(FrSyst.class);
	}

	public FrSyst()
	{
		setTitle(R.getString("Systematikgruppen"));
		propertyInlay = new SystematikPropertyInlay(this);
		listInlay = new SystematikSearchListInlay(this);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listInlay, propertyInlay);
		splitPane.setResizeWeight(0.5);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		buttonChoose = new MustButton(getTranslation("TEXT_TAKE_OVER_BUTTON"));
		buttonChoose.setVisible(false);
		buttonChoose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choose();
			}
		});
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(buttonChoose);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		propertyInlay.loadValues((Identifier) null);
		if (!isLaidOut())
			setSize(750, 450);
	}

	/** Shows the groups; the one chosen with "Apply" goes into the field. */
	public void open(JTextField field)
	{
		target = field;
		buttonChoose.setVisible(field != null);
		setVisible(true);
		toFront();
	}

	private void choose()
	{
		Identifier id = listInlay.getSelectedIdentifier();
		if (id == null || target == null)
			return;
		target.setText(id.getStringIdentifier().trim());
		target.requestFocus();
		closeInstance();
	}

	public MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
	{
		return propertyInlay;
	}

	/** After saving or dropping a group the list shows the current state and the form is empty. */
	public void detailClosed()
	{
		listInlay.refreshList();
		propertyInlay.loadValues((Identifier) null);
	}

	public void recover(MustContainer container)
	{
	}

	public void closeInstance()
	{
		listInlay.destroy();
		propertyInlay.destroy();
		super.closeInstance();
	}
}
