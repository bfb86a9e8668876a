/*
 * Shows the return screen: the user scans a medium barcode, and Enter either runs a command
 * barcode or books a return through the lend transaction. Each booking result updates the title, a
 * protocol table of returned media, a running count, a combined message line and the enabled state
 * of the damage and reader-admin buttons. It can also open a reservation email and play sounds.
 * While the inlay is active, the RFID controller is pointed at it and feeds barcodes into
 * bookFromAsynchronousInput. The data-list query hooks return null because rows come only from
 * bookings.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.Transaction;
import de.lorvatra.util.Mail;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AnySelectionChangedEvent;
import de.lorvatra.wuic.AnySelectionListener;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DefaultNumberCellRenderer;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoLeser;

public class RuecknahmeListInlay extends ColumnDataListInlay
{
	protected LendTransaction lendTransaction;
	/**
	 * Result of the latest booking; the Enter handler reads it after book to enable buttons, and
	 * it is null until the first booking.
	 */
	private LendTransaction.BookResult result;

	// @formatter:off
	protected MustTextField mediaBarcode;

	/**
	 * Counts bookings that returned an identifier since the last clear or protocol reset.
	 */
	protected int returnCount;

	private MustButton buttonBeschaed;
	protected MustButton buttonLeserstamm;

	/**
	 * Targets of the damage and reader-admin buttons; set by bookings, table selection and
	 * reactivate.
	 */
	private int lastMedienNi;
	protected int lastLeserNi;

	/**
	 * Time of the last booking in milliseconds; messages from bookings closer together than 300 ms
	 * are joined in one message line.
	 */
	private long lastBooking;
	private String messageFromPreviousBookings;
