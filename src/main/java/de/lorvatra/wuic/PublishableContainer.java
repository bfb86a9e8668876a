package de.lorvatra.wuic;

/**
 * Inlay that its owner (the main window) publishes as a tab: reactivate when shown, deactivate
 * when hidden, destroy when closed.
 */
public abstract class PublishableContainer extends MustContainer
{
	/** Host of publishable inlays (MenuFrame). */
	public interface Owner
	{
	}

	private Owner inlayOwner;

	public PublishableContainer(Owner owner)
	{
		inlayOwner = owner;
	}

	public MustFrameWithStatusLabel getFrame()
	{
		if (inlayOwner instanceof MustFrameWithStatusLabel)
			return (MustFrameWithStatusLabel) inlayOwner;
		return super.getFrame();
	}

	/** Title of the tab. */
	public String getTitle()
	{
		return super.getTitle();
	}

	/** Image name of the tab icon, null for none. */
	public String getDifferingIconName()
	{
		return null;
	}

	/** Called when the inlay is shown; false refuses. */
	protected boolean reactivate(int mode)
	{
		return true;
	}

	/** Called when the inlay is hidden; false refuses. */
	protected boolean deactivate()
	{
		return true;
	}

	/** Called before the inlay is closed; false keeps it open. */
	protected boolean isClosingAllowed(int reason)
	{
		return true;
	}

	/** Input from a barcode or RFID reader routed to the shown inlay; true if it was used. */
	public boolean bookFromAsynchronousInput(String input)
	{
		return false;
	}
}
