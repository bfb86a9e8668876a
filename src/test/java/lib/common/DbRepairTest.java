package lib.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbRepairTest
{
	@TempDir
	static Path home;

	@Test
	void deletesLoansWithoutMediaAndAllReminders() throws Exception
	{
		System.setProperty("user.home", home.toString());
		Connection c = Global.getInstance().getMainConnection();
		try (Statement st = c.createStatement())
		{
			st.execute("INSERT INTO Ausleihe (MedienNi, LeserNi) VALUES (99999, 1)");
			st.execute("INSERT INTO Mahnung (MedienNi, LeserNi) VALUES (99999, 1)");
		}
		DbRepair repair = new DbRepair("main");
		repair.run();
		assertTrue(repair.getReport().contains(R.getString("Ausleihen_ohne_Medien") + ": 1\n"), repair.getReport());
		try (Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT (SELECT COUNT(*) FROM Ausleihe WHERE MedienNi = 99999) + (SELECT COUNT(*) FROM Mahnung)"))
		{
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