// @formatter:on

	public static class Variant extends AbstractDataListInlay.Variant
	{
		/**
		 * When true, returns are accepted only from the identified reader and a reader-change
		 * button is added.
		 */
		public boolean isIndividualReturn()
		{
			return false;
		}

		@Override
		protected boolean isPanelTopScrollable()
		{
			return false;
		}
	}

	public RuecknahmeListInlay(AbstractDataListInlay.Owner parent)
	{
		this(parent, new Variant());
	}

	public RuecknahmeListInlay(AbstractDataListInlay.Owner parent, Variant variant)
	{
		super(parent, variant);
	}

	@Override
	protected void initCalledByColumnDataListArea()
	{
		setHelpContext("Return");
		lendTransaction =
			Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
		lendTransaction.setAcceptReturnFromIdentifiedReaderOnly(((Variant) variant)
			.isIndividualReturn());
		// Four base columns plus a prolong column when SHOW_PROLONG is set; getColumnNames adds
		// its extra header under the same condition, so widths and headers stay aligned.
		Vector columnWidths = new Vector();
		columnWidths.add(Integer.valueOf(35));
		columnWidths.add(Integer.valueOf(200));
		columnWidths.add(Integer.valueOf(80));
		columnWidths.add(Integer.valueOf(70));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
			columnWidths.add(Integer.valueOf(40));
		setPreferredColumnWidth(columnWidths);
		setMaxColumnWidth(0, 40);
		setMaxColumnWidth(2, 150);
		setMaxColumnWidth(3, 90);
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
		{
			setMaxColumnWidth(4, 50);
			selectTable.getColumnModel().getColumn(4)
				.setCellRenderer(new DefaultNumberCellRenderer()
			{
				@Override
				public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column)
				{
					Component renderer =
						super.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);

					// A null or non-Integer value makes the cast or unboxing throw, which leaves
					// number at 0. For example, 2 renders green, while null or 0 renders white.
					int number = 0;
					try
					{
						number = (Integer) value;
					}
					catch (Exception e)
					{
					}

					if (number > 0)
						renderer.setBackground(Color.GREEN);
					else
						renderer.setBackground(Color.WHITE);

					return renderer;
				}
			});
		}
		selectTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
		setTitle(R.getString("Ruecknahme")); //$NON-NLS-1$

		setInitialXLocation(300);

		// Removes the generic selection, properties, copy and delete controls.
		panelTop.remove(panelSelectButtons);
		panelButtons.remove(buttonProperties);
		panelButtons.remove(buttonCopy);
		panelButtons.remove(buttonDelete);
		newPanel();
		// @formatter:off
		mediaBarcode = createTextField(R.getString("Medien-Barcode"), 20);
		mediaBarcode.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// A command barcode takes precedence, so a command key is never booked as a medium.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					generalActionBeginnung();
					if (!cmdBarcode())
					{
						book();
						// Both buttons follow the last booking: they are enabled only when the
						// return was actually booked.
						buttonBeschaed.setEnabled(result.booked);
						if (buttonLeserstamm != null)
							buttonLeserstamm.setEnabled(result.booked);
					}
					generalActionEnding();
				}
			}
		});

		buttonBeschaed = new MustButton(R.getString("Beschaedigung")); //$NON-NLS-1$
		buttonBeschaed.setToolTipText(R.getString("Beschaedigung_dokumentieren"));
		buttonBeschaed.setEnabled(false);
		panelButtons.add(buttonBeschaed);
		buttonBeschaed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				generalActionBeginnung();
				FrBeschaedPr beschaedPrInput = new FrBeschaedPr();
				beschaedPrInput.newInput(lastMedienNi, lastLeserNi);
			}
		});

		// Plain lexicographic string comparison: "3A" and also "10" (since '1' < '5') pass, "6A"
		// does not. Where the test fails, buttonLeserstamm stays null, hence the null checks
		// elsewhere.
		if (GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5W") <= 0) //$NON-NLS-1$
		{	buttonLeserstamm = new MustButton(R.getString("Leser-Verwaltung")); //$NON-NLS-1$
			buttonLeserstamm.setEnabled(false);
			panelButtons.add(buttonLeserstamm);
			buttonLeserstamm.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					generalActionBeginnung();
					FrLeserPr leserPrInput = FrLeserPr.getOrCreateMainInstance();
					leserPrInput.setVisible(true);
					leserPrInput.loadValues(new Identifier(lastLeserNi));
				}
			});
		}

		if (((Variant) variant).isIndividualReturn())
		{
			MustButton buttonIdentify = new MustButton(R.getString("Leserwechsel"));
			buttonIdentify
				.setToolTipText(R.getString("Ausleihe_fuer_anderen_Leser_durchfuehren"));
			panelButtons.add(buttonIdentify);
			buttonIdentify.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					generalActionBeginnung();
					changeReader();
				}
			});
		}

		// Any focus the inlay gains is passed straight to the barcode field so scans land there.
		addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e)
			{
			}

			public void focusGained(FocusEvent e)
			{
				Logger.getInstance().debug(getClass(), "got focus");
				mediaBarcode.requestFocus();
			}
		});
		// @formatter:on
		if (getFrame() instanceof FrRunaSl && Parameter.getInstance().isAutoAccount())
			FrAccountSl.open(getFrame());

		// Deferred so the focus request happens after the component is shown.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				mediaBarcode.requestFocus();
			}
		});
		selectTable.addAnySelectionListener(new AnySelectionListener()
		{
			public void selectionChanged(AnySelectionChangedEvent evt)
			{
				// Damage is recordable only for exactly one selected row; its identifier is the
				// medium identifier that book used as the row key.
				buttonBeschaed.setEnabled(selectTable.getSelectedRowCount() == 1);
				if (selectTable.getSelectedRowCount() == 1)
				{
					lastMedienNi = selectTable.getSelectedIdentifier().getIntIdentifier();
				}
			}
		});
	}

	public String getDifferingIconName()
	{
		return "return16.png";
	}

	protected String[] getColumnNames()
	{
		Vector columnNames = new Vector();
		columnNames.add(R.getString("MA"));
		columnNames.add(R.getString("Titel"));
		columnNames.add(R.getString("Barcode"));
		columnNames.add(R.getString("Faellig"));
		if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_PROLONG))
			columnNames.add(R.getString("Verl"));
		return (String[]) columnNames.toArray(new String[columnNames
			.size()]);
	}

	/**
	 * After identifying another reader, the title shows the new name and the protocol, count and
	 * messages are cleared.
	 */
	private void changeReader()
	{
		GlobalInWui.getInstance().identifyByBarcodeEnterDialog(
			Global.getInstance().identifiedReader, getFrame());
		FrAccountSl.bringToFrontMainInstance();
		clearAfterIdentification();
		mediaBarcode.requestFocus();
	}

	@Override
	protected String getSelectionFields()
	{
		return null;
	}

	@Override
	protected String getWhereCondition()
	{
		return null;
	}

	@Override
	protected String getOrderByFields()
	{
		return null;
	}

	@Override
	public void run()
	{
	}

	@Override
	public Object[] getRowObjects()
	{
		return null;
	}

	/**
	 * Registers this inlay for RFID input and takes the reader-admin target from the identified
	 * reader, enabling the button only for an id above 0.
	 */
	public boolean reactivate()
	{
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController()
				.setRuecknahmeListInlay(this);
		if (buttonLeserstamm != null)
		{
			lastLeserNi = Global.getInstance().identifiedReader.getIdentifyValueInt();
			buttonLeserstamm.setEnabled((lastLeserNi > 0));
		}
		return true;
	}

	/**
	 * Unregisters from RFID so asynchronous reads no longer book here.
	 */
	public boolean deactivate()
	{
		if (GlobalInWui.getInstance().gotRFID())
			GlobalInWui.getInstance().getRFIDController().setRuecknahmeListInlay(null);
		return true;
	}

	protected void clearAfterIdentification()
	{
		setTitle(R.getString("Ruecknahme_von") + " " +
			Global.getInstance().identifiedReader.getTitledFullName());
		clearCommonStuff();
	}

	protected void clear()
	{
		setTitle(R.getString("Ruecknahme")); //$NON-NLS-1$
		clearCommonStuff();
	}

	private void clearCommonStuff()
	{
		mediaBarcode.setText("");
		returnCount = 0;
		selectTableModel.removeAll();
		repaintSelectTable();
		buttonBeschaed.setEnabled(false);
		if (buttonLeserstamm != null)
			buttonLeserstamm.setEnabled(false);
		resetMessage();
	}

	public void ensureUserCanSeeIt()
	{
		getFrame().requestFocus();
	}

	// @formatter:off
	private boolean cmdBarcode()
	{
		// Checks the trimmed text against the lend, prolong, return and account-print keys in that
		// order. Any match returns true so book is skipped. The return key only clears the field;
		// the account-print key shows a notice and leaves the text in place.
		if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getLendKey()))
		{
			Main.getMainMenu().openAusleihe();
			mediaBarcode.setText("");
		}
		else
		if (mediaBarcode.getText().trim()
			.equals(Parameter.getInstance().getProlKey()))
		{
			mediaBarcode.setText("");
			Main.getMainMenu().openVerlaengerung();
		}
		else
		if (mediaBarcode.getText().trim()
			.equals(Parameter.getInstance().getReturnKey()))
		{
			mediaBarcode.setText("");
		}
		else
		if (mediaBarcode.getText().trim()
			.equals(Parameter.getInstance().getValue(Parameter.ACCOUNT_PRINT_KEY)))
		{
			StandardDialog.presentText(getFrame(), new String[] {
				R.getString("Druck-Light-Einschraenkung") });
		}
		else
			return false;
			
