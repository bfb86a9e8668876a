/*
 * Shows a dialog with a reader's current loans and lets the user tick loans and produce letters
 * through word processing. The constructor builds a vertical split: a template attribute list on
 * top and a checkbox table of loans below. present loads the reader and fills the table. act runs
 * the abstract load, prepareDocuments and afterExecution steps around a batch or interactive
 * word-processing session. Subclasses decide which rows start ticked (isToSelect) and which
 * documents are produced.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.BatchWordProcessing;
import de.lorvatra.util.InteractiveWordProcessing;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TemplateLink;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import lib.common.Parameter;
import lib.common.R;
import lib.common.WordWriter;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMahnung;
import lib.data.DoMedien;
import lib.data.LetterData;

/**
 * Aufsatz fuer den Dialog, der einzelne Schreiben oder Schreiben an mehrere Leser versenden soll
 */
public abstract class ReaderSingleLetterDialog extends ParameterDialogWithStorage
{
	/**
	 * Top holds the attribute list with the template link; bottom holds the scrollable loan table.
	 */
	protected JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	protected TemplateLink templateLink;
	protected TableModel tableModel;
	protected RecordSelectTable table;

	protected DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
	protected DoAusl doAusl = new DoAusl();
	protected DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
	protected DoKata doKata = new DoKata(GlobalInWui.getInstance());
	protected DoAuslGru doAuslGru = new DoAuslGru();
	protected DoMahnung doMahnung = new DoMahnung();

	/**
	 * Stays null until act picks the batch or interactive implementation, so prepareDocument only
	 * works while act is running.
	 */
	protected AbstractWordProcessing wp = null;
	protected WordWriter wordWriter;

	/**
	 * When true, act creates BatchWordProcessing and prints without keeping documents
	 * (printAndForget) before exec.
	 */
	protected boolean batch = false;

