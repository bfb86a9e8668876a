/*
 * Hosts a ColumnDataListInlay that the subclass creates, and acts as its owner. The inlay asks
 * this frame for the frame itself, the print and presentation classes, and the property
 * administration inlay. The property frame is created on first request through
 * createPropertyAdministration unless one was set before. Closing the frame closes the inlay
 * first.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.print.DataPropertyPrint;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JFrame;

/** Frame hosting a column list inlay; it is the inlay's owner and knows the property frame. */
public abstract class ColumnDataListFrameForInlay extends MustFrameWithStatusLabel implements AbstractDataListInlay.Owner
{
	protected int listRefreshState;
	private ColumnDataListInlay inlay;
	private DataPropertyAdministration propertyAdministration;

	public ColumnDataListFrameForInlay(Frame ownerFrame)
	{
		// createInlay runs inside this constructor, before the subclass's own field initializers,
		// so an override must not rely on those fields.
		inlay = createInlay();
		getContentPane().add(inlay, BorderLayout.CENTER);
		if (!isLaidOut())
			pack();
	}

	protected abstract ColumnDataListInlay createInlay();

	/** The property frame New and Properties open; null for none. */
	protected DataPropertyAdministration createPropertyAdministration()
	{
		return null;
	}

	protected Class<? extends DataPropertyPrint> getPrintClass()
	{
		return null;
	}

	protected Class<? extends DataPresentation> getPresentationClass()
	{
		return null;
	}

	protected AbstractDataListInlay getInlay()
	{
		return inlay;
	}

	protected DataObject getListDataObject()
	{
		return inlay.getListDataObject();
	}

	protected void setAssociatedPropertyAdministration(DataPropertyAdministration propertyAdministration)
	{
		this.propertyAdministration = propertyAdministration;
	}

	/** Window icons from the images of the source (large first). */
	protected void setIconImages(String[] imageNames, GlobalInWuicStd imageSource)
	{
		setIconImages(this, imageNames, imageSource);
	}

	static void setIconImages(JFrame frame, String[] imageNames, GlobalInWuicStd imageSource)
	{
		Vector<Image> images = new Vector<Image>();
		// Each named image is loaded through getImageIcon in the given order, and that order is
		// handed to setIconImages.
		for (String name : imageNames)
			images.add(imageSource.getImageIcon(name).getImage());
		frame.setIconImages(images);
	}

	public MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
	{
		// A null result is not remembered, so createPropertyAdministration is asked again on each
		// later call.
		if (propertyAdministration == null)
			propertyAdministration = createPropertyAdministration();
		return propertyAdministration == null ? null : propertyAdministration.getInlay();
	}

	public void detailClosed()
	{
	}

	public void recover(MustContainer container)
	{
	}

	public void closeInstance()
	{
		inlay.closeInstance();
		super.closeInstance();
	}
}
