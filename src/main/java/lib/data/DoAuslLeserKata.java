/*
 * Lists loans joined with reader, media, catalog and lending group rows, reusing DoAusl with a
 * joined table name and hand-built SQL. The select methods open a query that callers step through
 * row by row, while isNewGroup and isNewReader compare each row with the previous one to mark
 * breaks. Filters on lending group, course, year group and reader group are added by extend, which
 * also picks the order.
 */
package lib.data;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;

public class DoAuslLeserKata extends DoAusl {
    private int previousReader = -2;
    private int previousGroup = -2;

    public DoAuslLeserKata(Connection connection) {
        super(connection);
    }

    public String getTableName() {
        return "Ausleihe, Leser, Medien, Katalog";
    }

    public void selectSlow() {
        selectSlow(-1, null, null, -1, 0);
    }

    public void select(int auslGruNi, String kursKb, String jahrgang,
            int leserGruppe) {
        extend(new WhereCondition(this), auslGruNi, kursKb, jahrgang,
                leserGruppe);
    }

    /**
     * Keeps loans whose return date is before today plus numberOfDays; with 3 days the cutoff
     * moves 259200000 milliseconds ahead, and the long literal keeps that product from overflowing
     * int. Zero or negative days keep today.
     */
    public void selectSlow(int auslGruNi, String kursKb, String jahrgang,
            int leserGruppe, int numberOfDays) {
        WhereCondition where = new WhereCondition(this);
        Date currentDate = MustCalendar.getTodaySqlDate();
        if (numberOfDays > 0) {
            // one day in milliseconds
            currentDate = new Date(currentDate.getTime()
                    + 86400000L * numberOfDays);
        }
        where.append("Ausleihe.Rueckgabe < " + getSqlCompareString(currentDate));
        extend(where, auslGruNi, kursKb, jahrgang, leserGruppe);
    }

    /**
     * Each filter is added only when set: a positive group number or a non-empty course or year
     * group. Text values go inside quotes with each single quote doubled, as SQL string literals
     * need. With a course filter the order leaves out the group name, so the list runs straight
     * through by surname.
     */
    private void extend(WhereCondition where, int auslGruNi, String kursKz,
            String jahrgangKz, int leserGruppe) {
        if (auslGruNi > 0) {
            where.append("Leser.AuslGruNi = " + auslGruNi);
        }
        if (kursKz != null && kursKz.length() > 0) {
            where.append("Leser.LeserNi in (" + "select LeserNi from LeserKurse"
                    + " where KursKb = '" + kursKz.replace("'", "''") + "')");
        }
        if (jahrgangKz != null && jahrgangKz.length() > 0) {
            where.append("Leser.Jahrgang = '" + jahrgangKz.replace("'", "''") + "'");
        }
        String orderCondition = " order by AuslGrupp.AuslGruBz"
                + ", Leser.Nachname, Leser.Vorname, Leser.LeserNi"
                + ", Ausleihe.Rueckgabe";
        if (kursKz != null && kursKz.length() > 0) {
            orderCondition = " order by Leser.Nachname, Leser.Vorname"
                    + ", Leser.LeserNi, Ausleihe.Rueckgabe";
        }
        if (leserGruppe > 0) {
            where.append("Leser.LeserGruNi = " + leserGruppe);
        }
        // An empty condition leaves out the where keyword, which the unfiltered call from select
        // needs.
        String selectString = getSelectString();
        if (where.toString().length() > 0) {
            selectString += " where " + where;
        }
        openQuery(selectString + orderCondition);
    }

    public void selectAll() {
        openQuery(getSelectString() + " order by Katalog.SortFolge"
                + ", Leser.Nachname" + ", Leser.Vorname");
    }

    private String getSelectString() {
        return "select * from (((Ausleihe left join Leser on "
                + "Ausleihe.LeserNi = Leser.LeserNi) left join "
                + "Medien on Medien.MedienNi = Ausleihe"
                + ".MedienNi) left join Katalog on Katalog"
                + ".KatalogNi = Medien.KatalogNi) left join "
                + "AuslGrupp on AuslGrupp.AuslGruNi = Leser"
                + ".AuslGruNi";
    }

    /**
     * Test, if the last reading line was for a new lending group.
     */
    public boolean isNewGroup() {
        // previousGroup starts at -2, so the first row counts as new unless its group number is
        // -2; each call updates the stored value, so call it once per row.
        int currentGroup = getInt("AuslGruNi");
        boolean isNew = currentGroup != previousGroup;
        previousGroup = currentGroup;
        return isNew;
    }

    /**
     * Test, if the last reading line was for a new leser.
     */
    public boolean isNewReader() {
        int currentLeserNr = getInt("LeserNi");
        boolean isNew = currentLeserNr != previousReader;
        previousReader = currentLeserNr;
        return isNew;
    }

    public void selectForLeser(Identifier leserIdentifier) {
        selectForLeser(leserIdentifier, "Katalog.SortFolge");
    }

    public void selectForLeser(Identifier leserIdentifier, String sortSeq) {
        selectForLeser(leserIdentifier, sortSeq, null, null, 0);
    }

    /**
     * The reader filter is always present, so where is written without a check; the optional
     * cutoff includes loans due on that date, and sortSeq is placed after order by as given.
     */
    public void selectForLeser(Identifier leserIdentifier, String sortSeq,
            Date targetDate, String jahrgang, int auslGru) {
        WhereCondition where = new WhereCondition(this);
        where.append("Leser.LeserNi = " + leserIdentifier.getIntIdentifier());
        if (targetDate != null) {
            where.appendLowerEqual("Rueckgabe", targetDate, this);
        }
        if (jahrgang != null && jahrgang.length() > 0) {
            where.append("Leser.Jahrgang", jahrgang);
        }
        if (auslGru > 0) {
            where.append("Leser.AuslGruNi", auslGru);
        }
        openQuery(getSelectString() + " where " + where.toString()
                + " order by " + sortSeq);
    }
}
