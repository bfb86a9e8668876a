/*
 * Exercises three data-bound views on an H2 database rebuilt before each test: a column list
 * inlay, a property form with a detail list, and a table administration frame. database() creates
 * a freshly named in-memory database, the tables Ident, Buch and Ex, and a Session that returns
 * this connection and an IdManager on it. The Session object is not kept here, so whatever it
 * provides reaches the views through GlobalInWuicStd itself. DoBuch and DoEx are inner classes
 * that read the instance connection when built, so they must be created after database(). Each
 * test checks its results with plain SQL through count().
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.DateString;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** List inlay, property inlay and table administration on a small H2 table of books and copies. */
class DataInlaysTest
{
	/**
	 * Counter in the database name gives each test its own database. With DB_CLOSE_DELAY=-1 a
	 * reused name would still hold the tables, and create table would fail.
	 */
	private static int dbNumber;
	/**
	 * Set anew by database() before each test; DoBuch and DoEx constructors take whatever it holds
	 * at that moment.
	 */
	private Connection connection;

	class DoBuch extends DataObject
	{
		DoBuch()
		{
			super(connection);
		}

		public String getTableName()
		{
			return "Buch";
		}

		public AbstractAttribute[] getAttributes()
		{
			return new AbstractAttribute[] { new NumericAttribute("Nr", "BuchNi"), new VarcharAttribute("Titel", "Titel", 40),
					new NumericAttribute("Jahr", "Jahr"), new DateAttribute("Kauf", "KaufDat") };
		}

		public Index[] getIndices()
		{
			return new Index[] { new Index(new IndexItem[] { new IndexItem("BuchNi") }, Index.UNIQUE) };
		}
	}

	class DoEx extends DataObject
	{
		DoEx()
		{
			super(connection);
		}

		public String getTableName()
		{
			return "Ex";
		}

		public AbstractAttribute[] getAttributes()
		{
			return new AbstractAttribute[] { new NumericAttribute("Nr", "ExNi"), new NumericAttribute("Buch", "BuchNi"),
					new VarcharAttribute("Etikett", "Etik", 20) };
		}

		public Index[] getIndices()
		{
			return new Index[] { new Index(new IndexItem[] { new IndexItem("ExNi") }, Index.UNIQUE) };
		}
	}

	@BeforeEach
	void database() throws Exception
	{
		connection = DriverManager.getConnection("jdbc:h2:mem:inlays" + dbNumber++ + ";DB_CLOSE_DELAY=-1", "sa", "");
		try (Statement s = connection.createStatement())
		{
			s.execute("create table Ident (TabName VARCHAR(30) primary key, LetzteId INT)");
			s.execute("create table Buch (BuchNi INT primary key, Titel VARCHAR(40), Jahr INT, KaufDat DATE)");
			s.execute("create table Ex (ExNi INT primary key, BuchNi INT, Etik VARCHAR(20))");
			// KaufDat is null everywhere. Title order (Alpha 2, Beta 1, Gamma 3) differs from id
			// order, so sorting by title is visible in the results.
			s.execute("insert into Buch values (1, 'Beta', 2001, null), (2, 'Alpha', 1999, null), (3, 'Gamma', 2010, null)");
			// The single copy belongs to book 2, so loading book 2 shows one existing copy.
			s.execute("insert into Ex values (1, 2, 'A-1')");
		}
		// Copies this test's connection into a final local, so the local Session class keeps
		// returning that connection.
		final Connection c = connection;
		class Session extends GlobalInWuicStd implements DataObjectConstructionDetails
		{
			public Connection getConnection()
			{
				return c;
			}

			public IdManager getIdManager()
			{
				// Returns a new IdManager on each call, all on the same connection.
				return new IdManager(c);
			}
		}
		new Session();
	}

