/*
 * Check box that only passes its label to JCheckBox; ParamCheckBox and ParameterDialog build on
 * it.
 */
package de.lorvatra.wuic;

import javax.swing.JCheckBox;

public class MustCheckBox extends JCheckBox
{
	public MustCheckBox(String text)
	{
		super(text);
	}
}
