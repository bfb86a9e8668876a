package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ThreadController;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Imports catalogue data files: MAB2 as text lines ("### " record marker, then "331 Titel" etc.,
 * as the ZACK gateway delivers it) or in the band format (fields ended by 0x1E, records by 0x1D),
 * and MARC21-XML (.xml). A record whose title is known (by ISBN and/or MAB 001, kept in DokNr)
 * is left, completed or overwritten by the mode; other records become new titles, with a copy
 * when the record carries a barcode (MAB 544, third part).
 */
public class CatalogDataImport {

	private final AliveConfirmer aliveConfirmer;
	private ThreadController statusInfoPresenter;
	private boolean asciiEncoded = true;
	private int mode = 2;
	private boolean viaIsbn = true;
	private boolean viaMab001;
	private int importAmount;

	public CatalogDataImport(AliveConfirmer aliveConfirmer) {
		this.aliveConfirmer = aliveConfirmer;
	}

	/** true: DOS character set (code page 850); false (.adt files): Windows-1252. */
	public void setAsciiEncoded(boolean asciiEncoded) {
		this.asciiEncoded = asciiEncoded;
	}

	public void setStatusInfoPresenter(ThreadController statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
	}

	/** mode 0 leaves known titles, 1 completes their empty fields, 2 overwrites them. */
	public void setMode(int mode, boolean viaIsbn, boolean viaMab001) {
		this.mode = mode;
		this.viaIsbn = viaIsbn;
		this.viaMab001 = viaMab001;
	}

	/** Titles created or changed by the last importData. */
	public int getImportAmount() {
		return importAmount;
	}

	public void importData(MustFile file) throws IOException {
		importAmount = 0;
		if (file.getName().toLowerCase().endsWith(".xml")) {
			XMLMARC21CatalogDataSource source = new XMLMARC21CatalogDataSource();
			source.setMaxRecords(0);
			for (CatalogData cd : source.getFromURL(file.toURI().toString(), aliveConfirmer)) {
				if (!aliveConfirmer.isToRun())
					break;
				store(cd);
			}
			return;
		}
		String text = new String(Files.readAllBytes(file.toPath()), Charset.forName(asciiEncoded ? "IBM850" : "windows-1252"));
		for (String record : splitRecords(text)) {
			if (!aliveConfirmer.isToRun())
				break;
			store(new SelfImportingCatalogData(record));
		}
	}

	/** The records of the file, each in the line form SelfImportingCatalogData reads. */
	static List<String> splitRecords(String text) {
		List<String> records = new ArrayList<String>();
		if (text.indexOf('\u001D') >= 0 || text.indexOf('\u001E') >= 0) {
			for (String record : text.replaceAll("[\r\n]", "").split("\u001D")) {
				if (record.trim().length() < 24)
					continue;
				records.add("### " + record.substring(0, 24) + "\n" + record.substring(24).replace('\u001E', '\n'));
			}
			return records;
		}
		StringBuilder current = new StringBuilder();
		for (String line : text.split("\r\n|\n|\r")) {
			if ((line.startsWith("### ") || line.trim().length() == 0) && current.toString().trim().length() > 0) {
				records.add(current.toString());
				current.setLength(0);
			}
			if (line.trim().length() > 0)
				current.append(line).append('\n');
		}
		if (current.toString().trim().length() > 0)
			records.add(current.toString());
		return records;
	}

	private void store(CatalogData cd) {
		if ("N".equals(Parameter.getInstance().getValue(Parameter.IMPORT_SIGN))) {
			cd.systemId = "";
			cd.signFort = "";
			cd.signTeil3 = "";
		}
		if (cd.id.trim().matches("[0-9]{1,9}"))
			cd.dokNr = Integer.parseInt(cd.id.trim());
		DoKata kata = new DoKata();
		boolean known = viaIsbn && cd.ISBN.length() > 0 && kata.loadByISBN(cd.ISBN, 0);
		if (!known && viaMab001 && cd.dokNr > 0) {
			int katalogNi = firstInt("select KatalogNi from Katalog where DokNr = ? order by KatalogNi", cd.dokNr);
			known = katalogNi > 0 && kata.load(katalogNi);
		}
		if (known) {
			if (mode == 0)
				return;
			kata.set(cd, mode);
		} else {
			if (cd.titel.trim().length() == 0)
				return;
			kata.newRowWithNextIdentifierAllocation();
			kata.set(cd, 2);
		}
		if (!kata.save())
			return;
		importAmount++;
		report(importAmount + R.getString("_Titel_importiert."));
		String barcode = cd.medienEtik.trim();
		if (barcode.length() > 0 && firstInt("select count(*) from Medien where MedienEtik = ?", barcode) == 0) {
			DoMedien medien = new DoMedien();
			medien.newRowWithNextIdentifierAllocation();
			medien.setInt("KatalogNi", kata.getIdentifyValueInt());
			medien.setText("MedienEtik", barcode);
			medien.setText("ZugangsNr", cd.zugangsNr);
			medien.save();
		}
	}

	private void report(String status) {
		if (statusInfoPresenter != null)
			statusInfoPresenter.setStatusInformation(status);
	}

	static int firstInt(String sql, Object... params) {
		Connection con = Global.getInstance().getMainConnection();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			Logger.getInstance().error(CatalogDataImport.class, e);
			return 0;
		}
	}
}
