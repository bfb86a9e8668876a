package lib.common;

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
  @Override
  public void book(LetterData ld)
  {
  }
}
