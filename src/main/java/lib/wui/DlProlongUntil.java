/*
 * Shows a date dialog that one instance serves per owner frame. Callers show it with
 * setVisible(true), then read isCanceled() and getDate(). Showing resets canceled to true, and
 * only act() sets it to false, after isInputAccepted() passes, so closing the dialog any other way
 * leaves it canceled.
 */
package lib.wui;

import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Frame;
import java.sql.Date;

import lib.common.R;

/** Asks for the new due date of prolonged loans (users who may prolong freely). */
public class DlProlongUntil extends ParameterDialog
{
	private static DlProlongUntil instance;

	private MustDateField date;
	private boolean canceled;

	public static DlProlongUntil getInstance(Frame ownerFrame)
	{
		// A different owner gets a new dialog. The same owner reuses the instance, and its date
		// field keeps the last text, which showing selects.
		if (instance == null || instance.getOwner() != ownerFrame)
			instance = new DlProlongUntil(ownerFrame);
		return instance;
	}

	private DlProlongUntil(Frame ownerFrame)
	{
		super(ownerFrame);
		setTitle(R.getString("Verlaengerung"));
		newPanel();
		date = createDateField(R.getString("Rueckgabe-Datum"));
		creationEnding();
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			canceled = true;
			date.selectAll();
			date.requestFocus();
		}
		super.setVisible(visible);
	}

	/** A valid date from today up to ten years ahead. */
	protected boolean isInputAccepted()
	{
		if (!date.isContentValid() || date.getSqlDate() == null)
		{
			setMessageToKeep(R.getString("Formal_ungueltig"));
			return false;
		}
		if (!date.isInRange(0.0, 10.0))
		{
			setMessageToKeep(R.getString("Datum_ausserhalb_des_zulaessigen_Bereichs"));
			return false;
		}
		return true;
	}

	protected void act()
	{
		canceled = false;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public Date getDate()
	{
		return date.getSqlDate();
	}
}
