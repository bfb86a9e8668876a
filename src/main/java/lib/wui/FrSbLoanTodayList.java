/*
 * Parameter dialog for the daily loan report: a single date field, defaulting to today, feeds
 * LoanTodayList, and any input is accepted.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;

import lib.common.LoanTodayList;
import lib.common.Parameter;
import lib.common.R;

public final class FrSbLoanTodayList extends ReportParameterDialogNew {

	private MustDateField fromDate;

	public FrSbLoanTodayList(Frame frame) {
		super(frame, Parameter.getInstance());
		setTitle(R.getString("Tagesausleihliste"));
		newPanel();
		fromDate = createDateField(R.getString("Datum"));
		// Today's date, built as a java.sql.Date from the current clock.
		fromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	@Override
	protected HTMLOutputThread getHTMLOutputThread() {
		return new LoanTodayList(fromDate.getSqlDate());
	}
	
}
