package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.util.LinkedHashSet;
import java.util.Vector;

import lib.common.R;
import lib.common.SessionInterface;
import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Asks before a title is deleted together with its copies. The copies go to the media recycle
 * bin; copies on loan refuse the deletion.
 */
public final class DlMedienDelConf extends ParameterDialog
{
	private DoMedien doMedien;
	private DoKata doKata;
	private MustTextArea copies;
	private Vector<Identifier> medienNis = new Vector<Identifier>();
	private boolean deleted;

	public DlMedienDelConf(Frame ownerFrame, SessionInterface sessionInterface)
	{
		super(StandardDialog.optimize(ownerFrame));
		doMedien = new DoMedien(sessionInterface);
		doKata = new DoKata(sessionInterface);
		newPanel();
		currentAttributeList.appendInfoLine(R.getString("DlMedienDelConf_1"));
		copies = createTextArea(R.getString("Exemplarangaben"));
		copies.setEditable(false);
		currentAttributeList.appendInfoLine(R.getString("DlMedienDelConf_2"));
		creationEnding();
	}

	/** Shows the copies (MedienNi identifiers); true if they were deleted with their titles. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean present(Vector medienIdentifiers)
	{
		deleted = false;
		medienNis = new Vector<Identifier>(medienIdentifiers);
		copies.setText("");
		for (Identifier id : medienNis)
		{
			if (!doMedien.load(id))
				continue;
			if (copies.getText().length() == 0)
				setTitle(R.getString("Loeschen") + ": " + doMedien.getTitle());
			else
				copies.append("\n");
			copies.append(doMedien.getText("MedienEtik") + " - " + doMedien.getLendState());
		}
		packAndLocateInCenterIfNotLaidOut();
		setVisible(true);
		return deleted;
	}

	protected boolean isInputAccepted()
	{
		for (Identifier id : medienNis)
			if (!doMedien.isDeletionAllowed(id))
			{
				doMedien.load(id);
				setMessageToKeep(R.getString("Medium_bereits_ausgeliehen") + ": " + doMedien.getText("MedienEtik"));
				return false;
			}
		return true;
	}

	/** Each copy goes to the recycle bin, then each title left without copies is deleted. */
	protected void act()
	{
		LinkedHashSet<Integer> titles = new LinkedHashSet<Integer>();
		for (Identifier id : medienNis)
			if (doMedien.load(id))
			{
				titles.add(doMedien.getInt("KatalogNi"));
				doMedien.delete();
			}
		for (int katalogNi : titles)
			if (doKata.isDeletionAllowed(new Identifier(katalogNi)))
				doKata.delete(new Identifier(katalogNi));
		deleted = true;
	}
}
