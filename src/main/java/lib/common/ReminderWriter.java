package lib.common;

import de.lorvatra.util.MustCalendar;

import java.sql.Date;

import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoMahnung;
import lib.data.LetterData;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

public class ReminderWriter extends WordWriter
{
  private DoLeser doLeser=new DoLeser();
  private DoAuslGru doAuslGru=new DoAuslGru();
  private DoAusl doAusl=new DoAusl();
  private DoMahnung doMahnung=new DoMahnung();

  /**
   * Books every reminder in buffer order, skipping those flagged ignore; each goes through
   * book(LetterData).
   */
  public void book(ReminderBuffer reminders)
  {
    for (ReminderData rd:reminders.data)
    {
      if (!rd.ignore)
      {
        book(rd);
      }
    }
  }
  /**
   * Records the reminder: one Mahnung row per reminded medium, naming its loan (medium, reader,
   * loan date, return date) and dated today. The number of rows of a loan is its dunning level.
   */
  @Override
  public void book(LetterData ld)
  {
    Date today = MustCalendar.getTodaySqlDate();
    for (LetterData.Media m : ld.mediaVector)
    {
      // only a loan the reader still has
      if (!doAusl.load(m.medienNi) || doAusl.getInt("LeserNi") != ld.leserNi) continue;
      doMahnung.newRow();
      doMahnung.setInt("MedienNi", m.medienNi);
      doMahnung.setInt("LeserNi", ld.leserNi);
      doMahnung.setDate("AuslDatum", doAusl.getDate("AuslDatum"));
      doMahnung.setDate("Rueckgabe", doAusl.getDate("Rueckgabe"));
      doMahnung.setDate("Mahndatum", today);
      doMahnung.insert();
    }
  }
}
