package de.lorvatra.wuic;

/**
 * Base of the list inlays. The owner hosts the inlay and the detail (property) inlay that New and
 * Properties open.
 */
public abstract class AbstractDataListInlay extends MustContainer
{
	/** Host of a list inlay. */
	public interface Owner
	{
		void detailClosed();

		MustFrameWithStatusLabel getFrame();

		/** The detail inlay to open, may be null. */
		DataPropertyAdministrationInlay getPropertyAdministrationInlay();

		void recover(MustContainer container);
	}

	/** Options of a list inlay. */
	public static class Variant
	{
		protected boolean isPanelTopScrollable()
		{
			return true;
		}
	}

	protected Owner owner;
	protected Variant variant;

	public AbstractDataListInlay(Owner owner)
	{
		this(owner, new Variant());
	}

	public AbstractDataListInlay(Owner owner, Variant variant)
	{
		this.owner = owner;
		this.variant = variant == null ? new Variant() : variant;
	}

	public MustFrameWithStatusLabel getFrame()
	{
		MustFrameWithStatusLabel f = owner == null ? null : owner.getFrame();
		return f != null ? f : super.getFrame();
	}

	public DataPropertyAdministrationInlay getAssociatedPropertyAdministrationInlay()
	{
		return owner == null ? null : owner.getPropertyAdministrationInlay();
	}

	/**
	 * Shows the hosting window of the detail inlay (if it has its own), unless the form refused
	 * (e.g. at a limit), closed itself and has no mode.
	 */
	protected void showDetail(DataPropertyAdministrationInlay detail)
	{
		MustFrameWithStatusLabel f = detail.getFrame();
		if (f != null && f != getFrame() && detail.getAdministrationMode() != DataPropertyAdministrationInlay.MODE_NONE)
		{
			f.setVisible(true);
			f.toFront();
		}
	}

	/** Fills the list anew. */
	public abstract void refreshList();

	protected MustContainer getInstance()
	{
		return this;
	}
}
