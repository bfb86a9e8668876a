/*
 * Lets the user search readers by name, institution, global text and group boxes, then pick one
 * from the result list. getWhereCondition turns the filled filters into a query condition.
 * getRowString formats each row, tells same-named readers apart by street and can add their loan
 * count. Picking a reader runs isSelectionAccepted, which refuses banned readers and readers whose
 * lending period ran out and was not prolonged, unless banned readers are accepted for this
 * showing.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.ChoiceManagerByDataObject;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataSelectDialog;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JDialog;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoSperrung;

public class DlLeserSl extends SimpleDataSelectDialog
{
	private boolean acceptBannedReader;
	private DoLeser doLeser;
	/**
	 * A second reader object serving the name completion managers, kept apart from the list object
	 * doLeser.
	 */
	private DoLeser doLeserForChoice;
	private MustTextField tfNachname;
	private MustTextField tfVorname;
	private MustTextField tfInstitut;
	private HalfDataComboBox leserGruBox;
	private HalfDataComboBox auslGru;
	private HalfDataComboBox religion;
	private HalfDataComboBox fremdSpr1;
	private HalfDataComboBox fremdSpr2;
	private HalfDataComboBox fremdSpr3;

	private DoAusl doAusl;
	/**
	 * State of the previously formatted row, which getRowString uses to rewrite that row when the
	 * next one has the same name.
	 */
	private String lastLeser;
	private String lastStrasse;
	private String lastAusleihe = "";

	public DlLeserSl(Frame ownerFrame)
	{
		super(ownerFrame);
		construct();
	}

	public DlLeserSl(JDialog ownerDialog)
	{
		super(ownerDialog);
		construct();
	}

	private void construct()
	{
		doLeser = new DoLeser(GlobalInWui.getInstance());
		doLeserForChoice = new DoLeser(GlobalInWui.getInstance());
		setTitle(R.getString("Leserauswahl"));
		setHelpContext("Readadm");
		// The list is not filled automatically when the dialog opens.
		setAutoInitialListFill(false);
		newPanel(R.getString("Namen"));
		tfNachname = createTextField(R.getString("Nachname"), 20);
		new ChoiceManagerByDataObject(tfNachname, doLeserForChoice, "Nachname").setOwner(this);
		tfVorname = createTextField(R.getString("Vorname"), 20);
		new ChoiceManagerByDataObject(tfVorname, doLeserForChoice, "Vorname").setOwner(this);
		tfInstitut = createTextField(R.getString("Institution"), 20);
		createTextFieldForGlobalSearch(R.getString("Global"), 20);
		newPanel(R.getString("Gruppen"));
		leserGruBox = createComboBox(R.getString("Lesergruppe"), new DoLeserGru(), "LeserGruBz");
		auslGru = createComboBox(R.getString("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");
		setListDataObject(doLeser);
		MustButton basicSettings = new MustButton(R.getString("Grundst."));
		basicSettings.setToolTipText(R.getString("Loescht_die_Auswahlangaben"));
		panelSelectButtons.add(basicSettings);
		basicSettings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				reset();
			}
		});
		creationEnding();
		tfNachname.requestFocus();
	}

	public void setVisible(boolean setV)
	{
		setVisible(setV, false);
	}

	public void setVisible(boolean setV, boolean acceptB)
	{
		acceptBannedReader = acceptB;
		if (setV)
		{
			// Cleared so that a choice from an earlier showing is never reported again.
			choosenIdentifier = null;
			// The || chain stops at the first filled field or selected box, so only that control
			// gets focus; the statement itself is empty.
			if (focusIfFilled(tfNachname) || focusIfFilled(tfVorname) || focusIfFilled(tfInstitut)
					|| focusIfSelected(auslGru) || focusIfSelected(leserGruBox) || focusIfSelected(religion)
					|| focusIfSelected(fremdSpr1) || focusIfSelected(fremdSpr2) || focusIfSelected(fremdSpr3))
				;
		}
		super.setVisible(setV);
	}

	private boolean focusIfFilled(final MustTextField tf)
	{
		if (tf == null)
			return false;
		if (tf.getText().length() > 0)
		{
			// Queued on the event thread, so selecting and focusing run after the current event
			// has been handled.
			Runnable selCont = new Runnable()
			{
				public void run()
				{
					tf.selectAll();
					tf.requestFocus();
				}
			};
			EventQueue.invokeLater(selCont);
			return true;
		}
		return false;
	}

	private boolean focusIfSelected(final HalfDataComboBox hdcb)
	{
		if (hdcb == null)
			return false;
		// Unlike the text fields, the box gets focus at once here.
		if (hdcb.isSpecialChoice())
		{
			hdcb.requestFocus();
			return true;
		}
		return false;
	}

	private void reset()
	{
		tfNachname.setText("");
		tfVorname.setText("");
		tfInstitut.setText("");
		globalSearchTextField.setText("");
		// Index 0 counts as no filter; getWhereCondition adds the optional boxes only above index
		// 0.
		leserGruBox.setSelectedIndex(0);
		auslGru.setSelectedIndex(0);
		if (religion != null)
			religion.setSelectedIndex(0);
		if (fremdSpr1 != null)
			fremdSpr1.setSelectedIndex(0);
		if (fremdSpr2 != null)
			fremdSpr2.setSelectedIndex(0);
		if (fremdSpr3 != null)
			fremdSpr3.setSelectedIndex(0);
	}

	public String getSelectionFields()
	{
		return "LeserNi, Institut, Nachname, Vorname, AkademGrad, AusweisId, Strasse";
	}

	public String getWhereCondition()
	{
		WhereCondition wc = new WhereCondition(listDataObject);
		// Names match by prefix and the institution by substring: Nachname "Ma" becomes "Ma%", and
		// Institut "Uni" becomes "%Uni%". Empty fields add nothing.
		if (!tfNachname.getText().equals(""))
			wc.append("Nachname", tfNachname.getText() + "%");
		if (!tfVorname.getText().equals(""))
			wc.append("Vorname", tfVorname.getText() + '%');
		if (!tfInstitut.getText().equals(""))
			wc.append("Institut", "%" + tfInstitut.getText() + "%");
		// Group boxes are compared by identifier and appended as whole conditions, not as
		// field-value pairs.
		if (leserGruBox.isSpecialChoice())
			wc.append("LeserGruNi = " + leserGruBox.getSelectedIdentifier());
		if (auslGru.isSpecialChoice())
			wc.append("AuslGruNi = " + auslGru.getSelectedIdentifier());
		if (religion != null && religion.getSelectedIndex() > 0)
			wc.append("ReligionId", religion.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr1 != null && fremdSpr1.getSelectedIndex() > 0)
			wc.append("FrSpra1Id", fremdSpr1.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr2 != null && fremdSpr2.getSelectedIndex() > 0)
			wc.append("FrSpra2Id", fremdSpr2.getSelectedIdentifier().getStringIdentifier(0));
		if (fremdSpr3 != null && fremdSpr3.getSelectedIndex() > 0)
			wc.append("FrSpra3Id", fremdSpr3.getSelectedIdentifier().getStringIdentifier(0));
		return wc.toString();
	}

	public String getOrderByFields()
	{
		return "Nachname, Vorname";
	}

	public String getRowString()
	{
		String rowString = doLeser.getTitledFullName();
		String institut = doLeser.getText("Institut");
		if (!institut.equals(""))
			rowString += " / " + institut;

		// gleichnamige Leser werden durch die Strasse unterscheidbar gemacht, auch der vorige Eintrag
		if (rowString.equals(lastLeser) && centerList.getIdModel().getSize() > 0)
		{
			centerList.getIdModel().setElementAt(
				rowString + " / " + lastStrasse + lastAusleihe, centerList.getIdModel().getSize() - 1);
			rowString += " / " + doLeser.getText("Strasse");
		}
		else
			lastLeser = rowString;
		lastStrasse = doLeser.getText("Strasse");
		if (Parameter.getInstance().getValueAsBoolean(Parameter.AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN))
		{
			// Created on first use, and only when loan counts are shown.
			if (doAusl == null)
				doAusl = new DoAusl();
			int numberLend = doAusl.countLends(doLeser.getIdentifyValueInt());
			// Cleared before counting, so a reader without loans does not take the previous row's
			// suffix when its entry is rewritten later.
			lastAusleihe = "";
			if (numberLend > 0)
				rowString += (lastAusleihe = " (" + numberLend + " " + R.getString("Ausleihen") + ")");
		}
		return rowString;
	}

	protected boolean isSelectionAccepted()
	{
		doLeser.load(getSelectedIdentifier());
		int sperrungNi = doLeser.getInt("SperrungNi");
		if (!acceptBannedReader && sperrungNi != 0)
		{
			DoSperrung doSperrung = new DoSperrung();
			doSperrung.load(sperrungNi);
			setMessageToKeep(R.getString("Leser_gesperrt") + " " + doSperrung.getText("SperrungBz"));
			Global.getInstance().playBadNbr();
			return false;
		}
		// Unlike the card dialog, this also skips the lending-period check whenever banned readers
		// are accepted.
		if (!acceptBannedReader && Parameter.getInstance().isJahresgebuehrAusleihbdingung())
		{
			Date auslBis = doLeser.getDate("AusleihBis");
			Date today = MustCalendar.getTodaySqlDate();
			// A missing date or one before today opens the prolong dialog, and only cancelling it
			// rejects the pick.
			if (auslBis == null || auslBis.compareTo(today) < 0)
			{
				Global.getInstance().playBadNbr();
				DlProlongReader dlProlong = new DlProlongReader(this, doLeser);
				dlProlong.setVisible(true);
				if (dlProlong.isCanceled())
					return false;
			}
		}
		return true;
	}
}
