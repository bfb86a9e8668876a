/*
 * Password field whose getPasswordText() turns the typed characters into a String;
 * ParameterDialog.createPasswordField builds it with a column count.
 */
package de.lorvatra.wuic;

import javax.swing.JPasswordField;

public class MustPasswordField extends JPasswordField
{
	public MustPasswordField()
	{
	}

	public MustPasswordField(int columns)
	{
		super(columns);
	}

	public String getPasswordText()
	{
		return new String(getPassword());
	}
}
