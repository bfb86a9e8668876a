/*
 * Presents a record read-only. present(Identifier) loads the main data object, or starts an empty
 * row when the key is null or loading fails. It then swaps in a new attribute list and lets the
 * subclass's present() fill it through append. The owner supplies the frame and receives
 * detailClosed when OK is pressed; the OK bar shows only when okButtonToDisplay returns true.
 * destroy frees the main data object.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Read-only presentation of one record as label/value rows: present(id) loads the main data object
 * and has present() fill a fresh attribute list.
 */
public abstract class DataPresentationInlay extends PresentationInlay
{
	/** Host of a presentation inlay. */
	public interface Owner
	{
		void detailClosed();

		MustFrameWithStatusLabel getFrame();

		void recover(PresentationInlay inlay);
	}

	/** Factory of a presentation inlay. */
	public interface Creator<T extends DataPresentationInlay>
	{
		T create();
	}

	private Owner owner;
	private DataObject mainDataObject;
	protected AttributeList currentAttributeList = new AttributeList();
	/**
	 * present(Identifier) replaces this pane's viewport view with each new list, so rows of an
	 * earlier record do not remain.
	 */
	private JScrollPane scrollPane = new JScrollPane(currentAttributeList);
	private JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public DataPresentationInlay(Owner owner)
	{
		this.owner = owner;
		MustButton buttonOk = new MustButton(UIManager.getString("OptionPane.okButtonText"));
		buttonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (DataPresentationInlay.this.owner != null)
					DataPresentationInlay.this.owner.detailClosed();
			}
		});
		panelButtons.add(buttonOk);
		panelButtons.setVisible(false);
		add(scrollPane, BorderLayout.CENTER);
		add(panelButtons, BorderLayout.SOUTH);
		// This runs from the superclass constructor, before subclass field initialisers, so
		// overrides must not depend on their own fields.
		initCalledByDataPresentationInlay();
	}

	protected void initCalledByDataPresentationInlay()
	{
	}

	/** Fills currentAttributeList from the loaded record. */
	public abstract void present();

	protected boolean okButtonToDisplay()
	{
		return false;
	}

	public MustFrameWithStatusLabel getFrame()
	{
		MustFrameWithStatusLabel f = owner == null ? null : owner.getFrame();
		return f != null ? f : super.getFrame();
	}

	public void setMainDataObject(DataObject dataObject)
	{
		mainDataObject = dataObject;
	}

	/** Loads the record and shows it. */
	public void present(Identifier identifier)
	{
		// setMainDataObject must have been called first, since mainDataObject is dereferenced
		// here.
		if (identifier == null || !mainDataObject.load(identifier))
			mainDataObject.newRow();
		currentAttributeList = new AttributeList();
		scrollPane.setViewportView(currentAttributeList);
		present();
		panelButtons.setVisible(okButtonToDisplay());
		revalidate();
		repaint();
	}

	/** A row of label and value. */
	protected void append(String label, String value)
	{
		currentAttributeList.append(label + ":", value);
	}

	public void destroy()
	{
		if (mainDataObject != null)
			mainDataObject.free();
		super.destroy();
	}
}
