/*
 * Tests SimpleDataSelectDialog against an H2 table of people. Pick supplies the selected fields, a
 * prefix condition on the name field, the ordering and the text shown per row. Clicking the list
 * button runs the query and fills the center list in name order. choose() turns the selected row
 * into the chosen identifier, which is the row's Nr.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SimpleDataSelectDialogTest
{
	static class People extends DataObject
	{
		People(Connection c)
		{
			super(c);
		}

		public String getTableName()
		{
			return "People";
		}

		public AbstractAttribute[] getAttributes()
		{
			return new AbstractAttribute[] { new NumericAttribute("Nr", "Nr"), new VarcharAttribute("Name", "Name", 30) };
		}

		public Index[] getIndices()
		{
			return new Index[0];
		}
	}

	static class Pick extends SimpleDataSelectDialog
	{
		MustTextField name;

		Pick(People people)
		{
			super((Frame) null);
			newPanel("Names");
			name = createTextField("Name", 10);
			createTextFieldForGlobalSearch("Global", 10);
			setListDataObject(people);
			creationEnding();
		}

		public String getSelectionFields()
		{
			return "Name";
		}

		public String getWhereCondition()
		{
			WhereCondition wc = new WhereCondition(listDataObject);
			if (name.getText().length() > 0)
				wc.append("Name", name.getText() + "%");
			return wc.toString();
		}

		public String getOrderByFields()
		{
			return "Name";
		}

		public String getRowString()
		{
			return listDataObject.getText("Name");
		}
	}

	@Test
	void listsMatchingRowsAndChoosesTheSelectedIdentifier() throws Exception
	{
		// Without DB_CLOSE_DELAY this in-memory database lives as long as the connection c stays
		// open.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:select");
		// Two names start with 'Ann' and the other contains 'ern', one match for each search
		// below.
		c.createStatement().execute("create table People (Nr INT, Name VARCHAR(30));"
			+ "insert into People values (1, 'Anna'), (2, 'Bernd'), (3, 'Annette')");
		SwingUtilities.invokeAndWait(() -> {
			Pick d = new Pick(new People(c));
			d.name.setText("Ann");
			d.buttonList.doClick();
			// The list model holds the row texts from getRowString, ordered by name.
			assertEquals(Arrays.asList("Anna", "Annette"), Collections.list(d.centerList.getIdModel().elements()));
			d.name.setText("");
			// 'ern' lies inside a name, so the global search matches anywhere in it, unlike the
			// prefix name field.
			d.globalSearchTextField.setText("ern");
			d.buttonList.doClick();
			assertEquals(Arrays.asList("Bernd"), Collections.list(d.centerList.getIdModel().elements()));
			// Nothing is chosen until choose() is called.
			assertNull(d.getChosenIdentifier());
			d.centerList.setSelectedIndex(0);
			d.choose();
			// The only listed row has Nr 2.
			assertEquals(2, d.getChosenIdentifier().getIntIdentifier());
		});
	}
}
