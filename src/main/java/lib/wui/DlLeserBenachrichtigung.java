/*
 * Shows the stored message of one reader so the user can confirm it was delivered; OK is the only
 * button offered. If the delete box is ticked when OK is pressed, the message is blanked and the
 * reader saved.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import lib.common.R;
import lib.data.DoLeser;

public final class DlLeserBenachrichtigung extends ParameterDialog
{
	private DoLeser doLeser;
	private JLabel nachricht;
	private JCheckBox delete;

	public DlLeserBenachrichtigung(Frame ownerFrame)
	{
		super(StandardDialog.optimize(ownerFrame));
		
		doLeser = new DoLeser(GlobalInWui.getInstance());
		setTitle(R.getString("Leser-Mitteilung"));
		newPanel();
		nachricht = new JLabel();
		delete = new JCheckBox(R.getString("Mitteilung_erfolgt,_Nachricht_kann_geloescht_werden."));
		currentAttributeList.append(R.getString("Nachricht"), nachricht);
		currentAttributeList.append(R.getString("Loeschen"), delete);
		buttonCancel.setVisible(false);
		creationEnding();
	}

	public void present(Identifier leserNi)
	{
		doLeser.load(leserNi);
		setTitle(R.getString("Nachricht_an") + " " + doLeser.getTitledFullName());
		nachricht.setText(doLeser.getText("Nachricht"));
		// Unticked on every presentation, so an earlier choice never deletes the next reader's
		// message.
		delete.setSelected(false);
		setVisible(true);
	}

	protected boolean isInputAccepted()
	{
		// Nothing to validate; whether anything is deleted depends only on the checkbox in act.
		return true;
	}

	protected void act()
	{
		if (delete.isSelected())
		{
			doLeser.setText("Nachricht", "");
			doLeser.save();
		}
	}

}
