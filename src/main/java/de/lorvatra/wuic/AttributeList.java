package de.lorvatra.wuic;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form panel of rows: a label in the first column, then the row's components one after the
 * other. append(label, …) starts a row; append(component) and append(text) continue the current
 * one. Topics and info lines take a whole row.
 */
public class AttributeList extends JPanel
{
	private int rowCount;
	/** the components of the current row: its label and its cell panel, or a full-width line */
	private JComponent currentLabel;
	private JPanel currentCells;
	private JPanel filler = new JPanel();

	public AttributeList()
	{
		super(new GridBagLayout());
	}

	public void append(String label, JComponent c)
	{
		newRow(label);
		currentCells.add(c);
		revalidate();
	}

	/** A row with a read-only value. */
	public void append(String label, String value)
	{
		append(label, new JLabel(value));
	}

	/** The component in the next cell of the current row. */
	public void append(JComponent c)
	{
		if (currentCells == null)
		{
			newRow(null);
		}
		currentCells.add(c);
		revalidate();
	}

	/** A text in the next cell of the current row. */
	public void append(String text)
	{
		append(new JLabel(text));
	}

	/** A bold section heading over the whole width. */
	public void appendTopic(String text)
	{
		JLabel l = new JLabel(text);
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		appendLine(l);
	}

	/** A text line over the whole width. */
	public void appendInfoLine(String text)
	{
		appendLine(new JLabel(text == null || text.length() == 0 ? " " : text));
	}

	/** Shows or hides the current (last) row. */
	public void setCurrentRowVisible(boolean visible)
	{
		if (currentLabel != null)
		{
			currentLabel.setVisible(visible);
		}
		if (currentCells != null)
		{
			currentCells.setVisible(visible);
		}
		revalidate();
	}

	/** Text colour of the current row. */
	public void setRowColor(Color color)
	{
		if (currentLabel != null)
		{
			currentLabel.setForeground(color);
		}
		if (currentCells != null)
		{
			for (Component c : currentCells.getComponents())
			{
				c.setForeground(color);
			}
		}
	}

	private void newRow(String label)
	{
		currentLabel = new JLabel(label == null ? "" : label);
		currentCells = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
		add(currentLabel, constraints(0, 1, 0));
		add(currentCells, constraints(1, 1, 1));
		endRow();
	}

	private void appendLine(JComponent line)
	{
		currentLabel = line;
		currentCells = null;
		add(line, constraints(0, 2, 1));
		endRow();
	}

	private GridBagConstraints constraints(int x, int width, double weightx)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = rowCount;
		c.gridwidth = width;
		c.weightx = weightx;
		c.anchor = GridBagConstraints.WEST;
		c.fill = weightx > 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		c.insets = new Insets(1, 4, 1, 4);
		return c;
	}

	/** Keeps the rows at the top: an empty panel below them takes the remaining height. */
	private void endRow()
	{
		rowCount++;
		remove(filler);
		GridBagConstraints c = constraints(0, 2, 1);
		c.weighty = 1;
		add(filler, c);
		revalidate();
	}
}
