package lib.data;

import java.sql.Date;

/**
 * Data of one reminder letter: the media of a reader that share one dunning level.
 */
public class ReminderData extends LetterData {
	/** Number of reminders already sent for these media. */
	public int dunningLevel;
	public Date lastReminder;
}
