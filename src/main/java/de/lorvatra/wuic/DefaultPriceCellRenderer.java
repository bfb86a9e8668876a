/*
 * Right-aligns numbers in table cells and formats them with the locale's number format at exactly
 * two decimals.
 */
package de.lorvatra.wuic;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/** Right-aligned prices with two decimals. */
public class DefaultPriceCellRenderer extends DefaultTableCellRenderer
{
	private NumberFormat format = NumberFormat.getNumberInstance();

	public DefaultPriceCellRenderer()
	{
		setHorizontalAlignment(RIGHT);
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
	}

	protected void setValue(Object value)
	{
		// Numbers go through doubleValue, so 3.5 shows as 3.50; null shows as empty text, and
		// other values show their toString.
		setText(value instanceof Number ? format.format(((Number) value).doubleValue()) : value == null ? "" : value.toString());
	}
}
