package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable over a RecordSelectTableModel: selection by record identifier, selection listeners,
 * column tool tips and a column layout (order and widths) that can be saved and restored.
 */
public class RecordSelectTable extends JTable
{
	private RecordSelectTableModel recordModel;
	private Vector<AnySelectionListener> selectionListeners = new Vector<AnySelectionListener>();
	private Vector<String> columnToolTips;
	private boolean columnLayoutChanged;

	public RecordSelectTable(RecordSelectTableModel model)
	{
		super(model);
		recordModel = model;
		getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
				{
					fireSelectionChanged();
				}
			}
		});
		getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			public void columnMoved(TableColumnModelEvent e)
			{
				if (e.getFromIndex() != e.getToIndex())
				{
					columnLayoutChanged = true;
				}
			}

			public void columnMarginChanged(ChangeEvent e)
			{
				columnLayoutChanged = true;
			}

			public void columnAdded(TableColumnModelEvent e)
			{
			}

			public void columnRemoved(TableColumnModelEvent e)
			{
			}

			public void columnSelectionChanged(ListSelectionEvent e)
			{
			}
		});
	}

	protected JTableHeader createDefaultTableHeader()
	{
		return new JTableHeader(columnModel)
		{
			public String getToolTipText(MouseEvent e)
			{
				int column = columnAtPoint(e.getPoint());
				if (columnToolTips != null && column >= 0)
				{
					int modelColumn = convertColumnIndexToModel(column);
					if (modelColumn < columnToolTips.size())
					{
						return columnToolTips.get(modelColumn);
					}
				}
				return null;
			}
		};
	}

	/** Tool tips of the column heads, by model column. */
	public void setColumnToolTipText(Vector<String> toolTips)
	{
		columnToolTips = toolTips;
		getTableHeader().setToolTipText("");
	}

	public void addAnySelectionListener(AnySelectionListener l)
	{
		selectionListeners.add(l);
	}

	/** Tells the selection listeners the current selection state. */
	public void fireSelectionChanged()
	{
		AnySelectionChangedEvent e = new AnySelectionChangedEvent(this, getSelectedRowCount() > 0);
		for (AnySelectionListener l : new Vector<AnySelectionListener>(selectionListeners))
		{
			l.selectionChanged(e);
		}
	}

	/** The identifier of the (first) selected row, null if none is selected. */
	public Identifier getSelectedIdentifier()
	{
		int row = getSelectedRow();
		return row < 0 ? null : recordModel.getIdentifier(convertRowIndexToModel(row));
	}

	/** Scrolls the row (view index; beyond the end means the last row) into view. */
	public void ensureIndexIsVisible(int row)
	{
		int last = getRowCount() - 1;
		if (last >= 0)
		{
			scrollRectToVisible(getCellRect(Math.max(0, Math.min(row, last)), 0, true));
		}
	}

	/** true if columns were moved or resized since the last call. */
	public boolean getColumnLayoutChangedAndReset()
	{
		boolean changed = columnLayoutChanged;
		columnLayoutChanged = false;
		return changed;
	}

	/** Writes order and widths of the columns as XML properties. */
	public void saveColumnLayout(FileOutputStream out) throws IOException
	{
		Properties p = new Properties();
		TableColumnModel cm = getColumnModel();
		p.setProperty("count", String.valueOf(cm.getColumnCount()));
		for (int i = 0; i < cm.getColumnCount(); i++)
		{
			TableColumn c = cm.getColumn(i);
			p.setProperty("column." + i + ".model", String.valueOf(c.getModelIndex()));
			p.setProperty("column." + i + ".width", String.valueOf(c.getWidth()));
		}
		p.storeToXML(out, null);
	}

	/** Applies a layout written by saveColumnLayout; one for another set of columns is ignored. */
	public void restoreColumnLayout(FileInputStream in) throws IOException
	{
		Properties p = new Properties();
		p.loadFromXML(in);
		TableColumnModel cm = getColumnModel();
		try
		{
			if (Integer.parseInt(p.getProperty("count")) != cm.getColumnCount())
			{
				return;
			}
			for (int i = 0; i < cm.getColumnCount(); i++)
			{
				int modelIndex = Integer.parseInt(p.getProperty("column." + i + ".model"));
				int width = Integer.parseInt(p.getProperty("column." + i + ".width"));
				for (int j = i; j < cm.getColumnCount(); j++)
				{
					if (cm.getColumn(j).getModelIndex() == modelIndex)
					{
						cm.moveColumn(j, i);
						cm.getColumn(i).setPreferredWidth(width);
						break;
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			throw new IOException("invalid column layout", e);
		}
		columnLayoutChanged = false;
	}
}
