package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.Global;

/**
 * Media types. Frist is the loan period in open days, FristVerl the period of a prolongation
 * (0: Frist again); types marked verbergen are not offered for new entries.
 */
public final class DoMedArt extends DataObject {

	public static final String tableName = "MedArt";

	/**
	 * The media type codes the program names by index: 0 book, 1 periodical, 2 CD, 3 music
	 * cassette, 4 game, 5 article, 6 eBook, 7 eAudio, 8 eMusic, 9 eVideo, 10 ePaper, 11 DVD,
	 * 12 Blu-ray disc. The catalogue forms KataPropertyInlayBk/Np/Sc/Gm/Es/Video start with
	 * index 0/1/2/4/5/11.
	 */
	public static final String[] StaticShortDescriptions = {
			"Bk", "Np", "CD", "MC", "Gm", "Es", "eBk", "eAu", "eMu", "eVi", "ePa", "DVD", "BD" };

	/**
	 * Rows a new database starts with: code, description, loan period in days. Besides the codes
	 * above it holds "Vi" and "Kt", which the catalogue data imports set as well.
	 */
	public static final Object[][] DEFAULT_ROWS = {
			{ "Bk", "Buch", 21 }, { "Np", "Zeitschrift", 7 }, { "CD", "CD", 14 }, { "MC", "Musikkassette", 14 },
			{ "Gm", "Spiel", 14 }, { "Es", "Aufsatz", 21 }, { "eBk", "eBook", 21 }, { "eAu", "eAudio", 21 },
			{ "eMu", "eMusic", 7 }, { "eVi", "eVideo", 7 }, { "ePa", "ePaper", 1 }, { "DVD", "Digital Video Disc", 14 },
			{ "BD", "Blu-ray Disc", 14 }, { "Vi", "Videokassette", 14 }, { "Kt", "Karte", 21 } };

	public static final AbstractAttribute[] attributes = {
			new CharAttribute("Kurzbezeichnung Medienart", "MedArtKb", 3),
			new VarcharAttribute("Bezeichnung Medienart", "MedArtBz", 60),
			new NumericAttribute("Ausleihfrist", "Frist"),
			new NumericAttribute("Ausleihfrist bei Verlaengerung", "FristVerl"),
			new BooleanAttribute("Verbergen", "verbergen") };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("MedArtKb", IndexItem.ASCENDING) }, Index.UNIQUE) };

	public DoMedArt() {
		this(Global.getInstance());
	}

	public DoMedArt(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoMedArt(Connection con) {
		super(con);
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return indices;
	}

	/**
	 * Inserts each of DEFAULT_ROWS whose code is missing; existing rows are left as they are.
	 */
	public static void insertDefaultRows(Connection con) {
		try (PreparedStatement exists = con.prepareStatement("select count(*) from " + tableName + " where MedArtKb = ?");
				PreparedStatement insert = con.prepareStatement(
						"insert into " + tableName + " (MedArtKb, MedArtBz, Frist, FristVerl, verbergen) values (?, ?, ?, 0, false)")) {
			for (Object[] row : DEFAULT_ROWS) {
				exists.setString(1, (String) row[0]);
				try (ResultSet rs = exists.executeQuery()) {
					if (rs.next() && rs.getInt(1) > 0)
						continue;
				}
				insert.setString(1, (String) row[0]);
				insert.setString(2, (String) row[1]);
				insert.setInt(3, (Integer) row[2]);
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			Logger.getInstance().error(DoMedArt.class, e);
		}
	}
}