	public ReaderSingleLetterDialog(Frame frame)
	{
		super(frame, Parameter.getInstance());
		setCursor(waitCursor);
		tableModel = new TableModel(getColumnHeaders());
		table = new RecordSelectTable(tableModel);
		currentAttributeList = new AttributeList();
		templateLink = new TemplateLink(frame);
		templateLink.addTo(currentAttributeList, R.getString("Vorlage"));
		jSplitPane1.add(currentAttributeList, 0);
		jSplitPane1.setBottomComponent(new JScrollPane(table));
		// No reader is loaded yet at this point; present refreshes the table again after loading
		// one.
		refreshTable();
		getContentPane().add(jSplitPane1, BorderLayout.CENTER);
		setPreferreColumnWidth(getPreferreColumnWidth());
		MustButton buttonSelect = new MustButton(R.getString("Alle_selektieren")); //$NON-NLS-1$
		panelButtons.add(buttonSelect);
		buttonSelect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Writes through the model for every row, so it ticks hidden rows as well as the
				// visible ones.
				for (int r = 0; r < tableModel.getRowCount(); r++)
					tableModel.setValueAt(Boolean.TRUE, r, 0);
			}
		});
		MustButton buttonDeselect = new MustButton(R.getString("Alle_deselektieren")); //$NON-NLS-1$
		panelButtons.add(buttonDeselect);
		buttonDeselect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				for (int r = 0; r < tableModel.getRowCount(); r++)
					tableModel.setValueAt(Boolean.FALSE, r, 0);
			}
		});

		// make the model sortable
		tableModel.setRowSorter(table);
		setCursor(defaultCursor);
	}

	/**
	 * Six widths for the six headers; setPreferreColumnWidth addresses columns by position, so a
	 * longer array than the column count makes getColumn fail.
	 */
	protected int[] getPreferreColumnWidth()
	{
		return new int[] { 40, 250, 80, 70, 50, 70 };
	}

	protected String[] getColumnHeaders()
	{
		return new String[] { R.getString("Verw."), R.getString("Titel"),
			R.getString("Barcode"), R.getString("Faellig"), R.getString("Tage"),
			R.getString("Gemahnt") };
	}

	/**
	 * Load the given lender and show the dialog.
	 * 
	 * @param leserNi the lender identifier value
	 */
	public void present(int leserNi)
	{
		doLeser.load(leserNi);
		setTitle(getTitle() + " (" + doLeser.getTitledFullName() + ")");
		refreshTable();
		setVisible(true);
	}

	protected void refreshTable()
	{
		tableModel.removeAll();
		// Each loan row of the reader loads its medium (barcode, catalog key) and then the catalog
		// entry (short title) into the shared data objects.
		doAusl.select("*", "LeserNi = " + doLeser.getIdentifyValueInt());
		while (doAusl.nextRow())
		{
			doMedien.load(doAusl.getInt("MedienNi"), "KatalogNi, MedienEtik");
			doKata.load(doMedien.getInt("KatalogNi"), "RAKkurz");

			// Ordered newest first and only the first row is read, so mahndatum is the latest
			// reminder date, or null if none exists.
			doMahnung
				.select(
					"*",
					"MedienNi = " + doAusl.getInt("MedienNi") + " and LeserNi = " +
						doLeser.getIdentifyValueInt(), "Mahndatum Desc");
			Date mahndatum = null;
			if (doMahnung.nextRow()) mahndatum = doMahnung.getDate("Mahndatum");
			doMahnung.closeQuery();

			Date faellig = doAusl.getDate("Rueckgabe");

			// Negative day differences are clamped to 0, e.g. -3 becomes 0, before the value is
			// shown and passed to isToSelect.
			int tage =
				MustCalendar.getDiffDays(faellig, new Date(System.currentTimeMillis()));
			// @formatter:off
			if (tage < 0)
				tage = 0;

			// Values follow the header order (checkbox, title, barcode, due, days, reminded); the
			// row is keyed by the medium identifier.
			tableModel.addIndexedRow(
				new Object[] {
					new Boolean(isToSelect(tage)), doKata.getText("RAKkurz"),
					doMedien.getText("MedienEtik").trim(), faellig,
					tage,
					mahndatum },
				 doMedien.getIdentifier()
				);
			// @formatter:on
		}
		doAusl.closeQuery();
	}

	/**
	 * Gives the initial checkbox state of a loan row from its clamped day count.
	 */
	protected abstract boolean isToSelect(int tage);

	public void setPreferreColumnWidth(final int[] widths)
	{
		for (int i = 0; i < widths.length; i++)
		{
			table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		}
	}

	protected boolean isInputAccepted()
	{
		return true;
	}

	/**
	 * Order matters: load runs first, the loan group must be loaded before prepareDocuments, and
	 * exec runs only after all documents are prepared.
	 */
	protected void act()
	{
		load();
		try
		{
			if (batch)
			{
				wp = new BatchWordProcessing();
			}
			else
			{
				wp = new InteractiveWordProcessing();
			}
			wp.setNoteNotMatchingBookmarks(false);
			doAuslGru.load(doLeser.getInt("AuslGruNi"));
			prepareDocuments();
			if (batch)
				wp.printAndForget();
			wp.exec();
			afterExecution();
		}
		catch (Exception e)
		{
			// Any exception from these steps is shown as a warning and logged; super.act still
			// runs afterwards.
			StandardDialog.presentText(ownerFrame, new String[] {
				R.getString("Senden_nicht_moeglich"), e.getMessage() }, "Warning");
			Logger.getInstance().error(getClass(), e);
		}
		super.act();
	}

	protected abstract void load();

	protected abstract void prepareDocuments();

	/**
	 * Uses wordWriter, which this class never assigns, so a subclass has to set it before
	 * prepareDocuments calls this.
	 */
	protected void prepareDocument(LetterData data, String filename)
	{
		wordWriter.prepareDocument(data, wp, filename);
	}

	protected abstract void afterExecution();

	protected class TableModel extends RecordSelectTableModel
	{

		public TableModel(String[] columnNames)
		{
			super(columnNames);
		}

		/**
		 * Only the checkbox column can be edited; all data columns are read-only.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 0)
				return true;
			else
				return false;
		}
	}

	private class Editor extends DefaultCellEditor
	{

		public Editor(JCheckBox checkBox)
		{
			super(checkBox);
		}

		/**
		 * Reports every cell as editable, regardless of the triggering event.
		 */
		public boolean isCellEditable(EventObject anEvent)
		{
			return true;
		}
	}
}
