/*
 * Tests ParameterDialog and ParameterDialogWithStorage on the Swing event thread, and the choice
 * components on their own. MemoryStore backs ParameterStore with a HashMap, so stored values can
 * be set up and read directly. ok() sends the OK button's action event. Probe checks that OK calls
 * act only when isInputAccepted agrees. StoreProbe binds each control to an Entry: construction
 * fills the controls from the store or from the Entry default, and OK writes them back.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.middle.ParameterStore.Entry;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ParameterDialogTest
{
	static class MemoryStore extends ParameterStore
	{
		/**
		 * A key that was never stored gives null here; the test then expects the Entry default,
		 * for example 3 for NUM.
		 */
		HashMap<String, String> values = new HashMap<String, String>();

		protected String getStoredValue(String key)
		{
			return values.get(key);
		}

		protected void storeValue(String key, String value)
		{
			values.put(key, value);
		}
	}

	/**
	 * Builds the event with the button as source and its action command, as a real click would.
	 */
	static void ok(ParameterDialog d)
	{
		d.actionPerformed(new ActionEvent(d.buttonOk, 0, d.buttonOk.getActionCommand()));
	}

	static class Probe extends ParameterDialog
	{
		MustTextField name;
		int acted;

		Probe()
		{
			super((Frame) null);
			newPanel();
			name = createTextField("Name", 10);
			creationEnding();
		}

		protected boolean isInputAccepted()
		{
			if (name.getText().length() == 0)
			{
				// The kept message remains in the status label after a refused OK; the test reads
				// it there.
				setMessageToKeep("name missing");
				return false;
			}
			return true;
		}

		protected void act()
		{
			acted++;
		}
	}

	@Test
	void okActsOnlyOnAcceptedInput() throws Exception
	{
		// invokeAndWait builds and drives the dialog on the event thread, and an assertion failing
		// inside makes invokeAndWait throw, so the test fails.
		SwingUtilities.invokeAndWait(() -> {
			Probe d = new Probe();
			ok(d);
			assertEquals(0, d.acted);
			assertEquals("name missing", d.statusLabel.getText());
			assertTrue(d.isDisplayable(), "refused input keeps the dialog");
			d.name.setText("x");
			ok(d);
			assertEquals(1, d.acted);
			assertFalse(d.isDisplayable(), "accepted input closes the dialog");
		});
	}

	/**
	 * The third argument is the default value. The test reads NUM and CHOICE with getValueAsInt
	 * and FLAG with getValueAsBoolean.
	 */
	static final Entry TEXT = new Entry("t", "", "a"), NUM = new Entry("n", "", 3), FLAG = new Entry("f", "", false),
		RADIO = new Entry("r", "", "B"), CHOICE = new Entry("c", "", 2), FORM = new Entry("form", "", "");

	static class StoreProbe extends ParameterDialogWithStorage
	{
		MustTextField text;
		MustIntField num;
		ParamCheckBox flag;
		ParamRadioButtonPanel radio;

		StoreProbe(ParameterStore store)
		{
			super(null, store);
			newPanel("Tab");
			text = createTextField("T", TEXT, 10);
			num = createIntField("N", NUM);
			flag = createCheckBox("F", FLAG, "f");
			radio = createRadioButtons("R", new String[] { "A", "B" }, new String[] { "a", "b" }, RADIO);
			createChoice("C", new KeyValuePairNum[] { new KeyValuePairNum(1, "one"), new KeyValuePairNum(2, "two") }, CHOICE);
			// The form definition is added both to the visible attribute list and to paramComp, so
			// OK saves it together with the other bound controls.
			FormDefinitionUI form = new FormDefinitionUI(WuicGlobal.getInstance(), store, FORM);
			form.addTo(currentAttributeList);
			paramComp.add(form);
			creationEnding();
		}
	}

	@Test
	void storageLoadsAndSavesBoundComponents() throws Exception
	{
		MemoryStore store = new MemoryStore();
		// Only 't' is stored beforehand; all other controls start from their Entry defaults, such
		// as radio key B.
		store.values.put("t", "stored");
		SwingUtilities.invokeAndWait(() -> {
			StoreProbe d = new StoreProbe(store);
			assertEquals("stored", d.text.getText());
			assertEquals(3, d.num.getIntValue());
			assertEquals("B", d.radio.getSelectedKey());
			assertFalse(d.radio.isModified());
			d.text.setText("new");
			d.num.setIntValue(7);
			d.flag.setSelected(true);
			d.radio.setSelectedKey("A");
			ok(d);
			assertEquals("new", store.getValue(TEXT));
			assertEquals(7, store.getValueAsInt(NUM));
			assertTrue(store.getValueAsBoolean(FLAG));
			assertEquals("A", store.getValue(RADIO));
			// The choice was never touched, yet 2 is stored: OK writes every bound value, not only
			// the changed ones.
			assertEquals(2, store.getValueAsInt(CHOICE));
			// an empty form definition ends in the all-zero suffix that FrParam does not register
			assertEquals("|0.0|0.0|0.0|0.0|0|0|0.0|0.0", store.getValue(FORM));
			assertTrue(d.text.isModified() && d.flag.isModified() && d.radio.isModified(), "modified after saving");
		});
	}

	@Test
	void choicesRoundTripKeys()
	{
		// Keys '' and 'A' are real keys. No selection reads as null, while key '' is a selection.
		// An unknown key such as 'X' leaves nothing selected.
		RadioButtonPanel radio = new RadioButtonPanel(new String[] { "", "A" }, new String[] { "all", "a" });
		assertNull(radio.getSelectedKey());
		radio.setSelectedKey("A");
		assertEquals("A", radio.getSelectedKey());
		radio.setSelectedKey("");
		assertEquals("", radio.getSelectedKey());
		radio.setSelectedKey("X");
		assertNull(radio.getSelectedKey());

		VariableChoice charset = new VariableChoice(new KeyValuePairAlpha[] { new KeyValuePairAlpha("", "Standard"),
			new KeyValuePairAlpha("UTF-8", "Unicode") });
		// The first item counts as no special choice; any later item counts as a special choice.
		assertFalse(charset.isSpecialChoice());
		charset.setSelectedItemKey("UTF-8");
		assertEquals("UTF-8", charset.getSelectedItemKey());
		assertEquals("Unicode", charset.getSelectedItem());
		assertTrue(charset.isSpecialChoice());

		VariableChoiceNumKey num = new VariableChoiceNumKey(new KeyValuePairNum[] { new KeyValuePairNum(1, "1"),
			new KeyValuePairNum(9, "nie") });
		num.setSelectedItemKey(9);
		assertEquals(9, num.getSelectedItemKey());
		num.setSelectedItemKey(5);
		assertEquals(9, num.getSelectedItemKey(), "an unknown key keeps the selection");
	}
}
