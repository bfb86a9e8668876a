/*
 * Combo box for items of any type, starting with JComboBox's empty default model.
 */
package de.lorvatra.wuic;

import javax.swing.JComboBox;

public class MustComboBox extends JComboBox<Object>
{
	public MustComboBox()
	{
	}
}
