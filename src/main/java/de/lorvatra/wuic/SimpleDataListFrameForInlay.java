/*
 * Frame that owns a single list inlay, builds it in the constructor through createInlay(), creates
 * the property frame only when a detail inlay is first asked for, refreshes the list whenever a
 * detail closes, and destroys the inlay on close.
 */
package de.lorvatra.wuic;

import java.awt.BorderLayout;
import java.awt.Frame;

/** Frame hosting a simple list inlay; it is the inlay's owner and knows the property frame. */
public abstract class SimpleDataListFrameForInlay extends MustFrameWithStatusLabel implements AbstractDataListInlay.Owner
{
	private SimpleDataListInlay inlay;
	private DataPropertyAdministration propertyAdministration;

	public SimpleDataListFrameForInlay(Frame ownerFrame)
	{
		inlay = createInlay();
		getContentPane().add(inlay, BorderLayout.CENTER);
		// The default size of 400 by 500 applies only when isLaidOut() reports false.
		if (!isLaidOut())
			setSize(400, 500);
	}

	protected abstract SimpleDataListInlay createInlay();

	/** The property frame New and Properties open. */
	protected abstract DataPropertyAdministration createPropertyAdministration();

	protected void setIconImages(String[] imageNames, GlobalInWuicStd imageSource)
	{
		ColumnDataListFrameForInlay.setIconImages(this, imageNames, imageSource);
	}

	public MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
	{
		// A null result from createPropertyAdministration() is not remembered, so the next call
		// tries again and returns null meanwhile.
		if (propertyAdministration == null)
			propertyAdministration = createPropertyAdministration();
		return propertyAdministration == null ? null : propertyAdministration.getInlay();
	}

	public void detailClosed()
	{
		inlay.refreshList();
	}

	public void recover(MustContainer container)
	{
	}

	public void closeInstance()
	{
		// The inlay is destroyed before the frame closes.
		inlay.destroy();
		super.closeInstance();
	}
}
