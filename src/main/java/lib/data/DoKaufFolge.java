package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;

import java.sql.Connection;

/**
 * Reads the sales (Kauf) not yet invoiced, joined with reader and catalogue, grouped by reader.
 * It has no table of its own.
 */
public final class DoKaufFolge extends DataObject {

	public static final String tableName = "Kauf, Leser, Katalog";

	/** -2 is no reader number, so the first row always starts a new reader. */
	private int previousReader = -2;

	public DoKaufFolge(Connection con) {
		super(con);
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return DoKauf.attributes;
	}

	@Override
	public Index[] getIndices() {
		return new Index[0];
	}

	/**
	 * A sale counts as invoiced when an invoice row of the same reader and title has no medium
	 * (MedienNi 0). The sale date also serves as the due date (Rueckgabe).
	 */
	public void selectNoInvoiceYet() {
		previousReader = -2;
		openQuery("select Kauf.LeserNi, Kauf.KatalogNi, Kauf.KaufDatum, Kauf.KaufDatum as Rueckgabe, Kauf.Preis,"
				+ " Leser.LeserGruNi, Leser.AuslGruNi, Katalog.MedArtKb, Katalog.SystemId, Katalog.SignFort,"
				+ " Katalog.RAKkurz, Katalog.KaufCode"
				+ " from (Kauf join Leser on Leser.LeserNi = Kauf.LeserNi) join Katalog on Katalog.KatalogNi = Kauf.KatalogNi"
				+ " where not exists (select RechnNr from Rechnung where Rechnung.LeserNi = Kauf.LeserNi"
				+ " and Rechnung.KatalogNi = Kauf.KatalogNi and (Rechnung.MedienNi is null or Rechnung.MedienNi <= 0))"
				+ " order by Leser.Nachname, Leser.Vorname, Kauf.LeserNi, Katalog.SortFolge");
	}

	/**
	 * True if the current row belongs to another reader than the previous one. Call once per row.
	 */
	public boolean isNewReader() {
		int leserNi = getInt("LeserNi");
		boolean isNew = leserNi != previousReader;
		previousReader = leserNi;
		return isNew;
	}
}
