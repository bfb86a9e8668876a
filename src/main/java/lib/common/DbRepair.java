/*
 * Database repair rules for the library schema, supplied by overriding hooks of DbRepairStd.
 * getSQLStatements lists label and SQL pairs that delete orphaned rows or reset dangling group
 * references. getIDCorrections names id columns with their tables. doSpecials re-saves every
 * catalog entry and reports how many saves returned true.
 */
package lib.common;

import de.lorvatra.dataobj.DbRepairStd;
import de.lorvatra.io.Logger;

import java.util.Vector;

import lib.data.DoIdent;
import lib.data.DoKata;
import lib.data.DoRechnung;

/**
 * Contains delete statements pairs to repair table relationships and also id adjustments.
 */
public class DbRepair extends DbRepairStd {

	public DbRepair(String connectionName) {
		// The base class receives the connection name, the main connection from Global and a new
		// DoIdent.
		super(connectionName, Global.getInstance().getMainConnection(), new DoIdent());
	}

	@Override
	protected String[][] getSQLStatements() {
		// Each entry is a display label, mostly from R, and one statement. Orphans are removed
		// parent first: media without catalog data go before loans without media, so loans of
		// just-removed media are caught in the same pass.
		Vector<String[]> v = new Vector<String[]>();

		v.add(new String[] { R.getString("Medien_mit_Null-KatalogNi"), "delete from Medien where KatalogNi is null" });
		v.add(new String[] { R.getString("Medien_mit_Null-KatalogNi"), "delete from Medien where KatalogNi is null" });
		v.add(new String[] { R.getString("Medien_mit_Null-MedienNi"), "delete from Medien where MedienNi is null" });
		v.add(new String[] { R.getString("Ausleihe_mit_Null-MedienNi_oder_Null-LeserNi"), "delete from Ausleihe where MedienNi is null or LeserNi is null" });
		v.add(new String[] { R.getString("Medien_ohne_Katalogdaten"), "delete from Medien where KatalogNi not in (select KatalogNi from Katalog)"});
		v.add(new String[] { R.getString("Wizard-Eintraege_ohne_Katalogdaten"), "delete from KatPending where KatalogNi not in (select KatalogNi from Katalog)"});
		v.add(new String[] { R.getString("Ausleihen_ohne_Medien"), "delete from Ausleihe where MedienNi not in (select MedienNi from Medien)" });
		v.add(new String[] { R.getString("Ausleihen_ohne_Leser"), "delete from Ausleihe where LeserNi not in (select LeserNi from Leser)" });
		// History rows are kept while their medium or reader still exists in either the active or
		// the MedienAbg or LeserAbg table.
		v.add(new String[] { R.getString("Ausleihhistorie_ohne_Medien"), "delete from AuslHist where MedienNi not in (select MedienNi from Medien)" +
				" and MedienNi not in (select MedienNi from MedienAbg)" });
		v.add(new String[] { R.getString("Ausleihhistorie_ohne_Leser"), "delete from AuslHist where LeserNi not in (select LeserNi from Leser)" +
				" and LeserNi not in (select LeserNi from LeserAbg)"  });
		// Entries with KlarSyUeNi 0 are kept; others go when no KlarSyst row has that number as
		// KlarSystNi.
		v.add(new String[] { R.getString("Klartext-Systematik"), "delete from KlarSyst where KlarSyUeNi <> 0 and KlarSyUeNi not in (select KlarSystNi from KlarSyst)" }); 
		v.add(new String[] { R.getString("Vormerkungen_ohne_Titel"), "delete from Vormerkung where KatalogNi not in (select KatalogNi from Katalog)"});
		v.add(new String[] { R.getString("Vormerkungen_ohne_Leser"), "delete from Vormerkung where LeserNi not in (select LeserNi from Leser)"});
		v.add(new String[] { R.getString("Mahnung_ohne_Ausleihen"), "delete from Mahnung where MedienNi not in (select MedienNi from Ausleihe)"});
		v.add(new String[] { R.getString("Beschaedigungen_ohne_Medien"), "delete from Beschaed where MedienNi not in (select MedienNi from Medien)"});
		v.add(new String[] { R.getString("Kurszuordnungen_ohne_Leser"), "delete from LeserKurse where LeserNi not in (select LeserNi from Leser)"});
		v.add(new String[] { R.getString("Kurszuordnungen_ohne_Katalogdaten"), "delete from KataKurse where KatalogNi not in (select KatalogNi from Katalog)"});
		// Readers with an unknown group are kept and set to group 0 instead of being deleted; rows
		// already at 0 are not touched.
		v.add(new String[] { R.getString("Ausleihgruppen-Korrektur"), "update Leser set AuslGruNi = 0 where AuslGruNi > 0 and AuslGruNi not in (select AuslGruNi from AuslGrupp)"});
		v.add(new String[] { R.getString("Lesergruppen-Korrektur"), "update Leser set LeserGruNi = 0 where LeserGruNi > 0 and LeserGruNi not in (select LeserGruNi from LeserGrupp)"});
		v.add(new String[] { "Special 1", "delete from Zweig where ZweigId = ''"});
		// Correlated subquery: a reminder is deleted unless its reader is the one who currently
		// has that medium on loan.
		v.add(new String[] { "delete from Mahnung", "delete from Mahnung where LeserNi not in (select LeserNi from Ausleihe where Ausleihe.MedienNi = Mahnung.MedienNi)"});

		// Turns the list into an array of rows with two columns, label and statement.
		return v.toArray(new String[v.size()][2]);
	}

