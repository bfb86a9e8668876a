/*
 * Invoice dialog for a reader's purchases. refreshTable lists each DoKauf row of the reader with
 * catalog title, purchase code, date and price, keyed by catalog id, and appendFromTable turns a
 * selected row back into invoice media data. The sale template path is read from Parameter and
 * written back to it.
 */
package lib.wui;

import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultPriceCellRenderer;

import java.awt.Frame;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKauf;
import lib.data.LetterData;

public class FrSbInvoiceSale extends ReaderSingleInvoiceDialog {

	public FrSbInvoiceSale(Frame frame) {
		super(frame);		
		// Columns 3 and 4 are Ausgabe and Preis in getColumnHeaders, hence the date and price
		// renderers.
		table.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer());
		table.getColumnModel().getColumn(4).setCellRenderer(new DefaultPriceCellRenderer());
		templateLink.setTemplatePath(Parameter.getInstance().getInvoiceTemplatePathSale());
		creationEnding();
	}

	@Override
	protected int[] getPreferreColumnWidth() {
		return new int[] { 40, 250, 80, 70, 70 };
	}
	
	@Override
	protected String[] getColumnHeaders() {
		return new String[] {
				R.getString("Verw."), R.getString("Titel"), R.getString("Kauf-Code"), R.getString("Ausgabe"), R.getString("Preis")
		};
	}

	@Override
	protected void refreshTable() {
		if (doKauf == null) {
			doKauf = new DoKauf();
		}
		tableModel.removeAll();
		double price;
		java.sql.Date date;
		doKauf.select("*", "LeserNi = " + doLeser.getIdentifyValueInt());
		while (doKauf.nextRow()) {
			doKata.load(doKauf.getInt("KatalogNi"), "RAKkurz, KaufCode, NormPreis");
			date = doKauf.getDate("KaufDatum");
			price = doKauf.getDouble("Preis");
			// A stored price of 0 falls back to NormPreis times the percentage, rounded to cents:
			// NormPreis 19.95 at 80 gives round(1596.0) / 100 = 15.96.
			if (price == 0D) {
				price = (double) Math.round(doKata.getDouble("NormPreis") 
						* (double) Parameter.getInstance().getValueAsInt(Parameter.VERRECHNUNGSPREIS_PROZENT)) / 100D;
			}
			tableModel.addIndexedRow(
					new Object[] { new Boolean(true), doKata.getText("RAKkurz"), doKata.getText("KaufCode").trim(), date, price },
					doKata.getIdentifier());
		}
		doKauf.closeQuery();
	}
	
	@Override
	protected void appendFromTable(LetterData.Media m, int row) {
		// Uses the doKauf created in refreshTable, so the table must have been filled first; the
		// row identifier is the catalog id stored there.
		int katalogNi = tableModel.getIdentifier(row).getIntIdentifier();
		doKauf.load(doLeser.getIdentifyValueInt(), katalogNi);
		doKata.load(katalogNi);
		m.katalogNi = doKata.getIdentifyValueInt();
		m.price = doKauf.getDouble("Preis");
		if (m.price == 0D) {
			m.price = (double) Math.round(doKata.getDouble("NormPreis") 
					* (double) Parameter.getInstance().getValueAsInt(Parameter.VERRECHNUNGSPREIS_PROZENT)) / 100D;
		}
	}
	
	@Override
	protected void afterExecution() {
		Parameter.getInstance().setInvoiceTemplatePathSale(templateLink.getTemplatePath());
	}
	
}
