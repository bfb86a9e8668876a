/*
 * Holds shared column definitions that several table classes put into their own attribute arrays
 * instead of declaring them again; DoBedarPos, for example, lists KATALOG_NI and NUTZUNGSDAUER.
 * Each constant pairs a readable label with the database column name, and the character types also
 * carry a maximum length.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

public class A {

    /**
     * Internal numbers are numeric attributes with no length, while the text columns below fix
     * theirs, such as 5 characters for the year group and 15 for each of the three grouping
     * columns.
     */
    public static final AbstractAttribute LESER_NI = new NumericAttribute(
            "Leser, int. Nr.", "LeserNi");
    public static final AbstractAttribute KATALOG_NI = new NumericAttribute(
            "Katalognummer intern", "KatalogNi");
    public static final AbstractAttribute MEDIEN_NI = new NumericAttribute(
            "Mediennummer intern", "MedienNi");
    public static final AbstractAttribute JAHRGANG = new CharAttribute(
            "Jahrgang (Schild-NRW)", "Jahrgang", 5);
    public static final AbstractAttribute NICHTOEFF = new BooleanAttribute(
            "Nicht-öffentlich", "Nichtoeff");
    public static final AbstractAttribute SYSTEMID = new CharAttribute(
            "Systematikgruppe", "SystemId", 15);
    public static final AbstractAttribute SYSTEM2ID = new CharAttribute(
            "Systematikgruppe 2", "System2Id", 15);
    public static final AbstractAttribute SYSTEM3ID = new CharAttribute(
            "Systematikgruppe 3", "System3Id", 15);
    public static final AbstractAttribute SIGNFORT = new VarcharAttribute(
            "Signaturfortsetzung", "SignFort", 20);
    public static final AbstractAttribute NUTZUNGSDAUER = new NumericAttribute(
            "Nutzungsdauer", "NutzDauer");
    public static final AbstractAttribute KURS_KB = new CharAttribute(
            "Kurs-Kurzbezeichnung", "KursKb", 20);
    public static final AbstractAttribute ZWEIGID_ID = new CharAttribute(
            "Zweig", "ZweigId", 3);
    public static final AbstractAttribute BILINGUAL_ID = new CharAttribute(
            "Bilingual, ID", "BilingId", 10);
}
