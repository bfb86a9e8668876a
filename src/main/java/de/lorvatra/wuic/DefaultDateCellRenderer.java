/*
 * Table cell renderer that centres its text and shows any java.util.Date in the short editable
 * form of DateString, in bold when built with emphasized; other values use the default rendering.
 */
package de.lorvatra.wuic;

import de.lorvatra.util.DateString;

import java.awt.Font;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows date cells in the short date form, optionally in bold. */
public class DefaultDateCellRenderer extends DefaultTableCellRenderer
{
	private boolean emphasized;

	public DefaultDateCellRenderer()
	{
		this(false);
	}

	public DefaultDateCellRenderer(boolean emphasized)
	{
		this.emphasized = emphasized;
		setHorizontalAlignment(CENTER);
	}

	protected void setValue(Object value)
	{
		if (emphasized)
		{
			// Swing resets the renderer to the table's font before each setValue call, so the bold
			// font is derived again on every call.
			setFont(getFont().deriveFont(Font.BOLD));
		}
		if (value instanceof java.util.Date)
		{
			java.util.Date d = (java.util.Date) value;
			// DateString is given a java.sql.Date here, so a plain java.util.Date is rewrapped by
			// its millisecond time and a java.sql.Date is passed on as it is.
			setText(new DateString(d instanceof java.sql.Date ? (java.sql.Date) d : new java.sql.Date(d.getTime()))
					.getEditableDateStringShort());
		}
		else
		{
			super.setValue(value);
		}
	}
}
