/*
 * Shows the loan account of the current reader as a table with one row per loan, giving medium
 * type, reservation count, title, medium label, lend date, return date and, when the SHOW_PROLONG
 * parameter is set, the prolongation count. Rows come from a query on the loan table filtered by
 * the reader's id, and each row is completed by loading the medium and then its catalog record. A
 * change of the current reader, or a change reported by the transaction loan object, triggers
 * refresh, which rebuilds the title and the list and then enables the buttons. Buttons prolong,
 * show reservations, copy to the clipboard or switch the reader, and a right-click popup moves
 * selected loans to another reader. free detaches both listeners before releasing the data
 * objects.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.print.TableToClipboard;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DefaultNumberCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoMedien;

public class AccountInlay extends LoanStuffInlay {
	
	/**
	 * Carries out prolongation, reservation checks and lender changes for the selected loans.
	 */
	private LendTransaction lendTransaction;
	/**
	 * Cursor over the listed loan rows; it is created in createListDataObjects and read in
	 * getRowObjects.
	 */
	private DoAusl doAuslForListing;
	/**
	 * Separate loan object used for per-loan prolongation and as the source of change events that
	 * refresh the list.
	 */
	private DoAusl doAuslTransaction;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoAuslGru doAuslGru;
	private DataSelectionListener currentReaderSelectionListener;
	private DataChangeListener lendChangeListener;
	Window primeWindow;

	private MustButton buttonProlong;
	private MustButton buttonReservation;
	private MustButton buttonPrint;
	private MustButton buttonClipboard;
	private MustButton buttonReminder;
	private MustButton buttonInvoice;
	
	/**
	 * Number of listed loans whose return date is already past; it is reset in beginListFill and
	 * reported in completeListFill.
	 */
	private int countDelayed;

	// shows return dates in the past highlighted in red
	private class Renderer extends DefaultTableCellRenderer {
		/**
		 * Taken once when the renderer is built, so rows are compared against the time the table
		 * was set up, not against the time of each repaint.
		 */
		long today = System.currentTimeMillis();
		public Renderer() {
			super();
		}
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Renderer result = (Renderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Date) {
				Date date = (Date) value;
				result.setText(new DateString(date).getEditableDateStringShort());
				// A past return date gets white text on red whether or not the row is selected; a
				// selected row otherwise keeps the selection background and only gets white text.
				if (date.getTime() < today) {
					result.setForeground(Color.WHITE);
					result.setBackground(Color.RED);
				} else if (selectTable.isRowSelected(row)) {
					result.setForeground(Color.WHITE);
				} else {
					result.setForeground(Color.BLACK);
					result.setBackground(Color.WHITE);
				}
			}
			return result;
		}
	} // class Renderer


	public AccountInlay(AbstractDataListInlay.Owner o) {
		super(o);
	}

	@SuppressWarnings("unchecked")
	protected void initCalledByColumnDataListArea() {
		setTitle(R.getString("Konto"));
		lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
		doAuslTransaction = new DoAusl();
		doAuslGru = new DoAuslGru();
		setAutoInitialListFill(false);
		// One preferred width per column in display order; the optional seventh entry must follow
		// the same SHOW_PROLONG test as getColumnNames and getRowObjects, or widths and columns
		// fall out of step.
		Vector columnWidth = new Vector();
		columnWidth.add(new Integer(35));
		columnWidth.add(new Integer(20));
		columnWidth.add(new Integer(200));
		columnWidth.add(new Integer(80));
		columnWidth.add(new Integer(70));
		columnWidth.add(new Integer(70));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
			columnWidth.add(new Integer(40));
		setPreferredColumnWidth(columnWidth);
		// Caps apply to medium type (0), label (3), lend date (4), return date (5) and, if shown,
		// prolongations (6).
		setMaxColumnWidth(0, 40);
		setMaxColumnWidth(3, 150);
		setMaxColumnWidth(4, 90);
		setMaxColumnWidth(5, 90);
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG)) {
			setMaxColumnWidth(6, 50);
			selectTable.getColumnModel().getColumn(6).setCellRenderer(new DefaultNumberCellRenderer());
		}
		Vector colTip = new Vector();
		colTip.add(R.getString("Medienart"));
		colTip.add(R.getString("Vormerkungen"));
		colTip.add(R.getString("Titel"));
		colTip.add(R.getString("Medien-Etikett"));
		colTip.add(R.getString("Ausgeliehen"));
		colTip.add(R.getString("Rueckgabe-Datum"));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
			colTip.add(R.getString("Verlaengerungen"));
		selectTable.setColumnToolTipText(colTip);
		selectTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
		selectTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectTable.addAnySelectionListener(new AnySelectionListener() {
			public void selectionChanged(AnySelectionChangedEvent e) {
				// Prolongation works on any number of selected loans, while the properties button
				// (changing the return date) needs exactly one.
				buttonProlong.setEnabled(selectTable.getSelectedRowCount() >= 1);
				buttonProperties.setEnabled(selectTable.getSelectedRowCount() == 1);
			}
		});
		setInitialXLocation(150);
		setInitialYLocation(500);
		setListThreadPriority(Thread.MIN_PRIORITY);
		selectTable.getColumnModel().getColumn(4).setCellRenderer(new DefaultDateCellRenderer());
		selectTable.getColumnModel().getColumn(5).setCellRenderer(new Renderer());
		panelTop.remove(panelSelectButtons);
		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);
		buttonProperties.setToolTipText(R.getString("Rueckgabedatum_aendern"));
		buttonProperties.setVisible(GlobalInWui.getInstance().getCurrentUser().mayProlongFreely());
		buttonProlong = new MustButton(R.getString("Verlaengerung"));
		buttonProlong.setEnabled(false);
		panelButtons.add(buttonProlong, 2);
		buttonProlong.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				boolean isReserved = false;
				// Collects the loan ids of all selected rows and notes whether any of them is
				// reserved; one reserved loan is enough to require confirmation for the whole
				// batch.
				int[] selectedIds = new int[selectTable.getSelectedRowCount()];
				for (int i = 0; i < selectTable.getSelectedRowCount(); i++) {
					selectedIds[i] = selectTableModel.getIdentifier(selectTable.getSelectedRows()[i]).getIntIdentifier();
					if (lendTransaction.isReservedMedium(selectedIds[i])) {
						isReserved = true;
					}
				}
				boolean prolongIt = true;
				if (isReserved) {
					Global.getInstance().playSoundConcerning("bus_horn.wav");
					prolongIt = StandardDialog.generalConfirme(getFrame(),
							R.getString("Titel_ist_vorgemerkt"),
							new String[] {
									R.getString("Titel_ist_vorgemerkt"),
									R.getString("Trotzdem_verlaengern?") });
				}
				if (prolongIt) {
					// Users allowed to prolong freely choose a target date that applies to every
					// selected loan; the others get the standard per-loan prolongation, one call
					// per id.
					if (GlobalInWui.getInstance().getCurrentUser().mayProlongFreely()) {
						DlProlongUntil prolongUntil = DlProlongUntil.getInstance(getFrame());
						prolongUntil.setVisible(true);
						if (!prolongUntil.isCanceled()) {
							lendTransaction.prolong(selectedIds, prolongUntil.getDate());
							setMessage(R.getString("Medium_verlaengert"));
						}
					} else {
						for (int auslId : selectedIds)
							doAuslTransaction.prolong(auslId);
					}
				}
			}
		});
		selectTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					MustPopupMenu popup = new MustPopupMenu(getFrame(), selectTable);
					if (selectTable.getSelectedRowCount() > 0) {
						// The command string is the one that actionPerformed checks to start the
						// lender change.
						popup.addMenuItem(R.getString("Umbuchen") + "...", "changeLenderAction");
					}
					// The popup is shown only if it has items, so a right-click with no selected
					// row does nothing.
					if (popup.getComponentCount() > 0) {
						Point globlaLocation = GlobalInWui.getInstance().getAbsoluteLocationOf(selectTable);
						// Places the popup 20 pixels right of and 10 pixels above the click,
						// converted to screen coordinates via the table's absolute location.
						popup.setLocation(new Point((int) (globlaLocation.getX() + e.getPoint().getX() + 20), (int) (globlaLocation.getY() + e.getPoint().getY() - 10)));
						popup.setVisible(true);
					}
				}
			}
		});
		buttonPrint = createButton("Print24.gif", "Pri", R.getString("Konto-Druck"));
		buttonPrint.setEnabled(false);
		panelButtons.add(buttonPrint);
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				// The print button only shows a text notice and does not print.
				StandardDialog.presentText(getFrame(), new String[] { R
						.getString("Druck-Light-Einschraenkung") });
			}
		});
		buttonClipboard = createButton("Paste24.gif", "Clp", R.getString("Uebertraegt_Konto-Daten_ins_Clipboard"));
		buttonClipboard.setEnabled(false);
		panelButtons.add(buttonClipboard);
		buttonClipboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				new TableToClipboard(R.getString("Konto"), "Perpustakaan", selectTable, getColumnNames());
				setMessage(R.getString("Kontodaten_sind_im_Clipboard"));
			}
		});
		buttonReservation = new MustButton(R.getString("Vormerkungen"));
		buttonReservation.setEnabled(false);
		panelButtons.add(buttonReservation);
		buttonReservation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				new FrReservationsOfUsers(getFrame(), Global.getInstance().currentReader.getIdentifyValueInt()).setVisible(true);
			}
		});

		MustButton buttonNewIdentify = new MustButton(R.getString("Leserwechsel"));
		buttonNewIdentify.setToolTipText(R.getString("Konto_eines_anderen_Lesers_anzeigen"));
		panelButtons.add(buttonNewIdentify); buttonNewIdentify.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generalActionBeginnung();
				identifyReader();
			}
		});

		// The listener is kept in a field so that free can remove it from the current reader
		// again.
		Global.getInstance().currentReader.addDataSelectionListener(currentReaderSelectionListener = new DataSelectionListener() {
			public void DataSelectionPerformed(DataSelectionEvent e) {
				refresh();
			}
		});
		doAuslTransaction.addDataChangeListener(lendChangeListener = new DataChangeListener() {
			public void dataChangePerformed(DataChangedEvent e) {
				// Only changes to the loan table itself cause a reload; events for other entities
				// are ignored.
				if (e.getEntityName().equals(doAuslTransaction.getTableName())) {
					refresh();
				}
			}
		});
		// A dunning level above zero is shown as a persistent message, e.g. level 2 gives the
		// "Mahnstufe" text followed by " 2".
		int dunningLevel = Global.getInstance().currentReader.getDunningLevel(); if (dunningLevel > 0) setMessageToKeep(R.getString("Mahnstufe") + " " + dunningLevel);
	} // initCalledByColumnDataListArea


	/**
	 * Header texts in the same order as the values built by getRowObjects; the seventh column
	 * exists only when SHOW_PROLONG is set.
	 */
	protected String[] getColumnNames() {
		Vector columnNames = new Vector();
		columnNames.add(R.getString("MA"));
		columnNames.add(R.getString("V"));
		columnNames.add(R.getString("Titel"));
		columnNames.add(R.getString("Barcode"));
		columnNames.add(R.getString("Ausleihe"));
		columnNames.add(R.getString("Rueckgabe"));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
			columnNames.add(R.getString("Verl"));
		return (String[]) columnNames.toArray(new String[columnNames.size()]);
	}

	/**
	 * Opens the medium and catalog objects on the same connection as the listing object, because
	 * getRowObjects loads through them for every row.
	 */
	protected DataObject createListDataObjects(Connection con) {
		doMedien = new DoMedien(con, GlobalInWui.getInstance());
		doKata = new DoKata(con, GlobalInWui.getInstance());
		return doAuslForListing = new DoAusl(con);
	}

	protected String getSelectionFields() {
		return "MedienNi, LeserNi, AuslDatum, Rueckgabe, AnzVerl";
	}

	/**
	 * Restricts the list to loans of the current reader; with no reader identified the id is zero
	 * or less.
	 */
	protected String getWhereCondition() {
		return "LeserNi = " + Global.getInstance().currentReader.getIdentifyValueInt();
	}

	/**
	 * Sorting by return date puts the loans due first at the top.
	 */
	protected String getOrderByFields() {
		return "Rueckgabe";
	}

	/**
	 * Reads the current loan record, loads its medium by MedienNi and then the catalog entry by
	 * that medium's KatalogNi, so the three loads must run in this order. As a side effect it
	 * counts overdue loans; a loan without a return date is never counted.
	 */
	public Object[] getRowObjects() {
		doMedien.load(doAuslForListing.getInt("MedienNi"));
		doKata.load(doMedien.getInt("KatalogNi"));
		if (doAuslForListing.getDate("Rueckgabe") != null &&
				doAuslForListing.getDate("Rueckgabe").getTime() < System.currentTimeMillis())
			countDelayed++;
		Vector rowObjects = new Vector();
		rowObjects.add(GlobalInWui.getInstance().getMedartObject(doKata.getText("MedArtKb").trim()));
		rowObjects.add(Integer.valueOf(doKata.getReservationCount()));
		rowObjects.add(doKata.getText("RAKkurz"));
		rowObjects.add(doMedien.getText("MedienEtik"));
		rowObjects.add(doAuslForListing.getDate("AuslDatum"));
		rowObjects.add(doAuslForListing.getDate("Rueckgabe"));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
			rowObjects.add(Integer.valueOf(doAuslForListing.getInt("AnzVerl")));
		return rowObjects.toArray(new Object[rowObjects.size()]);
	}

	/**
	 * Resetting the counter before each fill keeps repeated refreshes from adding up overdue
	 * counts.
	 */
	protected void beginListFill() {
		super.beginListFill(); countDelayed = 0;
	}
	protected void completeListFill() {
		super.completeListFill();
		// E.g. two loans due yesterday out of five give the overdue text followed by ": 2"; with
		// none, no message is set.
		if (countDelayed > 0) setMessageToKeep(R.getString("Ueberfaellige_Medien") + ": " + countDelayed);
	}

	protected String getNotFoundNotification() {
		// Returns an empty text when no reader is identified, so an empty table then shows no "no
		// loans" notice.
		if (Global.getInstance().currentReader.getIdentifyValueInt() <= 0)
			return "";
		else
			return R.getString("Keine_ausgeliehenen_Medien");
	}

	protected void repaintSelectTable() {
		super.repaintSelectTable();
		// Raises primeWindow after each repaint, but only when that field has been set from
		// elsewhere.
		if (primeWindow != null)
			primeWindow.toFront();
	}

	/**
	 * Handles the popup's lender-change command by letting the user pick another reader and moving
	 * the selected loans to that reader; a cancelled choice leaves the loans unchanged, and every
	 * other command goes to the base class.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("changeLenderAction".equals(e.getActionCommand())) {
			generalActionBeginnung();
			DlLeserSl dlg = new DlLeserSl(getFrame());
			dlg.setVisible(true);
			if (dlg.getChosenIdentifier() != null) {
				lendTransaction.changeLender(dlg.getChosenIdentifier(), getSelectedIdentifiers());
			}
			generalActionEnding();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Print, clipboard and reservation buttons make sense only for an identified reader (id above
	 * zero).
	 */
	void controlUIbyReaderIdentification() {
		boolean available = Global.getInstance().currentReader.getIdentifyValueInt() > 0;
		buttonPrint.setEnabled(available);
		buttonClipboard.setEnabled(available);
		buttonReservation.setEnabled(available);
	}

	/**
	 * Returns false and leaves the view unchanged if the barcode identification dialog does not
	 * succeed; otherwise the account is reloaded.
	 */
	private boolean identifyReader() {
		if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(Global.getInstance().identifiedReader, getFrame(), true)) {
			return false;
		}
		refresh();
		return true;
	}

	void refresh() {
		String titlePart = R.getString("Konto");
		// For an identified reader the title reads like "Konto von <name>, <group>", with the
		// group part only when the reader has a group id above zero.
		if (Global.getInstance().currentReader.getIdentifyValueInt() > 0) {
			titlePart += R.getString("_von(of)") + " " + Global.getInstance().currentReader.getTitledFullName();
			if (Global.getInstance().currentReader.getInt("AuslGruNi") >
			0) {
				doAuslGru.load(Global.getInstance().currentReader.getInt("AuslGruNi"));
				titlePart += ", " + doAuslGru.getText("AuslGruBz");
			}
			// The reservation button is visible only while the reader has reservations; without an
			// identified reader its visibility is left as it was.
			buttonReservation.setVisible(lendTransaction.hasReservations(Global.getInstance().currentReader.getIdentifyValueInt()));
		}
		setTitle(titlePart);
		// The list is refreshed before any reader message is shown, so the dialog appears over an
		// up-to-date account.
		refreshList();
		if (Global.getInstance().currentReader.getIdentifyValueInt() > 0 && Global.getInstance().currentReader.getText("Nachricht").length() > 0)
			GlobalInWui.getInstance().presentUserMessage(getFrame(), Global.getInstance().currentReader.getIdentifier());
	}

	/**
	 * Every list refresh also re-evaluates which buttons depend on an identified reader.
	 */
	public void refreshList() {
		super.refreshList();
		controlUIbyReaderIdentification();
	}

	protected void free() {
		// Listeners are removed before the data objects are freed, so no event can refresh the
		// view during teardown.
		Global.getInstance().currentReader.removeDataSelectionListener(currentReaderSelectionListener);
		doAuslTransaction.removeDataChangeListener(lendChangeListener); lendChangeListener = null;
		super.free();
		// The listing, medium and catalog objects exist only once createListDataObjects has run,
		// hence the null checks.
		if (doAuslForListing != null) { doAuslForListing.free(); }
		doAuslTransaction.free();
		if (doMedien != null) { doMedien.free(); }
		if (doKata != null) { doKata.free(); }
	} // free

} // main class ================================================================================================================
