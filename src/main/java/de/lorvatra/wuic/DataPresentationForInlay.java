/*
 * Hosts an inlay obtained from a factory rather than from a subclass. present forwards the key to
 * the inlay, and closing destroys the inlay before the frame closes.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;

/** Frame showing a presentation inlay made by a creator. */
public class DataPresentationForInlay extends MustFrameWithStatusLabel
{
	private DataPresentationInlay inlay;

	@SuppressWarnings("rawtypes")
	public DataPresentationForInlay(DataPresentationInlay.Creator creator)
	{
		inlay = creator.create();
		getContentPane().add(inlay, BorderLayout.CENTER);
		if (!isLaidOut())
			setSize(450, 500);
	}

	public void present(Identifier identifier)
	{
		inlay.present(identifier);
	}

	public void closeInstance()
	{
		inlay.destroy();
		super.closeInstance();
	}
}
