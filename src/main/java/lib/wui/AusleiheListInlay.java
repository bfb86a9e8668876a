/*
 * Provides the lending screen where an operator scans media barcodes for the currently identified
 * reader. On Enter, `cmdBarcode()` first checks for configured command barcodes; anything else
 * goes to `book()`, which calls the lend transaction, appends a row and extends a running message
 * with loan and renewal counts. Selecting another reader on the shared `identifiedReader` fires
 * `refresh()`, which rebuilds the title, tints the barcode field for young readers, shows the
 * reader's photo and warns when stored loans reach the limit. RFID input arrives through
 * `bookFromAsynchronousInput()` while `reactivate()` has this inlay registered with the RFID
 * controller. `free()` undoes the listener registration and frees the data objects.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.Transaction;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.ImageLabel;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.Date;

import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoStatMedien;

public class AusleiheListInlay extends LoanStuffInlay {
	private LendTransaction lendTransaction;
	/**
	 * `doAusl` is the list's data object, created by `createListDataObjects` and read by
	 * `getRowObjects`. `doAuslForCounting` is a separate object, created lazily in `refresh()` and
	 * used only to count a reader's stored loans.
	 */
	private DoAusl doAusl, doAuslForCounting;
	private DoAuslGru doAuslGru = new DoAuslGru();

	private MustTextField mediaBarcode;
	private ImageLabel passbild;
	private MustButton buttonPrint;
	private DataSelectionListener identifiedReaderSelectionListener;
	private Date limitDate;
	private DoStatMedien doStatMedien;
	private int lastMedienNI = -1;
	/**
	 * `loanCount` and `prolongCount` count only the bookings made since the last `refresh()` or
	 * `clear()`; both reset them to 0. `maxLoan` is fetched again on every `refresh()`.
	 */
	private int loanCount, prolongCount, maxLoan;

	/**
	 * These are barcode field backgrounds: the first for readers under 12, the second for ages 12
	 * to 15.
	 */
	private Color color12 = new Color(253, 220, 220), color16 = new Color(253, 253, 200);

	public AusleiheListInlay(AbstractDataListInlay.Owner owner) {
		super(owner);
	}

	protected void initCalledByColumnDataListArea() {
		setHelpContext("Lend");
		lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
		setTitle(R.getString("Ausleihe"));
		setPreferredColumnWidth(new int[] { 35, 200, 80, 70 });
		setMaxColumnWidth(0, 40);
		setMaxColumnWidth(2, 150);
		setMaxColumnWidth(3, 90);
		selectTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
		selectTable.getColumnModel().getColumn(3).setCellRenderer(new DefaultDateCellRenderer(true));
		// The table is not filled from the database; its rows come only from `book()` during the
		// current reader session.
		setAutoInitialListFill(false);
		panelTop.remove(panelSelectButtons);
		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);
		buttonProperties.setToolTipText(R.getString("Rueckgabedatum_aendern"));
		newPanel();
		mediaBarcode = createTextField(R.getString("Medien-Barcode"), 20);
		mediaBarcode.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent keyEvent) {
				// Command barcodes are checked before booking, so a configured command key is
				// never passed to the lend transaction.
				if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					generalActionBeginnung();
					if (!cmdBarcode()) {
						book();
					}
					generalActionEnding();
				}
			}
		});
		// The properties button changes the return date (see its tooltip). `propertyButtonAction`
		// checks this visibility again, so hiding the button also blocks the action.
		buttonProperties.setVisible(GlobalInWui.getInstance().getCurrentUser().mayProlongFreely());

		buttonPrint = createButton("Print24.gif", "Pri", R.getString("Konto-Druck"));
		panelButtons.add(buttonPrint);
		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				generalActionBeginnung();
				StandardDialog.presentText(getFrame(), new String[] { R.getString("Druck-Light-Einschraenkung") });
			}
		});

		MustButton button = new MustButton(R.getString("Leserwechsel"));
		button.setToolTipText(R.getString("Ausleihe_fuer_anderen_Leser_durchfuehren"));
		panelButtons.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				generalActionBeginnung();
				changeReader();
			}
		});

		// The listener is kept in a field so `free()` can remove it. Every selection of a reader,
		// including one made through `changeReader()`, triggers `refresh()`.
		Global.getInstance().identifiedReader.addDataSelectionListener(
				identifiedReaderSelectionListener = new DataSelectionListener() {
					public void DataSelectionPerformed(DataSelectionEvent dse) {
						refresh();
					}
				});

		// Focus given to the inlay itself is passed on to the barcode field, so scanning works
		// right after switching windows.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent focusEvent) {
				Logger.getInstance().debug(getClass(), "got focus");
				mediaBarcode.requestFocus();
			}

			public void focusLost(FocusEvent focusEvent) {
			}
		});
		mediaBarcode.requestFocus();
		resetMessage();
	}
	
	@Override
	public String getDifferingIconName() {
		return "loan16.png";
	}

	private void changeReader() {
		printLastAccountWithLoans();
		// The identification dialog selects the new reader on the shared `identifiedReader`; the
		// selection listener then runs `refresh()`.
		GlobalInWui.getInstance().identifyByBarcodeEnterDialog(Global.getInstance().identifiedReader, getFrame());
		FrAccountSl.bringToFrontMainInstance();
		mediaBarcode.requestFocus();
	}

	/**
	 * Registering this inlay lets the RFID controller route tag reads into
	 * `bookFromAsynchronousInput`. `deactivate()` clears the registration with null.
	 */
	public boolean reactivate() {
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController().setAusleiheListInlay(this);
		return true;
	}

	public boolean deactivate() {
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController().setAusleiheListInlay(null);
		printLastAccountWithLoans();
		// `book()` sets this to the reader's id after each successful booking; leaving the screen
		// resets it to 0.
		Global.getInstance().lastLeserLoanNotPrinted = 0;
		return true;
	}
	
	public void ensureUserCanSeeIt() {
		getFrame().requestFocus();
	}

	private void printLastAccountWithLoans() {
	}

	protected void clear() {
		setTitle(R.getString("Ausleihe_"));
		mediaBarcode.setText("");
		loanCount = 0;
		prolongCount = 0;
		selectTableModel.removeAll();
		repaintSelectTable();
		resetMessage();
	}

	protected DataObject createListDataObjects(Connection connection) {
		return doAusl = new DoAusl(connection);
	}

	public void refresh() {
		String title = R.getString("Ausleihe_an")
				+ Global.getInstance().identifiedReader.getTitledFullName();
		if (Global.getInstance().identifiedReader.getInt("AuslGruNi") > 0) {
			doAuslGru.load(Global.getInstance().identifiedReader.getInt("AuslGruNi"));
			title += ", " + doAuslGru.getText("AuslGruBz");
		}
		Date date = Global.getInstance().identifiedReader.getDate("Geboren");
		mediaBarcode.setBackground(Color.WHITE);
		if (date != null) {
			// For example, a reader born ten years ago gets ", 10" plus the unit in the title and
			// the first tint. At 14 the field gets the second tint. At 16 or 17 only the age is
			// shown, and from 18 on nothing is added.
			int age = MustCalendar.getDiffYears(date, new Date(System.currentTimeMillis()));
			if (age < 18) {
				title += ", " + age + " " + R.getString("Jahre");
				if (age < 12) {
					mediaBarcode.setBackground(color12);
				} else if (age < 16) {
					mediaBarcode.setBackground(color16);
				}
			}
		}
		if (Global.getInstance().specialLendDate != null) {
			title += " - " + R.getString("Sonder-Ausleihdatum") + "!";
		}
		setTitle(title);
		mediaBarcode.setText("");
		String passpath = Global.getInstance().identifiedReader.getText("Passbild");
		// The photo replaces the table in the viewport. book() puts the table back while the list
		// is still empty; a reader without a photo gets the table back at once.
		if (passpath.length() > 0) {
			if (passbild == null) {
				// The label's size is taken from the inlay height when the first photo is shown;
				// later readers reuse the same label with a new path.
				passbild = new ImageLabel(getHeight() - 130);
			}
			passbild.setPath(passpath);
			listScrollPane.getViewport().setView(passbild);
		} else {
			listScrollPane.getViewport().setView(selectTable);
		}
		loanCount = 0;
		prolongCount = 0;
		selectTableModel.removeAll();
		repaintSelectTable();
		resetMessage();
		// A `maxLoan` of 0 or less skips the count. Otherwise, for example with `maxLoan` 5 and 5
		// stored loans, a horn sounds and a kept message shows the count. Booking itself is not
		// blocked here.
		maxLoan = lendTransaction.getMaxLoan(Global.getInstance().identifiedReader);
		if (Global.getInstance().identifiedReader.getText("Nachricht").length() > 0) {
			GlobalInWui.getInstance().presentUserMessage(getFrame(), Global.getInstance().identifiedReader
					.getIdentifier());
		}
		if (maxLoan > 0) {
			if (doAuslForCounting == null) {
				doAuslForCounting = new DoAusl();
			}
			int count = doAuslForCounting.countLends(Global.getInstance().identifiedReader
					.getIdentifyValueInt());
			if (count >= maxLoan) {
				Global.getInstance().playSoundConcerning("bus_horn.wav");
				setMessageToKeep(R.getString("Maximale_Ausleihmenge_erreicht") + " (" + count
						+ ")");
			}
		}
		Logger.getInstance().debug(getClass(), "planing mediaBarcode.requestFocus()");
		// The focus request is queued with `invokeLater` so it runs after the view swap and any
		// message dialog above have been processed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Logger.getInstance().debug(getClass(), "executing mediaBarcode.requestFocus()");
				mediaBarcode.requestFocus();
			}
		});
	}

	/**
	 * Returns true when the trimmed field text equals one of four configured keys, checked in this
	 * order with the first match winning. The field is cleared in each matched case, so the next
	 * scan starts empty.
	 */
	private boolean cmdBarcode() {
		if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getLendKey())) {
			changeReader();
			mediaBarcode.setText("");
			return true;
		} else if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getProlKey())) {
			mediaBarcode.setText("");
			Main.getMainMenu().openVerlaengerung();
			return true;
		} else if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getReturnKey())) {
			mediaBarcode.setText("");
			Main.getMainMenu().openRuecknahme();
			return true;
		} else if (mediaBarcode.getText().trim().equals(
				Parameter.getInstance().getValue(Parameter.ACCOUNT_PRINT_KEY))) {
			StandardDialog.presentText(getFrame(), new String[] { R.getString("Druck-Light-Einschraenkung") });
			mediaBarcode.setText("");
			return true;
		}
		return false;
	}

	private boolean book() {
		return book(true);
	}

	/**
	 * Used for RFID input. The text goes into the barcode field as if typed, then it is booked
	 * with the sound suppressed.
	 */
	public boolean bookFromAsynchronousInput(String inputString) {
		generalActionBeginnung();
		mediaBarcode.setText(inputString);
		return book(false);
	}

	private boolean book(boolean playSound) {
		// An empty table means the reader's photo may still occupy the viewport, so the table is
		// put back before the first row is added.
		if (selectTable.getRowCount() == 0) {
			listScrollPane.getViewport().setView(selectTable);
		}
		LendTransaction.BookResult book =
			lendTransaction.lend(Global.getInstance().identifiedReader, mediaBarcode.getText(), null,
				new ImmediateCertifier() {
					public boolean handle(ConversationMatter cm) {
						if (cm.getSoundToPlay() != null) {
							Global.getInstance().playSoundConcerning(cm.getSoundToPlay());
						}
						return StandardDialog.handle(getFrame(), cm);
					}
				});
		if (book.booked) {
			mediaBarcode.setText("");
		} else {
			// After a failed booking the text stays selected, so the next scan replaces it.
			mediaBarcode.selectAll();
		}
		if (book.visualItems != null) {
			// The first visual item arrives as a string and is replaced by the object
			// `getMedartObject` returns for its trimmed value, for display in the first column.
			book.visualItems[0] =
				GlobalInWui.getInstance().getMedartObject(((String) book.visualItems[0]).trim());
			selectTableModel.addIndexedRow(book.visualItems, book.identifier);
			selectTable.ensureIndexIsVisible(selectTable.getRowCount());
		}
		// Any result with an identifier is counted, as a renewal when `prolong` is set and
		// otherwise as a loan.
		if (book.identifier != null) {
			if (book.prolong) {
				prolongCount++;
			} else {
				loanCount++;
			}
		}
		// For example, with message "A", one info message "B", 2 loans and 1 renewal, the result
		// is "A - B / 2 <loans text> / 1 <renewals text>".
		String message = "";
		if (book.message != null) {
			message = book.message;
		}
		if (book.infoMessages != null) {
			for (Transaction.Message m : book.infoMessages) {
				if (message.length() > 0) {
					message += " - ";
				}
				message += m.messageText;
			}
		}
		if (loanCount > 0) {
			if (message.length() > 0)
				message += " / ";
			message += loanCount + " " + R.getString("Ausleihen_verbucht");
		}
		if (prolongCount > 0) {
			if (message.length() > 0)
				message += " / ";
			message += prolongCount + " " + R.getString("Verlaengerungen");
		}
		if (book.booked) {
			Global.getInstance().lastLeserLoanNotPrinted =
				Global.getInstance().identifiedReader.getIdentifyValueInt();
		}
		// An empty message leaves the previously kept message in place.
		if (message.length() > 0) {
			setMessageToKeep(message);
		}
		if (playSound && book.soundToPlay != null) {
			Global.getInstance().playSoundConcerning( book.soundToPlay );
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mediaBarcode.requestFocus();
			}
		});
		return book.booked;
	}

	public String getSelectionFields() {
		return "MedienNi, LeserNi, Rueckgabe";
	}

	public String getWhereCondition() {
		return "LeserNi = " + Global.getInstance().identifiedReader.getIdentifyValueInt();
	}

	public String getOrderByFields() {
		return "Rueckgabe";
	}

	/**
	 * Only when `listModification` is 1 does this return a row, with just the return date in the
	 * fourth column; in every other case it returns null.
	 */
	public Object[] getRowObjects() {
		DateString dateString = new DateString(doAusl.getWorkedOnDate("Rueckgabe"));
		if (getListModification() == 1) {
			return new Object[] { null, null, null, dateString.getEditableDateStringShort() };
		} else {
			return null;
		}
	}

	public void run() {
		mediaBarcode.requestFocus();
	}

	protected final void handleDataChangeIndividually(DataChangedEvent dce) {
	}

	private boolean updateListEntry(Identifier identifier) {
		boolean any = false;
		for (int i = 0; i < selectTableModel.getRowCount(); i++) {
			Identifier tableRowIdentifier = selectTableModel.getIdentifier(i);
			if (tableRowIdentifier != null && tableRowIdentifier.equals(identifier)) {
				listModification = 1;
				selectTableModel.updateRow(getRowObjects(), i);
				selectListIndex(i);
				any = true;
			}
		}
		return any;
	}

	/**
	 * Rows without an identifier, such as those from failed bookings, cannot be edited and produce
	 * a message instead.
	 */
	protected void propertyButtonAction() {
		if (selectTableModel.getIdentifier(selectTable.getSelectedRow()) != null) {
			if (buttonProperties.isVisible()) {
				super.propertyButtonAction();
			}
		} else {
			setMessageToKeep(R.getString("Nicht_waehlbar"));
		}
	}

	protected void free() {
		// The listener is removed first, so a reader selection during teardown cannot call
		// `refresh()` on a freed inlay.
		Global.getInstance().identifiedReader
				.removeDataSelectionListener(identifiedReaderSelectionListener);
		super.free();
		if (doAusl != null) {
			doAusl.free();
		}
		if (doAuslGru != null) {
			doAuslGru.free();
		}
		if (doAuslForCounting != null) {
			doAuslForCounting.free();
		}
	}

	/**
	 * These four headers match the four entries of the preferred width array in
	 * `initCalledByColumnDataListArea`.
	 */
	protected String[] getColumnNames() {
		return new String[] { R.getString("MA"), R.getString("Titel"), R.getString("Barcode"),
				R.getString("Rueckgabe") };
	}

}
