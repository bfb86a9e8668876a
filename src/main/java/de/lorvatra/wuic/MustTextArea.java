package de.lorvatra.wuic;

import javax.swing.JTextArea;

/** Framework text area with an edit-begin value and a help context. */
public class MustTextArea extends JTextArea
{
	private String editBeginValue = "";

	public MustTextArea()
	{
	}

	public MustTextArea(int rows, int columns)
	{
		super(rows, columns);
	}

	/** Sets the text and takes it as the unmodified state. */
	public void setTextAsEditBeginValue(String s)
	{
		editBeginValue = s == null ? "" : s;
		setText(editBeginValue);
	}

	public boolean isModified()
	{
		return !getText().equals(editBeginValue);
	}

	/** Topic and anchor of the help page for this area, kept as client property "helpContext". */
	public void setHelpContext(String topic, String anchor)
	{
		putClientProperty("helpContext", anchor == null ? topic : topic + "#" + anchor);
	}
}
