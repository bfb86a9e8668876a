package lib.wui;

import java.awt.Frame;
import java.sql.Date;

import lib.common.Parameter;
import lib.common.R;
import lib.common.WordWriter;
import lib.data.DoKauf;
import lib.data.InvoiceData;
import lib.data.LetterData;

/**
 * Invoice to one reader: the ticked rows of the table become the media lines of one InvoiceData
 * with the next invoice number, which WordWriter fills into the chosen template.
 */
public abstract class ReaderSingleInvoiceDialog extends ReaderSingleLetterDialog
{
	// No initializer: refreshTable() of a subclass may create it while the base constructor runs.
	protected DoKauf doKauf;

	private InvoiceData invoiceData;

	public ReaderSingleInvoiceDialog(Frame frame)
	{
		super(frame);
		setTitle(R.getString("Rechnung"));
	}

	/** Fills the media line m from the table row (model index). */
	protected abstract void appendFromTable(LetterData.Media m, int row);

	protected boolean isToSelect(int tage)
	{
		return tage > 0;
	}

	protected void load()
	{
		invoiceData = new InvoiceData();
		invoiceData.leserNi = doLeser.getIdentifyValueInt();
		invoiceData.leserGruNi = doLeser.getInt("LeserGruNi");
		invoiceData.auslGruNi = doLeser.getInt("AuslGruNi");
		invoiceData.writeToGuardianIfAvailable = Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN);
		invoiceData.invoiceNbr = Parameter.getInstance().getNextInvoiceNbr();
		invoiceData.invoiceDate = new Date(System.currentTimeMillis());
		invoiceData.buchungszeichen = doLeser.getText("AusweisId").trim();
		for (int row = 0; row < tableModel.getRowCount(); row++)
		{
			if (Boolean.TRUE.equals(tableModel.getValueAt(row, 0)))
			{
				LetterData.Media m = invoiceData.new Media();
				appendFromTable(m, row);
				invoiceData.mediaVector.add(m);
			}
		}
	}

	protected void prepareDocuments()
	{
		if (wordWriter == null)
		{
			// The invoice is only written as a document; nothing is booked.
			wordWriter = new WordWriter()
			{
				public void book(LetterData letterData)
				{
				}
			};
		}
		prepareDocument(invoiceData, templateLink.getTemplatePath());
	}
}
