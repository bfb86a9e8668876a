/*
 * Proposes a first barcode and an amount, and rejects the input if any derived barcode already
 * exists. act() then saves one copy per barcode for the title and prints the labels on a
 * background thread. getBarcodes rebuilds the list from the fields on each call, so
 * isInputAccepted and act see the same codes. Sheet reads the layout settings on every print call.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ThreadPrivConn;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.BarcodePrint;
import de.lorvatra.print.PageDrawerPrinting;
import de.lorvatra.print.SimplePrinting;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoMedien;

/**
 * Creates copies of a title with consecutive barcodes (the number at the end of the first barcode
 * counts up, keeping its width) and prints their barcode labels on the label sheet of the settings.
 */
public final class FrSbBarcodePrintWithMediaCreation extends ParameterDialog
{
	/** Label sheets (BarcodePrint forms 1-3): columns, rows, label width and height in mm. */
	private static final double[][] SHEETS = { { 3, 8, 70, 36 }, { 3, 10, 70, 29.7 }, { 4, 12, 48.5, 25.4 } };

	private final int katalogNi;
	private final DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
	private final MustIntField amount;
	private final MustTextField firstBarcode;
	private boolean canceled = true;

	public FrSbBarcodePrintWithMediaCreation(Frame ownerFrame, Identifier katalogIdentifier)
	{
		super(StandardDialog.optimize(ownerFrame));
		katalogNi = katalogIdentifier.getIntIdentifier();
		setTitle(R.getString("Medien_erzeugen_und_Barcodes_drucken"));
		newPanel();
		amount = createIntField(R.getString("Anzahl_Exemplare"));
		amount.setMaxValue(500);
		amount.setIntValue(1);
		firstBarcode = createTextField(R.getString("Erster_Barcode"), 20);
		firstBarcode.setText(getNextFreeBarcode());
		creationEnding();
	}

	/** One more than the highest all-digit barcode, "1" if there is none. */
	private static String getNextFreeBarcode()
	{
		long max = 0;
		try (Statement st = Global.getInstance().getMainConnection().createStatement();
				ResultSet rs = st.executeQuery("select MedienEtik from Medien"))
		{
			while (rs.next())
			{
				String code = rs.getString(1) == null ? "" : rs.getString(1).trim();
				// Only 1 to 18 digits are parsed, which keeps Long.parseLong in range; other codes
				// are ignored. Codes 00041, A17 and 39 give max 41 and the proposal "42", without
				// leading zeros.
				if (code.matches("[0-9]{1,18}"))
					max = Math.max(max, Long.parseLong(code));
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(FrSbBarcodePrintWithMediaCreation.class, e);
		}
		// With no all-digit code, the proposal is "1".
		return String.valueOf(max + 1);
	}

	/** The barcodes to create, null if the first one does not end in a number. */
	private Vector<String> getBarcodes()
	{
		String first = firstBarcode.getText().trim();
		int digits = first.length();
		// Walks back over the trailing digits: for "AB0099" digits stops at 2, giving prefix "AB"
		// and number "0099".
		while (digits > 0 && Character.isDigit(first.charAt(digits - 1)))
			digits--;
		if (digits == first.length() || first.length() - digits > 18)
			return null;
		String prefix = first.substring(0, digits);
		String number = first.substring(digits);
		long start = Long.parseLong(number);
		Vector<String> codes = new Vector<String>();
		for (int i = 0; i < amount.getIntValue(); i++)
		{
			String n = String.valueOf(start + i);
			// Zero padding keeps the width: "AB0099" and amount 3 give AB0099, AB0100, AB0101. A
			// number outgrowing the width just gets longer, as "99" then "100".
			while (n.length() < number.length())
				n = "0" + n;
			codes.add(prefix + n);
		}
		return codes;
	}

	protected boolean isInputAccepted()
	{
		Vector<String> codes = getBarcodes();
		if (amount.getIntValue() < 1 || codes == null)
		{
			setMessageToKeep(R.getString("Formal_ungueltig"));
			return false;
		}
		// The first code already in MedienEtik stops the input and is named in the message.
		for (String code : codes)
			if (doMedien.contains("MedienEtik", code))
			{
				setMessageToKeep(R.getString("Mediennummer_bereits_vorhanden") + ": " + code);
				return false;
			}
		return true;
	}

	/** Creates the copies, then prints their labels in the background. */
	protected void act()
	{
		final Vector<String> codes = getBarcodes();
		// Each save stores a new copy row set only with the title and the barcode.
		for (String code : codes)
		{
			doMedien.newRow();
			doMedien.setInt("KatalogNi", katalogNi);
			doMedien.setText("MedienEtik", code);
			doMedien.save();
		}
		canceled = false;
		final PageDrawerPrinting printing = new PageDrawerPrinting(new Sheet(codes));
		printing.setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(BarcodePrint.class));
		// The dialog does not wait for the printer.
		new ThreadPrivConn(new Runnable()
		{
			public void run()
			{
				printing.print();
			}
		}).start();
	}

	/** true unless copies were created. */
	public boolean isCanceled()
	{
		return canceled;
	}

	/** The barcode labels on sheets: the fixed text of the settings above each barcode. */
	private static final class Sheet implements Printable
	{
		private final Vector<String> codes;
		private final BarcodeDrawer drawer = new BarcodeDrawer();

		Sheet(Vector<String> codes)
		{
			this.codes = codes;
		}

		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		{
			Parameter parameter = Parameter.getInstance();
			int form = parameter.getBarcodeForm();
			double[] sheet = SHEETS[form >= 1 && form <= SHEETS.length ? form - 1 : 0];
			int columns = (int) sheet[0];
			// Rows are capped at what fits in the 297 mm A4 height. The 4 x 12 sheet at 25.4 mm
			// gives min(12, 11) = 11 rows, 44 labels a page.
			int rows = Math.min((int) sheet[1], (int) (297 / sheet[3]));
			int perPage = columns * rows;
			// With 44 per page and 50 codes, page 1 starts at 44 and prints; page 2 would start at
			// 88 and ends the job.
			if (pageIndex * perPage >= codes.size())
				return NO_SUCH_PAGE;
			Graphics2D g = (Graphics2D) graphics;
			String text = parameter.getValue(Parameter.BARCODELABELTEXT);
			g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(4, parameter.getValueAsInt(Parameter.BARCODELABELTEXTSIZE))));
			// Centres the grid on 210 x 297 mm plus the printer offsets: 3 columns of 70 mm leave
			// 0 at the left, and 8 rows of 36 mm leave (297 - 288) / 2 = 4.5 at the top.
			double top = Math.max(0, (297 - rows * sheet[3]) / 2) + parameter.getValueAsInt(Parameter.PRINTER_ADJUSTMENT_Y);
			double left = Math.max(0, (210 - columns * sheet[2]) / 2) + parameter.getValueAsInt(Parameter.PRINTER_ADJUSTMENT_X);
			for (int i = 0; i < perPage && pageIndex * perPage + i < codes.size(); i++)
			{
				int x = SimplePrinting.getPx(left + (i % columns) * sheet[2] + 4);
				int y = SimplePrinting.getPx(top + (i / columns) * sheet[3] + 3);
				if (text.length() > 0)
					g.drawString(text, x, y + g.getFontMetrics().getAscent());
				// The barcode goes below one font height plus 2, whether or not text was drawn.
				drawer.drawBarcode(g, codes.get(pageIndex * perPage + i), x, y + g.getFontMetrics().getHeight() + 2);
			}
			return PAGE_EXISTS;
		}
	}
}
