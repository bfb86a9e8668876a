/*
 * Asks for a reader card number and identifies the reader from it, storing the match in the
 * IdentifiedReader passed in. Input is accepted only if the number is non-empty, matches a reader
 * by barcode or acronym, and belongs to a reader who is not banned, unless banned readers were
 * allowed for this showing. When the annual fee is a lending condition, the lending period must
 * also still be valid or get prolonged. A choose button lets the user pick the reader from a list
 * instead, and with RFID a scanned user id fills the field and triggers OK. Callers read the
 * outcome through isIdentified.
 */
package lib.wui;

import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JDialog;

import lib.common.Global;
import lib.common.IdentifiedReader;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoSperrung;

public final class DlAusweis extends ParameterDialog
{
	/**
	 * Set on every showing by the two-argument setVisible and passed on to the reader list, so its
	 * ban check uses the same rule.
	 */
	private boolean acceptBannedReader;
	private IdentifiedReader identifiedReader;
	/**
	 * Number of the identified reader, or -1 while nobody is identified; isIdentified tests
	 * exactly this value.
	 */
	private int leserNi;
	private MustTextField ausweisId;

	/**
	 * Die Konstruktoren erzeugen einen Dialog zum Einlesen der Ausweisnummer.
	 * @param reader Hier wird gespeichert, wenn eine erfolgreiche Ausweisidentifikation durchgefuehrt wurde.
	 */
	public DlAusweis(final Frame ownerFrame, IdentifiedReader reader)
	{
		super(StandardDialog.optimize(ownerFrame));
		
		identifiedReader = reader;
		leserNi = -1;
		setTitle(R.getString("Leserausweis_einlesen"));
		newPanel();
		ausweisId = createTextField(R.getString("Ausweis"), 15);
		// The choose button is left out only when the CHOOSE_USER value equals "N"; any other
		// value, including a missing one, shows it.
		if (!"N".equals(Parameter.getInstance().getValue(Parameter.CHOOSE_USER)))
		{
			MustButton buttonChoose = new MustButton(R.getString("Waehlen"));
			panelButtons.add(buttonChoose);
			buttonChoose.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					DlLeserSl dlLeserSl = GlobalInWui.getInstance().getDlLeserSl(ownerFrame);
					// A reader picked here is loaded and the dialog closed directly, not through
					// isInputAccepted; the list dialog applies its own ban check with the same
					// flag.
					dlLeserSl.setVisible(true, acceptBannedReader);
					if (dlLeserSl.getChosenIdentifier() != null)
					{
						leserNi = dlLeserSl.getChosenIdentifier().getIntIdentifier();
						identifiedReader.load(dlLeserSl.getChosenIdentifier());
						closeInstance();
					}
					else
						ausweisId.requestFocus();
				}
			});
		}
		creationEnding();
	}

	public DlAusweis(final JDialog ownerDialog, IdentifiedReader reader)
	{
		super(ownerDialog);
		
		identifiedReader = reader;
		leserNi = -1;
		setTitle(R.getString("Leserausweis_einlesen"));
		newPanel();
		ausweisId = createTextField(R.getString("Ausweis"), 15);
		MustButton buttonChoose = new MustButton(R.getString("Waehlen"));
		panelButtons.add(buttonChoose);
		buttonChoose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// A new list dialog is built on each click and shown through its one-argument
				// setVisible, so banned readers are refused there.
				DlLeserSl dlLeserSl = new DlLeserSl(ownerDialog);
				dlLeserSl.setVisible(true);
				if (dlLeserSl.getChosenIdentifier() != null)
				{
					leserNi = dlLeserSl.getChosenIdentifier().getIntIdentifier();
					identifiedReader.load(dlLeserSl.getChosenIdentifier());
					closeInstance();
				}
			}
		});
		creationEnding();
	}
	
	/**
	 * Setzt die Ausweisnummer und prueft sie.
	 * Wird sie nicht akzeptiert, wird der Dialog angezeigt.
	 */
	public void checkAusweisIdAndAsk(String textAusweisId)
	{
		// A number passed in is accepted without showing the dialog; only a rejected number opens
		// it, and setVisible then empties the field, leaving the kept message.
		ausweisId.setText(textAusweisId);
		if (!isInputAccepted())
			setVisible(true);
		else
			ownerFrame.setCursor(defaultCursor);
	}

	public void setVisible(boolean setV)
	{
		// Only hiding through this variant removes the priority RFID listener; showing registers
		// one in the two-argument variant.
		if (GlobalInWui.getInstance().gotRFID() && !setV)
			GlobalInWui.getInstance().getRFIDController().setPriorityUserIdListener(null);
		setVisible(setV, false);
	}

	public void setVisible(boolean setV, boolean acceptB)
	{
		ausweisId.setText("");
		acceptBannedReader = acceptB;
		if (GlobalInWui.getInstance().gotRFID() && setV)
			GlobalInWui.getInstance().getRFIDController().setPriorityUserIdListener(new RFIDController.RFIDListener()
			{
				public void rfidEventOccurred(RFIDController.RFIDEvent e)
				{
					if (e.getResult().userId != null)
					{
						ausweisId.setText(e.getResult().userId);
						// Simulates pressing OK, so a scanned id goes through the same acceptance
						// path as typed input.
						actionPerformed(new ActionEvent(DlAusweis.this, 0, buttonOk.getActionCommand()));
					}
				}
			});
		super.setVisible(setV);
	}

	protected boolean isInputAccepted()
	{
		// Reset first, so any rejection below leaves isIdentified false even after an earlier
		// success.
		leserNi = -1;
		
		if (ausweisId.getText().trim().equals(""))
		{
			setMessageToKeep(R.getString("Ausweisnummer_muss_eingegeben_werden."));
			Global.getInstance().playBadNbr();
			return false;
		}
		if (!identifiedReader.loadByBarcodeOrAcronym(ausweisId.getText()))
		{
			setMessageToKeep(R.getString("Leser_nicht_gefunden."));
			ausweisId.selectAll();
			Global.getInstance().playBadNbr();
			return false;
		}
		int sperrungNi = identifiedReader.getInt("SperrungNi");
		if (!acceptBannedReader && sperrungNi != 0)
		{
			DoSperrung doSperrung = new DoSperrung();
			doSperrung.load(sperrungNi);
			setMessageToKeep(R.getString("Leser_gesperrt") + " " + doSperrung.getText("SperrungBz"));
			ausweisId.selectAll();
			Global.getInstance().playBadNbr();
			return false;
		}
		if (Parameter.getInstance().isJahresgebuehrAusleihbdingung())
		{
			Date auslBis = identifiedReader.getDate("AusleihBis");
			Date today = MustCalendar.getTodaySqlDate();
			// Expired means no date or a date before today; an AusleihBis equal to today still
			// passes, because compareTo returns 0.
			if (auslBis == null || auslBis.compareTo(today) < 0)
			{
				Global.getInstance().playBadNbr();
				DlProlongReader dlProlong = new DlProlongReader(this, identifiedReader);
				dlProlong.setVisible(true);
				// Only cancelling rejects; otherwise identification goes on, whatever the prolong
				// dialog did.
				if (dlProlong.isCanceled())
				{
					ausweisId.selectAll();
					return false;
				}
			}
		}
		leserNi = identifiedReader.getIdentifyValueInt();
		Global.getInstance().playGoodNbr();
		return true;
	}

	/**
	 * Nichts zu tun; die Identifikation erfolgt bereits in isInputAccepted.
	 */
	protected void act()
	{
	}

	public boolean isIdentified()
	{
		return leserNi != -1;
	}

}
