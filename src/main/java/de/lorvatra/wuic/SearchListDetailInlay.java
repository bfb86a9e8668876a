package de.lorvatra.wuic;

import javax.swing.JSplitPane;

/**
 * Publishable inlay with a list inlay beside its detail (property) inlay; it is the owner of both.
 */
public abstract class SearchListDetailInlay extends PublishableContainer
		implements AbstractDataListInlay.Owner, DataPropertyAdministrationInlay.Owner
{
	private DataPropertyAdministrationInlay propertyInlay;
	private AbstractDataListInlay listInlay;
	private boolean closing;

	public SearchListDetailInlay(PublishableContainer.Owner owner)
	{
		super(owner);
		propertyInlay = createPropertyAdministrationInlay();
		listInlay = createDataListInlay();
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listInlay, propertyInlay);
		splitPane.setResizeWeight(0.4);
		add(splitPane);
	}

	protected abstract AbstractDataListInlay createDataListInlay();

	public abstract DataPropertyAdministrationInlay createPropertyAdministrationInlay();

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
	{
		return propertyInlay;
	}

	/**
	 * The detail was saved or dropped: the list shows the current state, the detail shows the
	 * stored record (or is empty).
	 */
	public void detailClosed()
	{
		if (listInlay != null && !closing)
		{
			closing = true;
			listInlay.refreshList();
			if (propertyInlay.mainDataObject.getMode() != 0)
				propertyInlay.loadValuesAfterId();
			else
				propertyInlay.newInput();
			closing = false;
		}
	}

	public void recover(MustContainer container)
	{
	}

	public void destroy()
	{
		listInlay.destroy();
		propertyInlay.destroy();
		super.destroy();
	}
}