	@Override
	protected String[][] getIDCorrections() {
		// Each pair names an id column and the table it belongs to.
		return new String[][] { 
				{ "LeserNi", "Leser" },
				{ "KatalogNi", "Katalog" }, 
				{ "MedienNi", "Medien" },
				{ "IntKreisNi", "InterKreis" },
				{ "SperrungNi", "Sperrung" }, 
				{ "SperrKatNi", "SperrKat" },
				{ "BenutzerNi", "Benutzer" }, 
				{ "NichtVfNi", "Nichtverf" },
				{ "AuslGruNi", "AuslGrupp" }, 
				{ "LeserGruNi", "LeserGrupp" },
				{ "KlarSystNi", "KlarSyst" }, 
				{ "SpracheNi", "Sprache" },
				{ "ReiheNi", "Reihe" }, 
				{ "IntKreisNi", "InterKreis" },
				{ "MandantNi", "Mandant" }, 
				{ "SynonymeNi", "Synonyme" },
				{ "BeschaedNi", "Beschaed"},
				{ "ProjektNi", "Projekt"}
				};
	}

	@Override
	protected void doSpecials() {
		// The status text is shown before the catalog pass starts, and its count is reported under
		// the same label.
		this.setStatusInformation(R.getString("Katalog-Aktualisierungen"));
		report(R.getString("Katalog-Aktualisierungen"), checkKataSavings());
	}
	
	private int checkKataSavings() {
		int returnValue = 0;
		DoKata objKata = new DoKata();
		objKata.select("*");
		while (objKata.nextRow()) {
			// Every catalog row is saved, and only rows whose save returns true are logged as
			// changed and counted.
			if (objKata.save()) {
				Logger.getInstance().info(this.getClass() , "changed: " + objKata.getRAKline1());
				returnValue++;
			}
		}
		objKata.closeQuery();
		return returnValue;
	}

	@SuppressWarnings("unused")
	private int repareInvoices() {
		int prevLeserNi = -1;
		int changed = 0;
		int newRechnNr = -1;
		int prevRechnNr = -2;
		int prevPrevLeserNi = -2;
		DoRechnung objRechnung = new DoRechnung();
		objRechnung.select("*", (String) null, "RechnNr, LeserNi, KatalogNi, MedienNi");
		while (objRechnung.nextRow()) {
			int rechnNr = objRechnung.getInt("RechnNr");
			int leserNi = objRechnung.getInt("LeserNi");
			if (rechnNr == prevRechnNr) {
				if (prevPrevLeserNi != -2) {
					if (leserNi != prevPrevLeserNi && leserNi != prevLeserNi) {
						newRechnNr = Parameter.getInstance().getNextInvoiceNbr();
					}
					if (leserNi != prevLeserNi) {
						changed++;
						objRechnung.setInt("RechnNr", newRechnNr);
						objRechnung.save();
					}
				}
				prevPrevLeserNi = leserNi;
			} else {
				prevLeserNi = leserNi;
				prevRechnNr = rechnNr;
				prevPrevLeserNi = -2;
			}
		}
		objRechnung.closeQuery();
		return changed;
	}
}
