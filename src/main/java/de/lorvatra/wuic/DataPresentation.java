/*
 * Hosts the inlay made by the subclass's factory method and acts as its owner. The inlay's OK
 * leads to detailClosed, which closes the frame, and closing destroys the inlay, freeing its data,
 * before the frame itself closes.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;

/** Frame presenting one record read-only through the presentation inlay it creates. */
public abstract class DataPresentation extends MustFrameWithStatusLabel implements DataPresentationInlay.Owner
{
	private DataPresentationInlay inlay;

	public DataPresentation()
	{
		// The factory runs during this constructor, before the subclass's field initialisers, so
		// it cannot rely on those fields.
		inlay = createDataPresentationInlay();
		getContentPane().add(inlay, BorderLayout.CENTER);
		if (!isLaidOut())
			setSize(450, 500);
	}

	protected abstract DataPresentationInlay createDataPresentationInlay();

	public void present(Identifier identifier)
	{
		inlay.present(identifier);
	}

	public MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	public void detailClosed()
	{
		closeInstance();
	}

	public void recover(PresentationInlay presentationInlay)
	{
	}

	public void closeInstance()
	{
		inlay.destroy();
		super.closeInstance();
	}
}
