/*
 * Prints one title by loading its DoKata and writing an HTML page: a heading, a table of the
 * title's filled columns, then a table of its copies. The page is then opened in the browser. If
 * the title cannot be loaded, nothing happens, and an IOException while writing is only logged.
 */
package lib.wui;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.util.Browser;
import de.lorvatra.util.Miscellaneous;

import java.io.IOException;

import lib.common.Global;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Printout of a title: its filled columns and its copies, as the HTML page
 * &lt;userdata&gt;/title.html shown in the browser.
 */
public class PrKataPr extends DataPropertyPrint
{
	public void print(Identifier identifier)
	{
		DoKata doKata = new DoKata(GlobalInWui.getInstance());
		// A title that cannot be loaded produces no page and no message.
		if (!doKata.load(identifier))
			return;
		try
		{
			// The file name is fixed, so each printout overwrites the previous one.
			HtmlFile out = new HtmlFile(Global.getPerpustakaanUserDataDir() + "/title" + HtmlFile.HTML_FILE_EXTENSION,
					doKata.getText("RAKkurz"), "Perpustakaan");
			out.outputHeader(true);
			// The heading is written unconverted, so its text goes through getReplacement first.
			out.writelnNonConverted("<H2>" + Miscellaneous.getReplacement(doKata.getText("RAKkurz")) + "</H2>");
			out.beginTable();
			for (AbstractAttribute a : doKata.getAttributes())
			{
				String value = doKata.getText(a.getFieldName()).trim();
				// Skips empty values, the value "0" and columns whose names end in "SF". Example:
				// an unset number column that reads "0" gets no row.
				if (value.length() > 0 && !"0".equals(value) && !a.getFieldName().endsWith("SF"))
					out.writeTableRow(new String[] { Miscellaneous.getReplacement(a.toString()),
							Miscellaneous.getReplacement(value) });
			}
			out.endTable();
			out.writelnNonConverted("<H3>" + Miscellaneous.getReplacement(R.getString("Exemplarangaben")) + "</H3>");
			out.beginTable();
			DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
			WhereCondition where = new WhereCondition(doMedien);
			where.append("KatalogNi", identifier.getIntIdentifier());
			// The copies are ordered by MedienEtik, and each row shows the label, the room and the
			// lending state.
			doMedien.select("*", where, "MedienEtik");
			while (doMedien.nextRow())
				out.writeTableRow(new String[] { Miscellaneous.getReplacement(doMedien.getText("MedienEtik")),
						Miscellaneous.getReplacement(doMedien.getText("RaumBez")),
						Miscellaneous.getReplacement(doMedien.getLendState()) });
			doMedien.closeQuery();
			out.endTable();
			out.outputFooter();
			out.close();
			// The browser gets a file URL built from the absolute path of the written page.
			Browser.visitURL("file://" + out.getFile().getAbsolutePath());
		}
		catch (IOException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}
}