	/**
	 * Runs a one-value query such as count(*) and returns column 1 of the first row.
	 */
	private int count(String sql) throws Exception
	{
		try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery(sql))
		{
			rs.next();
			return rs.getInt(1);
		}
	}

	class BookList extends ColumnDataListInlay
	{
		MustTextField title;

		BookList()
		{
			super(null);
		}

		protected String[] getColumnNames()
		{
			return new String[] { "Titel", "Jahr" };
		}

		/**
		 * Builds a search panel with the title field read by getWhereCondition and the global
		 * search field that the test fills through globalSearchTextField.
		 */
		protected void initCalledByColumnDataListArea()
		{
			newPanel("Suche");
			title = createTextField("Titel", 10);
			createTextFieldForGlobalSearch("Global", 10);
		}

		protected DataObject createListDataObjects(Connection connection)
		{
			return new DoBuch();
		}

		protected String getSelectionFields()
		{
			return "BuchNi, Titel, Jahr";
		}

		/**
		 * Appending % makes the title a prefix match: 'G' finds only Gamma. An empty title adds no
		 * condition, so all rows are listed.
		 */
		protected String getWhereCondition()
		{
			WhereCondition where = new WhereCondition(getListDataObject());
			if (title.getText().length() > 0)
				where.append("Titel", title.getText() + "%");
			return where.toString();
		}

		protected String getOrderByFields()
		{
			return "Titel";
		}

		/**
		 * Values follow getColumnNames; Jahr is read with getInt, so the cell compares equal to
		 * the Integer 1999.
		 */
		protected Object[] getRowObjects()
		{
			return new Object[] { getListDataObject().getText("Titel"), getListDataObject().getInt("Jahr") };
		}

		/**
		 * refreshList fills the model on listThread; joining it lets the assertions see the
		 * finished rows.
		 */
		void fill() throws InterruptedException
		{
			refreshList();
			listThread.join();
		}
	}

	@Test
	void listRunsTheQueryWithTheSubclassConditionsAndDeletes() throws Exception
	{
		BookList list = new BookList();
		list.fill();
		assertEquals(3, list.selectTableModel.getRowCount());
		assertEquals("Alpha", list.selectTableModel.getValueAt(0, 0), "ordered by getOrderByFields()");
		assertEquals(new Identifier(2), list.selectTableModel.getIdentifier(0));
		assertEquals(1999, list.selectTableModel.getValueAt(0, 1));

		list.title.setText("G");
		list.fill();
		assertEquals(1, list.selectTableModel.getRowCount(), "where condition of the subclass");
		assertEquals("Gamma", list.selectTableModel.getValueAt(0, 0));

		list.title.setText("");
		// 'lph' lies inside 'Alpha', not at its start, so the global search is expected to match
		// anywhere in the text columns.
		list.globalSearchTextField.setText("lph");
		list.fill();
		assertEquals(1, list.selectTableModel.getRowCount(), "global search over the text columns");
		assertEquals("Alpha", list.selectTableModel.getValueAt(0, 0));

		list.globalSearchTextField.setText("");
		// The maximum is static and shared; it is set back to 2000 right after this fill so later
		// lists are not capped at 2.
		AbstractDataListFrame.setMaxListEntries(2);
		list.fill();
		AbstractDataListFrame.setMaxListEntries(2000);
		assertEquals(2, list.selectTableModel.getRowCount(), "capped by the maximum of list entries");

		assertTrue(list.delete(new Identifier(1)));
		assertEquals(0, count("select count(*) from Buch where BuchNi = 1"));
		list.destroy();
	}

	class BookForm extends DataPropertyAdministrationInlay
	{
		DataTextField title, etik;
		DataIntField year;
		DataDateField bought;
		DataList copies;

		BookForm()
		{
			super(null);
		}

		/**
		 * setRequired follows createTextField and affects the title field. The test's first
		 * refusal is an empty title.
		 */
		protected void initCalledByDataPropertyAdministrationInlay()
		{
			setMainDataObject(new DoBuch());
			setDuplicateCheckDataObject(new DoBuch());
			newPanel("Basis");
			title = createTextField("Titel", "Titel");
			setRequired(true);
			// Title is the unique field checked through the duplicate-check DoBuch. 'Alpha' is
			// refused for a new record because book 2 already has it, but it passes when book 2
			// itself is saved unchanged.
			setUniqueStringIdentifyDataComponent(title);
			year = createIntField("Jahr", "Jahr");
			bought = createDateField("Kauf", "KaufDat");
			DoEx doEx = new DoEx();
			// Copies are rows of Ex linked through BuchNi to the main Buch record and shown by
			// Etik. The etik field created after newPanel edits the copy selected in that list.
			setNextDataObject(doEx);
			copies = new DataList(mainDataObject, "BuchNi", doEx, "Etik", "Etik");
			newPanel("Exemplare", copies, "Etik");
			etik = createTextField("Etikett", "Etik");
		}

		/**
		 * Example: year 3000 is refused, and 2020 passes.
		 */
		protected boolean isInputAccepted()
		{
			return year.getIntValue() <= 2100;
		}
	}

	@Test
	void propertyInlayLoadsChecksSavesCopiesAndStoresDetailRows() throws Exception
	{
		BookForm form = new BookForm();
		form.newInput();
		assertEquals(DataPropertyAdministrationInlay.MODE_NEW, form.getAdministrationMode());
		assertEquals("", form.title.getText());
		assertFalse(form.checkAndUpdateAll(), "required title is empty");
		form.title.setText("Alpha");
		assertFalse(form.checkAndUpdateAll(), "title exists already");
		form.title.setText("Delta");
		form.year.setText("3000");
		assertFalse(form.checkAndUpdateAll(), "refused by isInputAccepted");
		form.year.setText("2020");
		Date date = Date.valueOf("2024-03-05");
		// The date is typed in DateString's short editable form, the same form the date field
		// parses.
		form.bought.setText(new DateString(date).getEditableDateStringShort());
		assertTrue(form.checkAndUpdateAll());
		// The new book gets id 4, the next after the existing 1 to 3.
		assertEquals(1, count("select count(*) from Buch where BuchNi = 4 and Titel = 'Delta' and Jahr = 2020"
				+ " and KaufDat = DATE '2024-03-05'"), "new row with the next id");
		assertEquals(4, count("select count(*) from Buch"));

		form.loadValues(new Identifier(2));
		assertEquals(DataPropertyAdministrationInlay.MODE_EDIT, form.getAdministrationMode());
		assertEquals("Alpha", form.title.getText());
		// Two entries: the existing copy A-1 and the entry for a new copy.
		assertEquals(2, form.copies.getItemCount(), "the copy and the entry for a new one");
		assertTrue(form.checkAndUpdateAll(), "an unchanged record is its own duplicate");
		form.title.setText("Alpha 2");
		// Index 1 is the entry for a new copy. Pressing the detail OK button saves the changed
		// title and the new copy A-2, linked to book 2.
		form.copies.setSelectedIndex(1);
		form.etik.setText("A-2");
		// Simulates the detail list's OK button by sending an event whose source is that button.
		form.actionPerformed(new java.awt.event.ActionEvent(form.currentDataListWithButtons.btnSubOk, 0, ""));
		assertEquals(1, count("select count(*) from Buch where BuchNi = 2 and Titel = 'Alpha 2'"));
		assertEquals(1, count("select count(*) from Ex where BuchNi = 2 and Etik = 'A-2'"), "detail row linked to the title");
		// Now two copies plus the entry for a new one, and the form selects the empty new entry
		// again.
		assertEquals(3, form.copies.getItemCount());
		assertEquals("", form.etik.getText(), "the new entry is chosen again");

		// copyAfterId keeps the loaded values but makes the next save a new row: id 5, still with
		// year 1999.
		form.copyAfterId();
		form.title.setText("Alpha Kopie");
		assertTrue(form.checkAndUpdateAll());
		assertEquals(1, count("select count(*) from Buch where BuchNi = 5 and Titel = 'Alpha Kopie' and Jahr = 1999"));
		assertEquals(1, count("select count(*) from Buch where BuchNi = 2 and Titel = 'Alpha 2'"), "original kept");
		form.destroy();
	}

	class BookTable extends DataTableAdministration
	{
		protected DataObject getAssignedDataObject()
		{
			return new DoBuch();
		}

		protected String[] getColumnLabels()
		{
			return new String[] { "Titel", "Jahr", "Kauf" };
		}

		protected String[] getColumnNames()
		{
			return new String[] { "Titel", "Jahr", "KaufDat" };
		}

		protected int[] getPreferedColumnSize()
		{
			return new int[] { 0, 50, 80 };
		}

		/**
		 * Only book 3 counts as in use, so marking it for deletion leaves it in place.
		 */
		protected boolean isInUse(Identifier identifier)
		{
			return identifier.getIntIdentifier() == 3;
		}
	}

	@Test
	void tableAdministrationSavesNewChangedAndMarkedRows() throws Exception
	{
		BookTable frame = new BookTable();
		DataTableAdministration.DataTableModel model = frame.mainTableModel;
		// Rows are ordered by title: Alpha (id 2), Beta (id 1), Gamma (id 3), then the empty row
		// at index 3 for a new record.
		assertEquals(4, model.getRowCount(), "three records and an empty row");
		assertEquals("Alpha", model.getValueAt(0, 0));
		// The first component of the button panel serves as the save button.
		MustButton save = (MustButton) frame.panelButtons.getComponent(0);

		// 'abc' in the year of the empty row makes the whole save fail, so none of the three
		// existing rows changes.
		model.setValueAt("abc", 3, 1);
		save.doClick();
		assertEquals(3, count("select count(*) from Buch"), "invalid number: nothing saved");

		String day = new DateString(Date.valueOf("2023-12-24")).getEditableDateStringShort();
		model.setValueAt("Omega", 3, 0);
		model.setValueAt("1990", 3, 1);
		model.setValueAt(day, 3, 2);
		// Row 1 is Beta, id 1, whose year becomes 2002.
		model.setValueAt("2002", 1, 1);
		// Column 3 is a mark column beyond the three data columns. Marking Alpha (id 2) deletes
		// it, while Gamma (id 3) is kept because isInUse returns true for it.
		model.setValueAt(Boolean.TRUE, 0, 3);
		model.setValueAt(Boolean.TRUE, 2, 3);
		save.doClick();
		assertEquals(1, count("select count(*) from Buch where BuchNi = 4 and Titel = 'Omega' and KaufDat = DATE '2023-12-24'"));
		assertEquals(1, count("select count(*) from Buch where BuchNi = 1 and Jahr = 2002"), "changed cell updated");
		assertEquals(0, count("select count(*) from Buch where BuchNi = 2"), "marked row deleted");
		assertEquals(1, count("select count(*) from Buch where BuchNi = 3"), "a row in use stays");
		assertEquals(4, model.getRowCount(), "reloaded: Beta, Gamma, Omega and the empty row");
		frame.closeInstance();
	}
}
