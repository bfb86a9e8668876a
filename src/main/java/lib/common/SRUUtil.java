/*
 * Builds one CatalogData from a record's data fields by walking them in order and assigning each
 * recognized tag and subfield code to a catalog field. For single-valued targets the last matching
 * field wins, while added entries, bibliographic notes and subject headings are joined with " ; ".
 * Text goes through one convert routine, whose three wrappers choose whether a trailing dot and
 * enclosing brackets are kept. Plain named tags such as creator, title and publisher are matched
 * after the MARC tags. The only state carried across fields is partNumber, which lives for one
 * call.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.util.StringTokenizer;

import lib.data.DoMedArt;

public class SRUUtil
{
  static public synchronized CatalogData parseMARC21(XMLMARC21CatalogDataSource.Record r)
  {
    // Read once per call: "D" lets 082 set systemId, "A" lets 084 set it, and an empty value lets
    // both.
    String sysIdChoice = Parameter.getInstance().getValue(Parameter.IMPORT_SIGN);

    CatalogData cd = new CatalogData();

    // Carries 245 n until a later 245 p uses it; a 245 n with no following p never reaches the
    // result.
    String partNumber = "";
    for (XMLMARC21CatalogDataSource.Record.DataField df : r.dataFields)
    {
      if (df.tag.equals("???"))
      {
        cd.bestNr = df.content;
      }
      else if (is(df, "020", "a"))
      {
        try
        {
          cd.ISBN = df.content;
        }
        catch(Exception e2) {}
      }
      else if (is(df, "020", "9"))
      {
        try
        {
          cd.ISBN = df.content;
        }
        catch(Exception e2) {}
      }
      else if (is(df, "082", "a"))
      {
        String sysId = df.content;
        // Cuts at the first slash, e.g. "943.08/5" becomes "943.08"; a slash at index 0 leaves the
        // string whole.
        int pos = sysId.indexOf('/');
        if (pos > 0)
        {
          sysId = sysId.substring(0, pos);
        }
        if ("D".equals(sysIdChoice) || "".equals(sysIdChoice))
        {
          cd.systemId = convert(sysId);
        }
      }
      else if (is(df, "084", "a"))
      {
        String sysId = df.content;
        // 084 only fills an empty systemId, so with an empty choice an 082 seen earlier wins, but
        // an 082 seen later overwrites.
        if (cd.systemId.length() == 0)
        {
          int pos = sysId.indexOf(';');
          if (pos > 0)
          {
            // title follows ..
            sysId = sysId.substring(0, pos);
          }
          if ("A".equals(sysIdChoice) || "".equals(sysIdChoice))
          {
            cd.systemId = convert(sysId);
          }
        }
      }
      else if (is(df, "100", "a"))
      {
        cd.autor = convert(df.content);
        cd.verfasserWerk = true;
      }
      else if (is(df, "245", "a"))
      {
        cd.titel = convert(df.content);
        Logger.getInstance().debug(SRUUtil.class, "Titel =  " + cd.titel);
      }
      else if (is(df, "245", "b"))
      {
        cd.untTitel = convert(df.content);
      }
      else if (is(df, "245", "h"))
      {
        // optional: [DVD-Video] (Film)
        String c = convert(df.content);
        // Only this exact converted value changes medArtKb; any other 245 h text is dropped.
        if ("Bildtontraeger".equals(c))
        {
          cd.medArtKb = DoMedArt.StaticShortDescriptions[12];
        }
      }
      else if (is(df, "245", "n"))
      {
        partNumber = convertLeaveBracketAndDot(df.content);
      }
      else if (is(df, "245", "p"))
      {
        String s = convert(df.content);
        // 245 n is held in partNumber until a 245 p arrives, e.g. n "Bd. 2" and p "Das Ende" give
        // "Bd. 2: Das Ende". A p seen before any n starts with ": ".
        if ((partNumber + s).trim().length() > 0)
        {
          cd.bandangabe = partNumber + ": " + convert(s).trim();
        }
      }
      else if (is(df, "248", "a"))
      {
        cd.bandangabe = convert(df.content);
      }
      else if (is(df, "250", "a"))
      {
        cd.auflage = convertLeaveBracketAndDot(df.content);
      }
      else if (is(df, "260", "a"))
      {
        cd.verlagsort = convertLeaveBracketAndDot(df.content);
      }
      else if (is(df, "260", "b"))
      {
        cd.verlag = convert(df.content);
      }
      else if (is(df, "260", "n"))
      {
        cd.verlag = convert(df.content);
      }
      else if (is(df, "260", "c"))
      {
        try
        {
          // A year that does not parse, e.g. "c2005", leaves erschJahr unchanged without logging.
          cd.erschJahr = Integer.parseInt(convert(df.content).trim());
        }
        catch(Exception e1)
        {}
      }
      else if (is(df, "300", "a"))
      {
        // Every check runs and each match overwrites, so the last matching one decides: "1 DVD, 1
        // CD" ends as "CD". umfang keeps the whole text, trailing dot included.
        String c = convertLeaveDot(df.content);
        if (c.indexOf("DVD") >= 0)
        {
          cd.medArtKb = "DVD";
        }
        if (c.indexOf("CD") >= 0)
        {
          cd.medArtKb = "CD";
        }
        // Englisch
        if (c.indexOf("Compact-Disc") >= 0)
        {
          cd.medArtKb = "CD";
        }
        if (c.indexOf("MC") >= 0)
        {
          cd.medArtKb = "MC";
        }
        if (c.indexOf("Videokassette") >= 0)
        {
          cd.medArtKb = "Vi";
        }
        if (c.indexOf("Spiel") >= 0)
        {
          cd.medArtKb = DoMedArt.StaticShortDescriptions[4];
        }
        if (c.indexOf("Game") >= 0)
        {
          cd.medArtKb = DoMedArt.StaticShortDescriptions[4];
        }
        if (c.indexOf("Kt.") >= 0)
        {
          cd.medArtKb = "Kt";
        }
        cd.umfang = c;
      }
      else if (is(df, "300", "b"))
      {
        cd.illust = convertLeaveDot(df.content);
      }
      else if (is(df, "440", "a"))
      {
        cd.reihe = convert(df.content);
      }
      else if (is(df, "505", "a"))
      {
        cd.annotation = convert(df.content);
      }
      else if (is(df, "520", "a"))
      {
        cd.annotation = convert(df.content);
      }
      else if (is(df, "650", "a"))
      {
        addSchlagwortUSMARC(convert(df.content), cd);
      }
      else if (is(df, "700", "a"))
      {
          // Each 700 a is appended, so "A" then "B" gives "A ; B".
          if (cd.nebenEintr.length() > 0)
          {
            cd.nebenEintr += " ; ";
          }
          cd.nebenEintr += convert(df.content);
      }
      else if (is(df, "900", "b"))
      {
        if (cd.biblHinw.length() > 0)
        {
          cd.biblHinw += " ; ";
        }
        cd.biblHinw += convert(df.content);
      }
      else if (is(df, "950", "a"))
      {
        addSchlagwortUSMARC(convert(df.content), cd);
      }
      else if (df.tag.compareTo("600") >= 0 && df.tag.compareTo("658") <= 0 && df.code.equals("a"))
      {
        addSchlagwortUSMARC(convert(df.content), cd);
      }
      else if ("creator".equals(df.tag))
      {
        cd.autor = df.content;
      }
      else if ("title".equals(df.tag))
      {
        cd.titel = df.content;
      }
      else if ("isbn".equals(df.tag))
      {
        cd.ISBN = df.content;
      }
      else if ("date".equals(df.tag))
      {
        try
        {
          // Unlike 260 c, a date that does not parse is logged and erschJahr keeps its earlier
          // value.
          cd.erschJahr = Integer.parseInt(df.content);
        }
        catch(NumberFormatException nfe)
        {
          Logger.getInstance().error(SRUUtil.class, nfe);
        }
      }
      else if ("publisher".equals(df.tag))
      {
        // E.g.
        //  Lengerich [u.a.] : Pabst
        String content = df.content;
        // "Lengerich [u.a.] : Pabst" gives place "Lengerich [u.a.]" and publisher "Pabst"; any
        // token after the second is ignored.
        StringTokenizer st = new StringTokenizer(content, ":");
        if (st.hasMoreTokens())
        {
          cd.verlagsort = st.nextToken().trim();
          if (st.hasMoreTokens())
          {
            cd.verlag = st.nextToken().trim();
          }
        }
      }
      else if ("subject".equals(df.tag))
      {
        // Replaces every subject heading collected so far instead of appending.
        cd.schlagwort = df.content;
      }
      else if ("format".equals(df.tag))
      {
        cd.umfang = df.content;
      }
      else if ("description".equals(df.tag))
      {
        cd.annotation = df.content;
      }
      else
      {
        Logger.getInstance().debug(SRUUtil.class, "ignored " + df.tag + " = " + df.content);
      }
    }

    return cd;
  }

  private static boolean is(XMLMARC21CatalogDataSource.Record.DataField df, String tag, String code)
  {
    return df.tag.equals(tag) && df.code.equals(code);
  }

  /**
   * Joins the section contents with " ; ", giving "" when no element is present.
   */
  private static String getCatchwords(String content)
  {
    String catchwords = "";
    String[] schlagworte = getSectionContents(content);
    for (int i = 0; i < schlagworte.length; i++)
    {
      if (catchwords.length() > 0)
      {
        catchwords += " ; ";
      }
      catchwords += schlagworte[i];
    }
    return catchwords;
  }

  private static String[] getSectionContents(String content)
  {
    // Drops a single trailing dot before splitting on " $".
    if (content.endsWith("."))
    {
      content = content.substring(0, content.length() - 1);
    }
    String[] s = StringFunctions.getElements(content, " $");
    for (int i = 0; i < s.length; i++)
    {
      // Each element of two or more characters loses its first two; shorter ones are kept as they
      // are.
      if (s[i].length() >= 2)
      {
        s[i] = s[i].substring(2);
      }
    }
    return s;
  }

  private static void addSchlagwortUSMARC(String s, CatalogData cd)
  {
    // The check is a substring test, so "Krieg" is skipped once "Kriegsende" is present, and an
    // empty s is never added because indexOf("") is 0.
    if (cd.schlagwort.indexOf(s) == -1)
    {
      if (!cd.schlagwort.equals(""))
      {
        cd.schlagwort += " ; ";
      }
      cd.schlagwort += s;
      Logger.getInstance().debug(SelfImportingCatalogData.class, cd.schlagwort);
    }
  }

  private static String convert(String s, boolean leaveDot, boolean leaveBracket)
  {
    // Decodes three numeric entities and trims, then removes at most one trailing mark, checked in
    // this order. "Berlin :" becomes "Berlin", but "Roman ;" becomes "Roman " with its space left,
    // because no second trim follows.
    String t = s.replace("&#60;","<").replace("&#62;", ">").replace("&#38;", "&").trim();
    if (t.endsWith(";"))
    {
      t = t.substring(0, t.length()-1);
    }
    else if (t.endsWith("."))
    {
      if (!leaveDot)
      {
        t = t.substring(0, t.length()-1);
      }
    }
    else if (t.endsWith(","))
    {
      t = t.substring(0, t.length()-1);
    }
    else if (t.endsWith(" :"))
    {
      t = t.substring(0, t.length()-2);
    }
    else if (t.endsWith(" /"))
    {
      t = t.substring(0, t.length()-2);
    }
    // A leading ": " is removed after the trailing mark, so ": Bd. 3 ," becomes "Bd. 3".
    if (t.startsWith(": "))
    {
      t = t.substring(2, t.length());
    }
    // Brackets are removed independently, so "[Hamburg]" becomes "Hamburg" and "[Hamburg" becomes
    // "Hamburg".
    if (!leaveBracket)
    {
      if (t.startsWith("["))
      {
        t = t.substring(1);
      }
      if (t.endsWith("]"))
      {
        t = t.substring(0, t.length()-1);
      }
    }
    return t;
  }

  private static String convert(String s)
  {
    return convert(s, false, false);
  }

  private static String convertLeaveDot(String s)
  {
    return convert(s, true, false);
  }

  /**
   * Used for part numbers, editions and places, where a dot or bracket belongs to the text, e.g.
   * "2. Aufl." stays as it is.
   */
  private static String convertLeaveBracketAndDot(String s)
  {
    return convert(s,true, true);
  }

}
