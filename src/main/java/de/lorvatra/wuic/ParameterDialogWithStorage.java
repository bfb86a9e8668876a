package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * ParameterDialog whose createXxx(..., Entry) components are bound to entries of a
 * ParameterStore: creationEnding() loads them (loadValues), OK stores them (act calls
 * saveValues). Every bound component is kept in paramComp.
 */
public abstract class ParameterDialogWithStorage extends ParameterDialog
{
	/** A component that loads its value from and saves it to the parameter store. */
	public interface ParamComponent
	{
		void loadValue();

		void saveValue();
	}

	private static final KeyValuePairNum[] FONT_SIZES = new KeyValuePairNum[] { new KeyValuePairNum(0, "Standard"),
		new KeyValuePairNum(6, "6"), new KeyValuePairNum(7, "7"), new KeyValuePairNum(8, "8"), new KeyValuePairNum(9, "9"),
		new KeyValuePairNum(10, "10"), new KeyValuePairNum(11, "11"), new KeyValuePairNum(12, "12"),
		new KeyValuePairNum(14, "14"), new KeyValuePairNum(16, "16"), new KeyValuePairNum(18, "18"),
		new KeyValuePairNum(20, "20"), new KeyValuePairNum(24, "24") };

	protected Vector<ParamComponent> paramComp = new Vector<ParamComponent>();
	protected ParameterStore parameterStore;

	public ParameterDialogWithStorage(Frame owner, ParameterStore parameterStore)
	{
		super(owner);
		this.parameterStore = parameterStore;
	}

	/** Binding of a plain Must* component to an entry. */
	private class Binding implements ParamComponent
	{
		private JComponent c;
		private ParameterStore.Entry entry;
		private boolean decimal;

		Binding(JComponent c, ParameterStore.Entry entry, boolean decimal)
		{
			this.c = c;
			this.entry = entry;
			this.decimal = decimal;
		}

		public void loadValue()
		{
			if (c instanceof MustIntField)
				((MustIntField) c).setIntValue(parameterStore.getValueAsInt(entry));
			else if (c instanceof MustTextField)
				((MustTextField) c).setTextAsEditBeginValue(parameterStore.getValue(entry));
			else if (c instanceof JTextComponent)
				((JTextComponent) c).setText(parameterStore.getValue(entry));
			else if (c instanceof VariableChoice)
				((VariableChoice) c).setSelectedItemKey(parameterStore.getValue(entry));
			else
				((VariableChoiceNumKey) c).setSelectedItemKey(parameterStore.getValueAsInt(entry));
		}

		public void saveValue()
		{
			String value;
			if (c instanceof MustIntField)
				value = String.valueOf(((MustIntField) c).getIntValue());
			else if (c instanceof JTextComponent)
				value = ((JTextComponent) c).getText();
			else if (c instanceof VariableChoice)
				value = ((VariableChoice) c).getSelectedItemKey();
			else if (((VariableChoiceNumKey) c).getSelectedIndex() >= 0)
				value = String.valueOf(((VariableChoiceNumKey) c).getSelectedItemKey());
			else
				return;
			if (decimal)
				value = value.trim().replace(',', '.');
			parameterStore.setValue(entry, value);
		}
	}

	private <T extends JComponent> T bind(String label, T c, ParameterStore.Entry entry)
	{
		paramComp.add(c instanceof ParamComponent ? (ParamComponent) c : new Binding(c, entry, false));
		return put(label, c);
	}

	protected void creationEnding()
	{
		loadValues();
		super.creationEnding();
	}

	/** Fills every bound component from the parameter store. */
	protected void loadValues()
	{
		for (ParamComponent c : paramComp)
			c.loadValue();
	}

	/** Writes every bound component into the parameter store. */
	protected void saveValues()
	{
		for (ParamComponent c : paramComp)
			c.saveValue();
	}

	protected void act()
	{
		saveValues();
	}

	protected ParamCheckBox createCheckBox(String label, ParameterStore.Entry entry, String text)
	{
		return bind(label, new ParamCheckBox(text, parameterStore, entry), entry);
	}

	/** A bound check box in the current row. */
	protected MustCheckBox createCheckBox(ParameterStore.Entry entry, String text)
	{
		return bind(null, new ParamCheckBox(text, parameterStore, entry), entry);
	}

	protected ParamRadioButtonPanel createRadioButtons(String label, String[] keys, String[] labels, ParameterStore.Entry entry)
	{
		return bind(label, new ParamRadioButtonPanel(keys, labels, parameterStore, entry), entry);
	}

	protected MustTextField createTextField(ParameterStore.Entry entry, int columns)
	{
		return bind(null, new MustTextField(columns), entry);
	}

	protected MustTextField createTextField(String label, ParameterStore.Entry entry, int columns)
	{
		return bind(label, new MustTextField(columns), entry);
	}

	protected MustIntField createIntField(ParameterStore.Entry entry)
	{
		return createIntField(null, entry);
	}

	protected MustIntField createIntField(String label, ParameterStore.Entry entry)
	{
		return bind(label, new MustIntField(6), entry);
	}

	/** A bound decimal field in the current row; the value is stored with a decimal point. */
	protected void createDecimalField(ParameterStore.Entry entry)
	{
		paramComp.add(new Binding(put(null, new MustTextField(6)), entry, true));
	}

	protected void createTextArea(String label, ParameterStore.Entry entry)
	{
		MustTextArea area = createTextArea(label);
		paramComp.add(new Binding(area, entry, false));
	}

	protected void createChoice(String label, KeyValuePairAlpha[] items, ParameterStore.Entry entry)
	{
		bind(label, new VariableChoice(items), entry);
	}

	protected void createChoice(String label, KeyValuePairNum[] items, ParameterStore.Entry entry)
	{
		bind(label, new VariableChoiceNumKey(items), entry);
	}

	/** A bound font size choice in the current row (0 = standard size). */
	protected void createFontChoice(ParameterStore.Entry entry)
	{
		bind(null, new VariableChoiceNumKey(FONT_SIZES), entry);
	}

	protected ParamFileSpecification createFileSpecification(String label, ParameterStore.Entry entry)
	{
		return bind(label, new ParamFileSpecification(ownerFrame, parameterStore, entry), entry);
	}

	protected ParamDirectorySpecification createDirectorySpecification(String label, ParameterStore.Entry entry)
	{
		return bind(label, new ParamDirectorySpecification(ownerFrame, parameterStore, entry), entry);
	}

	/** Appends a button to the current row. */
	protected void append(MustButton button)
	{
		currentAttributeList.append(button);
	}

	/** Appends a text to the current row. */
	protected void append(String text)
	{
		currentAttributeList.append(text);
	}

	/** No help files are shipped, so the help context is not used. */
	protected void setHelpContext(String topic, String anchor)
	{
	}

	/** Sets the tool tip of the component created last. */
	public void setToolTipText(String text)
	{
		lastCreated.setToolTipText(text);
	}
}