// @formatter:on
		return true;
	}

	/**
	 * Books without sounds and does not update the damage or reader-admin buttons, unlike the
	 * Enter path.
	 */
	public boolean bookFromAsynchronousInput(String barcode)
	{
		generalActionBeginnung();
		mediaBarcode.setText(barcode);
		return book(false);
	}

	private boolean book()
	{
		return book(true);
	}

	protected boolean book(boolean playSounds)
	{
		// reset message from previous bookings
		if (System.currentTimeMillis() > (lastBooking + 300))
			messageFromPreviousBookings = "";
		// The certifier plays any sound attached to a conversation matter and returns the user's
		// answer from StandardDialog.handle.
		result =
			lendTransaction.returnMedia(Global.getInstance().currentReader,
				mediaBarcode.getText(), null, Parameter.getInstance().getValueAsBoolean(
					Parameter.SHOW_PROLONG), new ImmediateCertifier()
				{
					@Override
					public boolean handle(ConversationMatter matter)
					{
						if (matter.getSoundToPlay() != null)
							Global.getInstance().playSoundConcerning(matter.getSoundToPlay());
						return StandardDialog.handle(getFrame(), matter);
					}
				});

		if (result.newTitle != null)
			setTitle(result.newTitle);
		if (result.booked)
		{
			mediaBarcode.setText("");
			lastMedienNi = result.identifier.getIntIdentifier();
			lastLeserNi = result.leserId.getIntIdentifier();
			if (Parameter.getInstance().isAutoAccount())
				FrAccountSl.recoverMainInstance();
		}
		else
			mediaBarcode.selectAll();
		if (result.protocolToClear)
		{
			returnCount = 0;
			selectTableModel.removeAll();
		}
		if (result.visualItems != null)
		{
			// The first visual column arrives as a medium-type code string and is replaced with
			// its display object from getMedartObject.
			result.visualItems[0] =
				GlobalInWui.getInstance().getMedartObject(
					((String) result.visualItems[0]).trim());
			selectTableModel.addIndexedRow(result.visualItems, result.identifier);
			selectTable.ensureIndexIsVisible(selectTable.getRowCount());
		}
		// Counts any result with an identifier, even one that was not booked.
		if (result.identifier != null)
			returnCount++;
		// For example, previous "A", result message "B", one info "C" and count 2 give "A, B - C /
		// 2 " followed by the localized return label.
		String message = "";
		if (messageFromPreviousBookings.length() > 0)
			message = messageFromPreviousBookings;
		if (result.message != null)
		{
			if (message.length() > 0)
				message += ", ";
			message += result.message;
		}
		if (result.infoMessages != null)
		{
			for (Transaction.Message msg : result.infoMessages)
			{
				if (message.length() > 0)
					message += " - ";
				message += msg.messageText;
			}
		}
		if (returnCount > 0)
		{
			if (message.length() > 0)
				message += " / "; //$NON-NLS-1$
			message += returnCount + " "
				+ R.getString("Rueckg."); //$NON-NLS-1$
		}
		if (message.length() > 0)
			setMessageToKeep(message);
		// Opens an editable email to the reserving reader with the configured subject and footer
		// and the first catalog line of the medium.
		if (lendTransaction.getReservationInfo() != null &&
			Parameter.getInstance().getValueAsBoolean(Parameter.RESERVATION_EMAIL_MESSAGE))
		{
			DoLeser doLeser = lendTransaction.getReservationInfo().doLeser;
			DoKata doKata = lendTransaction.getReservationInfo().doKata;
			// @formatter:off
			Mail.editMail(
				doLeser.getEmail(),
				Parameter.getInstance().getValue(Parameter.RESERVATION_EMAIL_SUBJECT),
				doLeser.getSalutation(false) + "\n\n" +
					R.getString("Folgendes_vorgemerktes_Medium_steht_zur_Abholung_bereit") + ":\n" + 
				doKata.getRAKline1() + "\n\n" +
				Parameter.getInstance().getValue(Parameter.RESERVATION_EMAIL_FOOTER));
			// @formatter:on
		}

		if (playSounds && result.soundToPlay != null)
			Global.getInstance().playSoundConcerning(result.soundToPlay);
		if (result.infoMatter != null)
			StandardDialog.handle(getFrame(), result.infoMatter);
		if (result.messagePending)
			GlobalInWui.getInstance().presentUserMessage(getFrame(), result.leserId);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				mediaBarcode.requestFocus();
			}
		});
		// Stores the time and appends this result's message so a booking within 300 ms shows both
		// messages.
		lastBooking = System.currentTimeMillis();
		if (result.message != null)
		{
			if (messageFromPreviousBookings.length() > 0)
				messageFromPreviousBookings += ", ";
			messageFromPreviousBookings += result.message;
		}
		return result.booked;
	}
}
