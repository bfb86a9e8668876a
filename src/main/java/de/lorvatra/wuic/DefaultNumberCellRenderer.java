/*
 * Table cell renderer that only right-aligns its values and keeps the default text.
 */
package de.lorvatra.wuic;

import javax.swing.table.DefaultTableCellRenderer;

/** Right-aligned number cells. */
public class DefaultNumberCellRenderer extends DefaultTableCellRenderer
{
	public DefaultNumberCellRenderer()
	{
		setHorizontalAlignment(RIGHT);
	}
}
