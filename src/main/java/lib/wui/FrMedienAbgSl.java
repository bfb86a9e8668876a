/*
 * Lists deleted media records from a trash table and lets the user search them by barcode, ISBN,
 * title, author, classification and media type, restore selected entries, or purge everything up
 * to a date. The SYSTEMID_CONCEPT parameter decides at construction whether the classification
 * filter is a cleartext classification chooser or a text field with a tree button, and
 * getWhereCondition checks whichever of the two was built. A restore recreates the media record
 * only when the entry has a media number, recreates the catalogue record only when it is missing,
 * and then removes the entry from the trash. The purge, the restore and getRowObjects all share
 * the data object stored by createListDataObjects.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Calendar;

import javax.swing.JLabel;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedArt;
import lib.data.DoMediAbh;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;

public class FrMedienAbgSl extends ColumnDataListFrame {
    /**
     * Holds the trash data object. It is set only by createListDataObjects and is null before
     * that.
     */
    private DoMedienAbg doMedienAbgforListing;

    public static void openMainInstance(java.awt.Frame newOwnerFrame) {
        FrMedienAbgSl.getOrCreateMainInstance(newOwnerFrame).open();
    }

    public static FrMedienAbgSl getOrCreateMainInstance(java.awt.Frame newOwnerFrame) {
        return (FrMedienAbgSl) getOrCreateMainInstance(FrMedienAbgSl.class, newOwnerFrame);
    }

    /**
     * Targets for restores. A trash entry can give rise to a catalogue record, a media record, or
     * both.
     */
    private DoKata doKata = new DoKata(GlobalInWui.getInstance());
    private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
    private DoMediAbh doMediAbh;

    private MustTextField tfMedienEtik, kaufcode, tfISBN, tfSignatur;
    private CleartextClassification classi;
    private MustTextField tfTitel, tfAutor;
    private MustCheckBox cbNE = new MustCheckBox(R.getString("NE"));
    private HalfDataComboBox mediaTypeBox, fachbereich;
    protected MustDateField toDate = new MustDateField();

    public FrMedienAbgSl() {
        this(null);
    }

    public FrMedienAbgSl(java.awt.Frame newOwnerFrame) {
        // There are four columns: deletion date, media type, title and barcode. The width array
        // and getRowObjects follow this order.
        super(newOwnerFrame, new String[] { R.getString("geloescht"), R.getString("MA"), R.getString("Titel"),
                R.getString("Medien-Barcode") });

        setPreferredColumnWidth(new int[] { 80, 35, 200, 80 });
        // Caps column 1, the media type, at 50 so it stays narrow next to the title.
        setMaxColumnWidth(1, 50);
        selectTable.setPreferredScrollableViewportSize(new Dimension(200, 200));

        setTitle(R.getString("Medien-Papierkorb"));
        setAutoInitialListFill(false);
        setAssociatedPropertyAdministration((DataPropertyAdministration) null);

        newPanel(R.getString("Nummern"));
        tfMedienEtik = createTextField(R.getString("Medien-Barcode"), 15);
        tfMedienEtik.setOnSelectAllOnFocusGained();
        tfISBN = createTextField(R.getString("ISBN"), 17);
        tfISBN.setOnSelectAllOnFocusGained();

        // Exactly one of classi and tfSignatur is created here, and the other stays null, which is
        // why getWhereCondition checks both for null.
        if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
            classi = createCleartextClassification(R.getString("Systematikgruppe"), new DoKlarSyst(),
                    "KlarSystBz", 3);
        } else {
            tfSignatur = createTextField(R.getString("Systematikgruppe"), 15);
            String iconName = "Open16.gif";
            // With a font size of 16 or more, the larger icon is used so the button matches the
            // text.
            if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
                iconName = "Open24.gif";
            }
            MustButton systematikTreeButton = MustButton.create(iconName, "...");
            systematikTreeButton.setToolTipText(R.getString("Stellt_die_Systematik_in_einem_Baum_dar"));
            systematikTreeButton.setPreferredSize(new Dimension(30, 20));
            append(systematikTreeButton);
            systematikTreeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    generalActionBeginnung();
                    // Opens the systematic tree and passes it the signature field.
                    FrSyst.getOrCreateMainInstance().open(tfSignatur);
                }
            });
        }

        newPanel(R.getString("Recherche"));
        tfTitel = createTextField(R.getString("Titel(fragment)"), 25);
        tfAutor = createTextField(R.getString("Autor(fragment)"), 20);
        currentAttributeList.append(cbNE);
        cbNE.setToolTipText(R.getString("Name_auch_in_Nebeneintraegen_suchen"));
        // The checkbox starts selected, so an author search also covers secondary entries unless
        // the user turns it off.
        cbNE.setSelected(true);
        createTextFieldForGlobalSearch(R.getString("Globale_Suche"), 40);

        newPanel(R.getString("Gruppen"));
        // The combo box carries an "<alle>" entry. Choosing it adds no media type condition.
        mediaTypeBox = createComboBox(R.getString("Medienart"), new DoMedArt(), "MedArtBz",
                "MedartKb", R.getString("<alle>"));

        creationEnding();
        buttonNew.setVisible(false);
        buttonCopy.setVisible(false);
        buttonProperties.setVisible(false);

        if (!isLaidOut()) {
            setLocation(300, 100);
            setSize(500, 450);
        }

        panelSelectButtons.add(new JLabel("   " + R.getString("Papierkorb") + " " + R.getString("bis") + " "));
        panelSelectButtons.add(toDate);
        MustButton leerenButton = new MustButton(R.getString("Leeren"));
        leerenButton.setToolTipText(R.getString("Leeren_TTT"));

        // preset: December 31st two years ago
        java.util.Calendar preset = java.util.Calendar.getInstance();
        preset.set(java.util.Calendar.YEAR, preset.get(java.util.Calendar.YEAR) - 2);
        preset.set(java.util.Calendar.MONTH, Calendar.DECEMBER);
        preset.set(java.util.Calendar.DAY_OF_MONTH, 31);
        toDate.setDate(MustCalendar.getSqlDate(preset));
        panelSelectButtons.add(leerenButton);
        leerenButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty or invalid date blocks the purge, and focus goes back to the field.
                if (toDate.isContentValid() && toDate.getSqlDate() != null) {
                    boolean precaution = StandardDialog.generalConfirme(getFrame(),
                            getTranslation("TEXT_CONFIRM_DELETION"), new String[] { R.getString("Leeren_conf1"),
                                    R.getString("Leeren_conf2"), R.getString("Leeren_conf3") });
                    if (precaution) {
                        // Deletes trash entries up to the chosen date, but only after the dialog
                        // was confirmed; the list is then reloaded.
                        doMedienAbgforListing.deleteUpTo(toDate.getSqlDate());
                        statusLabel.setRemainStatus(getTranslation("TEXT_ENTRY_DELETED"));
                        refreshList();
                    } else {
                        statusLabel.setRemainStatus(getTranslation("TEXT_DELETION_UNCOMPLETED"));
                    }
                } else {
                    toDate.requestFocus();
                    setMessageToKeep(R.getString("Bis-Datum_ungueltig"));
                }
            }

        });

        // The button is tied to the table selection and is placed first in the button panel.
        MustButton buttonWiederherstellen = new MustButton(R.getString("Wiederherstellen"));
        buttonWiederherstellen.setToolTipText(R.getString("Wiederherstellen_TTT"));
        buttonWiederherstellen.setSelectDependence(selectTable, true);
        panelButtons.add(buttonWiederherstellen, 0);
        buttonWiederherstellen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                generalActionBeginnung();

                Iterable<Identifier> selectedIdentifiers = getSelectedIdentifiers();
                for (Identifier resultKey : selectedIdentifiers) {

                    // An entry already restored or purged is skipped.
                    if (!doMedienAbgforListing.load(resultKey))
                        continue;

                    // A trash entry whose MedienNi is 0 or less gets no media record back; only
                    // its catalogue record is considered.
                    if (doMedienAbgforListing.getInt("MedienNi") > 0) {
                        doMedien.newRow();
                        DataUtil.moveCorr(doMedienAbgforListing, doMedien);
                        doMedien.save();
                    }

                    // restore the catalogue entry only if it no longer exists
                    if (!doKata.load(doMedienAbgforListing.getInt("KatalogNi"))) {
                        doKata.newRow();
                        DataUtil.moveCorr(doMedienAbgforListing, doKata);
                        doKata.save();
                    }

                    // The trash row is deleted after both saves, so if a save throws, the entry
                    // stays in the trash.
                    doMedienAbgforListing.delete(resultKey);
                }
                refreshList();
            }
        });

    }

    @Override
    protected void reset() {
        // Empties the list and repaints before the base reset, so no rows from an earlier search
        // remain visible.
        removeAllOfTheList();
        repaint();
        super.reset();
    }

    @Override
    protected DataObject createListDataObjects(Connection connection) {
        doMedienAbgforListing = new DoMedienAbg(connection, GlobalInWui.getInstance());
        return doMedienAbgforListing;
    }

    @Override
    public String getSelectionFields() {
        return "*";
    }

    @Override
    public String getWhereCondition() {
        WhereCondition whereCondition = createWhereCondition();
        // The barcode is matched exactly, without wildcards.
        if (!tfMedienEtik.getText().trim().equals("")) {
            whereCondition.append("MedienEtik", tfMedienEtik.getText());
        }
        if (kaufcode != null && !kaufcode.getText().trim().equals("")) {
            whereCondition.append("KaufCode", kaufcode.getText());
        }
        if (!tfISBN.getText().trim().equals("")) {
            // The base ISBN condition matches the typed text against ISBN exactly, or against EAN
            // with the hyphens removed. For example, "3-16-148410-0" checks ISBN '3-16-148410-0'
            // or EAN '3161484100'.
            String orF = "ISBN = '" + escapeQuotes(tfISBN.getText()) + "' or EAN = '"
                    + removeHyphen(escapeQuotes(tfISBN.getText())) + "'";

            // Worked examples. "978-3-16-148410-0" also matches ISBN like '3-16-148410-%', which
            // is cut to 12 characters so the check digit is ignored. "9783161484100" also matches
            // an ISBN that reads '316148410%' without hyphens. "3-16-148410-0" becomes
            // "978-3-16-148410-0", is cut to 16 characters, and matches ISBN like '978-3-16-148410-%'.
            if (tfISBN.getText().startsWith("978-") || tfISBN.getText().startsWith("979-")) {
                // Dropping "978-" or "979-" leaves the ISBN-10 body. Cutting it to 12 characters
                // drops the check digit, which differs between the ISBN-10 and ISBN-13 forms of
                // one number.
                String isbnRumpf = tfISBN.getText().substring(4);
                if (isbnRumpf.length() > 12)
                    isbnRumpf = isbnRumpf.substring(0, 12);
                orF = orF + " or ISBN like '" + escapeQuotes(isbnRumpf) + "%'";
            } else if (tfISBN.getText().startsWith("978") || tfISBN.getText().startsWith("979")) {
                // Hyphens are removed before the 3-digit prefix is dropped, and the rest is cut to
                // 9 digits. The ISBN column is compared with its hyphens stripped as well, so the
                // stored hyphen layout does not matter.
                String isbnRumpf = removeHyphen(tfISBN.getText()).substring(3);
                if (isbnRumpf.length() > 9)
                    isbnRumpf = isbnRumpf.substring(0, 9);
                orF = orF + " or REPLACE(ISBN, '-', '') like '" + escapeQuotes(isbnRumpf) + "%'";
            } else {
                // Input without a 978 or 979 prefix is treated as an ISBN-10 and given "978-".
                // Cutting it to 16 characters drops its check digit.
                String isbnRumpf = "978-" + tfISBN.getText();
                if (isbnRumpf.length() > 16)
                    isbnRumpf = isbnRumpf.substring(0, 16);
                orF = orF + " or ISBN like '" + escapeQuotes(isbnRumpf) + "%'";
            }
            // This condition is built by hand as one string, so each piece typed by the user goes
            // through escapeQuotes first.
            whereCondition.append(orF);
        }

        if (!tfTitel.getText().equals("")) {
            // The title is normalised by getSearchValue and wrapped in "%" on both sides, so any
            // fragment of the title matches.
            whereCondition.append("TitelSF", "%" + StringFunctions.getSearchValue(tfTitel.getText()) + "%");
        }
        if (!tfAutor.getText().equals("")) {
            if (cbNE.isSelected()) {
                // With the checkbox on, the brackets keep the author-or-secondary-entry choice as
                // one unit, so the "or" does not loosen the other conditions.
                whereCondition.openBracket();
            }
            whereCondition.append("AutorSF",
                    "%" + StringFunctions.getSearchValue(tfAutor.getText()) + "%");
            if (cbNE.isSelected()) {
                whereCondition.appendOr("NebenEintr", "%" + tfAutor.getText() + "%");
                whereCondition.closeBracket();
            }
        }

        if (tfSignatur != null && !tfSignatur.getText().equals("")) {
            whereCondition.append("SystemId", tfSignatur.getText() + "%");
        }
        // Example: group 5 matches records in group 5, in groups whose parent is 5, and in groups
        // whose parent's parent is 5. A selected number of 0 or less adds nothing.
        if (classi != null && classi.getSelectedInternalNumber() > 0) {
            int klarSystNi = classi.getSelectedInternalNumber();
            // the selected group plus its sub-groups down to two levels
            whereCondition.openBracket();
            whereCondition.append("KlarSystNi", klarSystNi);
            whereCondition.append(" or KlarSystNi > 0 and KlarSystNi in "
                    + "(select KlarSystNi from KlarSyst where KlarSyUeNi = " + klarSystNi + ")");
            whereCondition.append(" or KlarSystNi > 0 and KlarSystNi in "
                    + "(select KlarSystNi from KlarSyst where KlarSyUeNi > 0 and KlarSyUeNi in "
                    + "(select KlarSystNi from KlarSyst where KlarSyUeNi = " + klarSystNi + "))");

            whereCondition.closeBracket();
        }

        // The media type filter applies only when isSpecialChoice is true, that is, not for the
        // "<alle>" entry.
        if (mediaTypeBox.isSpecialChoice()) {
            whereCondition.append("MedArtKb", mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
        }

        if (fachbereich != null && fachbereich.isSpecialChoice()) {
            whereCondition.append("FachberNi", fachbereich.getSelectedIdentifier().getIntIdentifier());
        }
        return whereCondition.toString();
    }

    /**
     * Removes every hyphen, for example "3-16-148410-0" becomes "3161484100".
     */
    private String removeHyphen(String someIsbn) {
        return StringFunctions.replaceAll(someIsbn, "-", "");
    }

    // doubles single quotes for use inside an SQL string literal
    private static String escapeQuotes(String value) {
        // Example: "a'b" becomes "a''b", which the database reads back as a single quote inside
        // the literal.
        return value.replace("'", "''");
    }

    @Override
    public String getOrderByFields() {
        // The most recently deleted entries come first, and SortFolge orders entries that share a
        // deletion date.
        return "LoeschDat DESC, SortFolge";
    }

    @Override
    public Object[] getRowObjects() {
        // The media type cell holds the object looked up by the trimmed MedArtKb code, not the raw
        // code.
        return new Object[] { doMedienAbgforListing.getDate("LoeschDat"),
                GlobalInWui.getInstance().getMedartObject(getListDataObject().getText("MedArtKb").trim()),
                getListDataObject().getText("RAKkurz"),
                getListDataObject().getText("MedienEtik") };

    }

}
