/*
 * Confirms the forced deletion of a reader who still has loans. present lists each loan as a short
 * title with its media label and then shows the dialog. OK stays disabled until the typed password
 * equals the word held in password, and isInputAccepted repeats that test. On OK, act removes
 * every loaned medium and its loan row, then the reader, and sets deleted, which present returns.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

public final class DlLeserDelConf extends ParameterDialog
{
	private String password;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;
	private DoKata doKata;
	private MustTextArea ausleihen;
	private MustPasswordField confirmation;
	private boolean deleted;

	public DlLeserDelConf(Frame ownerFrame)
	{
		super(StandardDialog.optimize(ownerFrame));
		
		password = "OK";
		doLeser = new DoLeser(GlobalInWui.getInstance());
		doAusl = new DoAusl();
		doMedien = new DoMedien(GlobalInWui.getInstance());
		doKata = new DoKata(GlobalInWui.getInstance());
		newPanel();
		currentAttributeList.appendInfoLine(R.getString("Achtung,_der_Leser_hat_noch_folgende_Buecher_ausgeliehen"));
		ausleihen = createTextArea(R.getString("Ausleihen"));
		ausleihen.setEditable(false);
		currentAttributeList.appendInfoLine(R.getString("Dieser_Leser_sollte_im_Normalfall_nicht_geloescht_werden."));
		currentAttributeList.appendInfoLine(R.getString("Im_Ausnahmefall_koennen_Sie_die_Loeschung_ueber_Eingabe_eines_Kennworts_erzwingen."));
		currentAttributeList.appendInfoLine(R.getString("In_diesem_Fall_wird_der_Leser_sowie_alle_seine_ausgeliehenen_B\u00fccher_geloescht."));
		confirmation = createPasswordField(R.getString("Kennwort"), 10);
		confirmation.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent ke)
			{
			}
			public void keyReleased(KeyEvent ke)
			{
				// Checked again after every key release, so OK follows the field content; the
				// initial disable below covers the empty field.
				buttonOk.setEnabled(password.equals(confirmation.getPasswordText()));
			}
			public void keyTyped(KeyEvent ke)
			{
			}
		});
		buttonOk.setEnabled(false);
		creationEnding();
	}

	public boolean present(Identifier leserNi)
	{
		// Cleared on each call, so the result reflects only this presentation.
		deleted = false;
		doLeser.load(leserNi);
		setTitle(R.getString("Loeschen") + ": " + doLeser.getTitledFullName());
		confirmation.setText("");
		ausleihen.setText("");
		doAusl.select("*", "LeserNi = " + leserNi.getIntIdentifier());
		while (doAusl.nextRow())
		{
			doMedien.load(doAusl.getInt("MedienNi"));
			doKata.load(doMedien.getInt("KatalogNi"));
			// A separator goes only between entries: two loans give "T1 (L1)\nT2 (L2)" with no
			// trailing newline.
			if (ausleihen.getText().length() > 0)
				ausleihen.append("\n");
			ausleihen.append(doKata.getText("RAKkurz") + " (" + doMedien.getText("MedienEtik") + ")");
		}
		doAusl.closeQuery();
		packAndLocateInCenterIfNotLaidOut();
		setVisible(true);
		return deleted;
	}

	protected boolean isInputAccepted()
	{
		return password.equals(confirmation.getPasswordText());
	}

	protected void act()
	{
		doAusl.select("*", "LeserNi = " + doLeser.getIdentifyValueInt());
		while (doAusl.nextRow())
		{
			// The medium number is read from the current loan row, so the medium is deleted before
			// that row; the reader is deleted only after the loop ends.
			doMedien.delete(new Identifier(doAusl.getInt("MedienNi")));
			doAusl.delete();
		}
		doLeser.delete();
		deleted = true;
	}

}
