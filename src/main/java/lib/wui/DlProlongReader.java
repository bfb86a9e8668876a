package lib.wui;

import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;

import java.awt.Dialog;

import lib.common.Parameter;
import lib.common.R;
import lib.data.DoLeser;

/**
 * The reader's lending right (AusleihBis, paid annual fee) has run out: OK extends it to the date
 * shown (year end or today + 365 days, as "Errechnen" in the reader form) and saves the reader.
 */
public class DlProlongReader extends ParameterDialog
{
	private final DoLeser doLeser;
	private MustDateField ausleihBis;
	private boolean canceled = true;

	public DlProlongReader(Dialog ownerDialog, DoLeser doLeser)
	{
		super(ownerDialog);
		this.doLeser = doLeser;
		setTitle(R.getString("Jahresgebuehr") + ": " + doLeser.getTitledFullName());
		newPanel();
		String old = doLeser.getDate("AusleihBis") == null ? "-" : new DateString(doLeser.getDate("AusleihBis")).getEditableDateStringShort();
		currentAttributeList.appendInfoLine(R.getString("Ausleihberechtigt_bis") + ": " + old);
		ausleihBis = createDateField(R.getString("Ausleihberechtigt_bis"));
		ausleihBis.setDate(Parameter.getInstance().getValueAsBoolean(Parameter.JAHRESGEBUEHR_KALENDERJAHRBEZOGEN)
				? MustCalendar.getYearEndDate() : MustCalendar.getFutureSqlDate(365));
		creationEnding();
	}

	protected boolean isInputAccepted()
	{
		if (ausleihBis.getSqlDate() == null || !ausleihBis.isInRange(0.0, 10.0))
		{
			setMessageToKeep(R.getString("Formal_ungueltig"));
			return false;
		}
		return true;
	}

	protected void act()
	{
		doLeser.setDate("AusleihBis", ausleihBis.getSqlDate());
		canceled = !doLeser.save();
	}

	public boolean isCanceled()
	{
		return canceled;
	}
}
