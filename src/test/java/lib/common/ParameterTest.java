/*
 * Tests Parameter's persistence and its invoice counter. Values set on the shared instance are
 * stored so that a new Parameter reads them back, and defaults apply before any change. The
 * invoice counter rises by one per call and jumps past the highest RechnNr already in Rechnung.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.sql.Date;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParameterTest
{
	@BeforeAll
	static void freshDatabase() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("paramtest").toString());
	}

	@Test
	void storedValuesAreReadBackByAFreshInstance()
	{
		Parameter parameter = Parameter.getInstance();
		assertEquals(Parameter.SRU_URL_BEFORE_ISBN.getDefaultValue(), parameter.getValue(Parameter.SRU_URL_BEFORE_ISBN));
		assertEquals("U", parameter.getValue(Parameter.FRAME_VARIANT));
		assertNull(parameter.getSpecialLendDate());

		parameter.setValue(Parameter.SRU_URL_BEFORE_ISBN, "http://localhost:8089/sru?query=isbn=");
		// The second write replaces the first, as the fresh instance shows.
		parameter.setValue(Parameter.SRU_URL_BEFORE_ISBN, "http://localhost:8090/sru?query=isbn=");
		parameter.setValue(Parameter.MAX_ENTRIES, 42);
		parameter.set(Parameter.SHOW_PROLONG, false);
		// The provider text is stored trimmed. Index 0 was never set and falls back to the default
		// list.
		parameter.setMABProvider(2, " xyz ");
		parameter.setSpecialLendDate(Date.valueOf("2030-01-31"));

		Parameter fresh = new Parameter();
		assertEquals("http://localhost:8090/sru?query=isbn=", fresh.getValue(Parameter.SRU_URL_BEFORE_ISBN));
		assertEquals(42, fresh.getValueAsInt(Parameter.MAX_ENTRIES));
		assertEquals(false, fresh.getValueAsBoolean(Parameter.SHOW_PROLONG));
		assertEquals("xyz", fresh.getMABProvider(2));
		assertEquals(Parameter.defaultMabProvider[0], fresh.getMABProvider(0));
		assertEquals(Date.valueOf("2030-01-31"), fresh.getSpecialLendDate());

		// unparsable text falls back to the entry's default
		parameter.setValue(Parameter.MAX_ENTRIES, "x");
		// 500 is MAX_ENTRIES' default, which the unparsable "x" falls back to.
		assertEquals(500, new Parameter().getValueAsInt(Parameter.MAX_ENTRIES));
	}

	@Test
	void nextInvoiceNumberIncrementsAndStaysAboveExistingInvoices() throws Exception
	{
		Parameter parameter = Parameter.getInstance();
		int first = parameter.getNextInvoiceNbr();
		assertEquals(first + 1, parameter.getNextInvoiceNbr());
		// The counter is stored, so a new instance continues from first + 2.
		assertEquals(first + 2, new Parameter().getNextInvoiceNbr());

		try (PreparedStatement insert = Global.getInstance().getMainConnection()
				.prepareStatement("insert into Rechnung (MedienNi, KatalogNi, LeserNi, RechnNr) values (?, ?, ?, ?)"))
		{
			insert.setInt(1, 1);
			insert.setInt(2, 1);
			insert.setInt(3, 1);
			// An invoice numbered first + 100 makes the next number first + 101 instead of first +
			// 3.
			insert.setInt(4, first + 100);
			insert.executeUpdate();
		}
		assertEquals(first + 101, parameter.getNextInvoiceNbr());
	}
}
