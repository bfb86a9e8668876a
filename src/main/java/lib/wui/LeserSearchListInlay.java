/*
 * Reader search list. The five text fields build the where condition, and each result row is
 * composed from name and institution, plus the street and the loan count where needed. The delete
 * button is diverted for readers who still have loans. createListDataObjects opens three data
 * objects on one connection: doLeser walks the listed rows, doLeserForNames counts namesakes and
 * doAusl counts loans. destroy frees the two helpers before the base.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.AbstractButton;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoLeser;

/**
 * Reader overview: readers by surname, first name, institution, card number and global text.
 * Readers of the same name show their street; deleting a reader with loans asks DlLeserDelConf.
 */
public class LeserSearchListInlay extends SimpleDataListInlay
{
	private DoLeser doLeser;
	private DoLeser doLeserForNames;
	private DoAusl doAusl;
	private MustTextField tfNachname, tfVorname, tfInstitut, tfAusweisId, tfGlobal;

	public LeserSearchListInlay(FrLeserSl owner)
	{
		super(owner);
	}

	protected void initCalledBySimpleDataListDetailArea()
	{
		setTitle(R.getString("Leserauswahl"));
		newPanel();
		tfNachname = createTextField(R.getString("Nachname"), 20);
		tfVorname = createTextField(R.getString("Vorname"), 20);
		tfInstitut = createTextField(R.getString("Institution"), 20);
		tfAusweisId = createTextField(R.getString("Ausweis-Nummer"), 20);
		tfGlobal = createTextField(R.getString("Global"), 20);
	}

	protected DataObject createListDataObjects(Connection connection)
	{
		doLeserForNames = new DoLeser(connection);
		doAusl = new DoAusl(connection);
		return doLeser = new DoLeser(connection);
	}

	protected String getSelectionFields()
	{
		return "LeserNi, Institut, Nachname, Vorname, AkademGrad, AusweisId, Strasse";
	}

	protected String getWhereCondition()
	{
		WhereCondition wc = createWhereCondition();
		// Surname and first name get a trailing %, institution gets % on both sides and the
		// trimmed card number none; so surname "Mei" matches "Meier" but not "Obermeier".
		if (tfNachname.getText().length() > 0)
			wc.append("Nachname", tfNachname.getText() + "%");
		if (tfVorname.getText().length() > 0)
			wc.append("Vorname", tfVorname.getText() + "%");
		if (tfInstitut.getText().length() > 0)
			wc.append("Institut", "%" + tfInstitut.getText() + "%");
		if (tfAusweisId.getText().length() > 0)
			wc.append("AusweisId", tfAusweisId.getText().trim());
		// The trimmed global text must appear in at least one of the listed columns; the brackets
		// keep these alternatives apart from the other conditions.
		String global = tfGlobal.getText().trim();
		if (global.length() > 0)
		{
			wc.openBracket();
			for (String column : new String[] { "Nachname", "Vorname", "Institut", "Strasse", "Ort", "AusweisId", "Kuerzel", "emailPriv",
					"emailGesch" })
				wc.appendOr(column, "%" + global + "%");
			wc.closeBracket();
		}
		return wc.toString();
	}

	protected String getOrderByFields()
	{
		return "Nachname, Vorname";
	}

	protected String getRowString()
	{
		String row = doLeser.getTitledFullName();
		String institut = doLeser.getText("Institut").trim();
		// The institution is added unless it is empty or equals the name line already built.
		if (institut.length() > 0 && !institut.equals(row))
			row += " / " + institut;
		// Counts readers with the same surname, first name and institution, matching empty columns
		// through appendEqualsOrEmpty. The street is appended only when more than one such reader
		// exists, so two identical name lines become distinguishable; this costs one count query
		// per row.
		WhereCondition sameName = createWhereCondition();
		for (String column : new String[] { "Nachname", "Vorname", "Institut" })
		{
			if (doLeser.getText(column).length() == 0)
				sameName.appendEqualsOrEmpty(column, "");
			else
				sameName.append(column, doLeser.getText(column));
		}
		if (doLeserForNames.getNbrOfFittingItems(sameName.toString()) > 1)
			row += " / " + doLeser.getText("Strasse");
		// The loan count is added only when the parameter is on and the count is above zero, e.g.
		// " (2 Ausleihen)".
		if (Parameter.getInstance().getValueAsBoolean(Parameter.AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN))
		{
			int loans = doAusl.countLends(doLeser.getIdentifyValueInt());
			if (loans > 0)
				row += " (" + loans + " " + R.getString("Ausleihen") + ")";
		}
		return row;
	}

	/** A reader with loans is deleted only through DlLeserDelConf (with its password). */
	public void actionPerformed(ActionEvent e)
	{
		Identifier id = getSelectedIdentifier();
		// Diverts only the delete button, recognised by its translated caption, when a reader is
		// selected and still has loans; every other action goes to the base.
		if (id != null && e.getSource() instanceof AbstractButton
				&& getTranslation("TEXT_DELETE_BUTTON").equals(((AbstractButton) e.getSource()).getText())
				&& doAusl.countLends(id.getIntIdentifier()) > 0)
		{
			generalActionBeginnung();
			// The list is refreshed only when the dialog reports the deletion; the return keeps
			// the base from deleting as well.
			if (new DlLeserDelConf(getFrame()).present(id))
				refreshList();
			return;
		}
		super.actionPerformed(e);
	}

	public void destroy()
	{
		// The null checks cover destroy running before createListDataObjects has created the
		// helpers.
		if (doLeserForNames != null)
			doLeserForNames.free();
		if (doAusl != null)
			doAusl.free();
		super.destroy();
	}
}
