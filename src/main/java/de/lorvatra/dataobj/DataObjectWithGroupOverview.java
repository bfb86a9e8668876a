package de.lorvatra.dataobj;

import java.sql.Connection;
import java.util.Objects;

/**
 * Cumulates per group while the rows are read: a group is a run of rows with the same value in the
 * first ORDER BY column (without ORDER BY all rows are one group). nextRow() calls cumulationReset()
 * when a group begins and additionalCumulation() for every row.
 */
public abstract class DataObjectWithGroupOverview extends DataObject
{
	private String groupColumn;
	private boolean groupStarted;
	private Object groupValue;

	public DataObjectWithGroupOverview(DataObjectConstructionDetails details)
	{
		super(details);
	}

	public DataObjectWithGroupOverview(Connection connection)
	{
		super(connection);
	}

	@Override
	public boolean select(String fields, String where, String order)
	{
		groupColumn = null;
		if (order != null && order.trim().length() > 0)
		{
			String first = order.split(",")[0].trim().split("\\s+")[0];
			groupColumn = first.substring(first.lastIndexOf('.') + 1);
		}
		groupStarted = false;
		return super.select(fields, where, order);
	}

	@Override
	public void openQuery(String sql)
	{
		groupColumn = null;
		groupStarted = false;
		super.openQuery(sql);
	}

	@Override
	public boolean nextRow()
	{
		if (!super.nextRow())
			return false;
		Object value = groupColumn == null ? null : getObject(groupColumn);
		if (!groupStarted || !Objects.equals(value, groupValue))
		{
			groupStarted = true;
			groupValue = value;
			cumulationReset();
		}
		additionalCumulation();
		return true;
	}

	protected abstract void additionalCumulation();

	protected abstract void cumulationReset();
}
