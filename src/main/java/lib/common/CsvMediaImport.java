package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ThreadController;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;

/**
 * Imports media from a text file: one copy per line, fields separated by semicolons (a field in
 * double quotes may hold semicolons), in the order barcode, ISBN, author, title, subtitle, volume,
 * place, publisher, year, authored work, added entries, media type, class group, its addition,
 * addition 2, extent, catchwords, series, annotation, edition. A line whose ISBN (or, without
 * ISBN, whose author and title as in the line before) names a known title adds a copy to it; a
 * barcode already present skips the line.
 */
public class CsvMediaImport {

	private AliveConfirmer aliveConfirmer;
	private ThreadController statusInfoPresenter;
	private int importAmount;

	public void setAliveConfirmer(AliveConfirmer aliveConfirmer) {
		this.aliveConfirmer = aliveConfirmer;
	}

	public void setStatusInfoPresenter(ThreadController statusInfoPresenter) {
		this.statusInfoPresenter = statusInfoPresenter;
	}

	/** Titles created by the last import. */
	public int getImportAmount() {
		return importAmount;
	}

	/** charset null: the default charset of the system. */
	public void importFromTextFile(String path, Charset charset) {
		importAmount = 0;
		int lineNbr = 0;
		String lastKey = null;
		int lastKatalogNi = 0;
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), charset != null ? charset : Charset.defaultCharset())) {
			String line;
			while ((aliveConfirmer == null || aliveConfirmer.isToRun()) && (line = reader.readLine()) != null) {
				lineNbr++;
				if (lineNbr == 1 && line.startsWith("\uFEFF"))
					line = line.substring(1);
				String[] f = split(line);
				CatalogData cd = toCatalogData(f);
				String barcode = f[0];
				if (cd.titel.length() == 0)
					continue;
				if (barcode.length() > 0 && CatalogDataImport.firstInt("select count(*) from Medien where MedienEtik = ?", barcode) > 0) {
					Logger.getInstance().info(getClass(), "line " + lineNbr + ": " + barcode + " " + R.getString("Mediennummer_bereits_vorhanden"));
					continue;
				}
				String key = cd.autor + "\t" + cd.titel + "\t" + cd.untTitel + "\t" + cd.bandangabe;
				DoKata kata = new DoKata();
				boolean known = cd.ISBN.length() > 0 ? kata.loadByISBN(cd.ISBN, 0) : key.equals(lastKey) && kata.load(lastKatalogNi);
				if (!known) {
					kata.newRowWithNextIdentifierAllocation();
					kata.set(cd, 2);
					if (!kata.save())
						continue;
					importAmount++;
					report(importAmount + R.getString("_Titel_importiert."));
				}
				lastKey = key;
				lastKatalogNi = kata.getIdentifyValueInt();
				if (barcode.length() > 0) {
					DoMedien medien = new DoMedien();
					medien.newRowWithNextIdentifierAllocation();
					medien.setInt("KatalogNi", lastKatalogNi);
					medien.setText("MedienEtik", barcode);
					medien.save();
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			report(e.toString());
		}
	}

	private static CatalogData toCatalogData(String[] f) {
		CatalogData cd = new CatalogData();
		cd.ISBN = f[1];
		cd.autor = f[2];
		cd.titel = f[3];
		cd.untTitel = f[4];
		cd.bandangabe = f[5];
		cd.verlagsort = f[6];
		cd.verlag = f[7];
		cd.erschJahr = f[8].matches("[0-9]{1,4}") ? Integer.parseInt(f[8]) : 0;
		cd.verfasserWerk = f[9].matches("(?i)j|ja|y|yes|x|1|true|wahr");
		cd.nebenEintr = f[10];
		cd.medArtKb = f[11].length() > 0 ? f[11] : DoMedArt.StaticShortDescriptions[0];
		cd.systemId = f[12];
		cd.signFort = f[13];
		cd.signTeil3 = f[14];
		cd.umfang = f[15];
		cd.schlagwort = f[16];
		cd.reihe = f[17];
		cd.annotation = f[18];
		cd.auflage = f[19];
		return cd;
	}

	/** The 20 trimmed fields of a line (missing ones empty); "" in a quoted field is a quote. */
	static String[] split(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				field.append(c);
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == ';' && !quoted) {
				fields.add(field.toString().trim());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString().trim());
		while (fields.size() < 20)
			fields.add("");
		return fields.toArray(new String[0]);
	}

	private void report(String status) {
		if (statusInfoPresenter != null)
			statusInfoPresenter.setStatusInformation(status);
	}
}
