/*
 * Brings a database up to the schema of the data-object classes. One instance of each table class
 * is built on the given connection, and each table not yet present gets a CREATE TABLE and CREATE
 * INDEX statements built from the object's attributes and indices. A failed table is logged and
 * the others still proceed, while a failing metadata lookup aborts the run. Afterwards the
 * media-type table gets its default rows when it holds none.
 */
package lib.common;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import lib.data.*;

/**
 * Creates the tables of all data objects that are missing in the database, with their indices,
 * and fills the media types when their table is empty. Column types come from the attributes.
 */
public class TableCreator
{
	public static DataObject[] getAllDataObjects()
	{
		return getAllDataObjects(Global.getInstance().getMainConnection());
	}

	/** One data object of every table (DoTermRepla works on Global's connection). */
	public static DataObject[] getAllDataObjects(final Connection c)
	{
		// Only DoSperrung takes these details; each getIdManager call returns a new IdManager on
		// the same connection.
		DataObjectConstructionDetails details = new DataObjectConstructionDetails()
		{
			public Connection getConnection()
			{
				return c;
			}

			public IdManager getIdManager()
			{
				return new IdManager(c);
			}
		};
		// Positions matter: createMissingTables casts the element at index 8 to DoMedArt, so
		// inserting or moving an entry before it breaks that cast.
		return new DataObject[] { new DoIdent(c), new DoChangeLog(c), new DoParam(c), new DoUser(c),
				new DoParamUser(c), new DoKata(c), new DoMedien(c), new DoMedienAbg(c), new DoMedArt(c),
				new DoLeser(c), new DoLeserAbg(c), new DoAusl(c), new DoAuslHist(c), new DoAuslGru(c),
				new DoLeserGru(c), new DoClosed(c), new DoMahnung(c), new DoRechnung(c), new DoKauf(c),
				new DoBeschaed(c), new DoStatMedien(c), new DoKatPending(c), new DoKatAuslgru(c),
				new DoKataKurse(c), new DoLegrMedart(c), new DoKurse(c), new DoLeserKurse(c),
				new DoBedarfPl(c), new DoBedarPos(c), new DoBestellP(c), new DoFrmdSpra(c), new DoReligion(c),
				new DoZweig(c), new DoBilingual(c), new DoSperrung(details), new DoSperrKat(c), new DoSystem(c),
				new DoKlarSyst(c), new DoSprache(c), new DoNichtVf(c), new DoProjekt(c), new DoInterKreis(c),
				new DoMandant(c), new DoSynonyme(c), new DoFachber(c), new DoSchlagwKet(c), new DoMediAbh(c),
				new DoLeserBuchInfo(c), new DoVormerkung(c), new DoReihe(c), new DoTermRepla() };
	}

	public static void createMissingTables(Connection c)
	{
		DataObject[] dataObjects = getAllDataObjects(c);
		// Names are kept upper-cased, so a table listed twice, even in different case, is handled
		// once.
		Set<String> done = new HashSet<String>();
		for (DataObject d : dataObjects)
		{
			String table = d.getTableName();
			// done.add runs first, so a duplicate is skipped even when its first occurrence found
			// the table already existing.
			if (!done.add(table.toUpperCase(Locale.ROOT)) || exists(c, table))
				continue;
			try (Statement st = c.createStatement())
			{
				st.executeUpdate(getCreateStatement(d));
				// Indices follow their table in the same try, so a failing CREATE TABLE or index
				// skips the remaining indices of that table.
				Index[] indices = d.getIndices();
				for (int i = 0; indices != null && i < indices.length; i++)
					st.executeUpdate(getIndexStatement(table, i, indices[i]));
			}
			catch (SQLException e)
			{
				// Only logged, so one failing table does not stop the others.
				Logger.getInstance().error(TableCreator.class, table + ": " + e);
			}
		}
		// a new database starts with the media types
		if (((DoMedArt) dataObjects[8]).getNbrOfFittingItems(null) == 0)
			DoMedArt.insertDefaultRows(c);
	}

	private static boolean exists(Connection c, String table)
	{
		// The null catalog does not narrow the lookup; the upper-cased name is searched in the
		// connection's current schema, and any row counts as existing.
		try (ResultSet rs = c.getMetaData().getTables(null, c.getSchema(), table.toUpperCase(Locale.ROOT), null))
		{
			return rs.next();
		}
		catch (SQLException e)
		{
			// Unlike a failed CREATE, a failed lookup aborts createMissingTables.
			throw new IllegalStateException(e);
		}
	}

	private static String getCreateStatement(DataObject d)
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(d.getTableName()).append(" (");
		Set<String> columns = new HashSet<String>();
		// A field name repeated in any case yields one column, from its first attribute; the comma
		// precedes every column but the first, since columns.size() exceeds 1 only after the
		// second add, e.g. CREATE TABLE Ident (TabName <type>, LetzteId <type>).
		for (AbstractAttribute a : d.getAttributes())
			if (columns.add(a.getFieldName().toUpperCase(Locale.ROOT)))
				sql.append(columns.size() > 1 ? ", " : "").append(a.getFieldName()).append(' ').append(a.getSqlType());
		return sql.append(')').toString();
	}

	private static String getIndexStatement(String table, int n, Index index)
	{
		// Indices are named by table and array position, e.g. the first AuslHist index gives
		// CREATE INDEX AuslHist_I0 ON AuslHist (MedienNi, Rueckgabe); reordering an index array
		// renames indices created later.
		StringBuilder sql = new StringBuilder(index.isUnique() ? "CREATE UNIQUE INDEX " : "CREATE INDEX ")
				.append(table).append("_I").append(n).append(" ON ").append(table).append(" (");
		IndexItem[] items = index.getItems();
		for (int i = 0; i < items.length; i++)
			sql.append(i > 0 ? ", " : "").append(items[i].getFieldName()).append(items[i].isDescending() ? " DESC" : "");
		return sql.append(')').toString();
	}
}
