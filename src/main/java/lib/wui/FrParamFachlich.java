/*
 * Shows a tabbed settings dialog that reads and writes application parameters through the
 * Parameter singleton. The constructor builds the pages in order. Most widgets are bound to a
 * Parameter key by the create* helpers of ParameterDialogWithStorage. The rest are kept in fields
 * and copied by hand in loadValues and saveValues, always after the base class has handled the
 * bound ones. Item and action listeners call the control* methods to enable or disable dependent
 * widgets, and the constructor runs these methods once after creationEnding. isInputAccepted
 * validates the lend-until day and month before deferring to the base check. act saves, closes the
 * dialog, and asks for a restart when certain choices changed.
 */
package lib.wui;

import de.lorvatra.middle.CardPrintProperties;
import de.lorvatra.middle.Forms;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.BarcodePrint;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.ChoiceManager;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.FormDefinitionUI;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustComboBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextArea;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamCheckBox;
import de.lorvatra.wuic.ParamFileSpecification;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.TwoListTransformerAsParameter;
import de.lorvatra.wuic.VariableChoiceNumKey;
import de.lorvatra.wuic.WinContr;
import de.lorvatra.wuic.WuicGlobal;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;

/**
 * Anwendungs-Parameter.
 */
public final class FrParamFachlich extends ParameterDialogWithStorage {

    /**
     * Used only by isInputAccepted to test whether the lend-until number forms a real day and
     * month; strict parsing is switched on there before each parse.
     */
    private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");

    /**
     * Kept in a field, unlike most radio groups, so that act can ask whether the user changed it.
     */
    private ParamRadioButtonPanel usage;
    private ParamRadioButtonPanel guiConcept;

    /**
     * Created only in the professional edition and otherwise stays null, which is why act
     * null-checks it before calling isModified.
     */
    private ParamCheckBox guardian;

    /**
     * These three text fields have no Parameter key binding; their text is copied from and to the
     * getLendKey, getProlKey and getReturnKey accessors in loadValues and saveValues.
     */
    private MustTextField lendNumberField;
    private MustTextField prolongNumberField;
    private MustTextField returnNumberField;

    /**
     * Exists only when learning-aid features are offered, so every use must tolerate null; its
     * integer is read as day digits followed by month digits.
     */
    private MustIntField auslBis;
    /**
     * Unbound checkbox whose state goes through isAutoAccount and setAutoAccount by hand.
     */
    private MustCheckBox autoAccount;
    private MustCheckBox enquiryPrintViaPaper;
    private MustCheckBox enquiryPrintViaHTML;
    private MustCheckBox enquiryPrintViaXML;
    private MustCheckBox authorTitle;
    private MustCheckBox antolin;
    private MustCheckBox jahresgebuehr;
    private MustCheckBox jahresgebuehrAusleihbdingung;
    /**
     * Bound to its own Parameter key at creation and kept in a field only so a tooltip can be set
     * on it.
     */
    private MustCheckBox jahresgebuehrKal;

    private MustCheckBox catchwordNL;

    /**
     * opacAccount decides whether opacLending can be edited, through controlOpac; allowReservation
     * is bound to ALLOW_MEDIA_RESERVATION.
     */
    private MustCheckBox opacAccount, allowReservation;
    private MustCheckBox opacLending;
    /**
     * Holds the export level key, copied by hand with getExpLevel and setExpLevel.
     */
    private VariableChoiceNumKey expLevel;
    /**
     * Bound to Parameter.SALUTATION; it is assigned in both branches of the guardian check in the
     * constructor, with a different row label in each.
     */
    private ParamRadioButtonPanel anredeGroup;
    /**
     * Introductory and closing texts for overdue notices, copied by hand through
     * getDueText1/getDueText2.
     */
    private MustTextArea due1;
    private MustTextArea due2;
    private MustTextField mailSubject;
    private MustCheckBox useMailPrivate, useMailBusiness;
    /**
     * Spine-label settings; several of these widgets are created disabled, yet they are still
     * loaded and saved with their current state.
     */
    private MustCheckBox bufferedLabelPrint;
    private VariableChoiceNumKey breForm;
    private MustIntField breLeftM;
    private ParamRadioButtonPanel layout;
    /**
     * Each combo offers "Standard" followed by point sizes; saveValues stores a size that does not
     * parse as an integer, such as "Standard", as 0.
     */
    private MustComboBox fontSize1, fontSize2, fontSize3;
    private MustCheckBox auteti;
    private VariableChoiceNumKey barcodeForm;
    private VariableChoiceNumKey barcodeType;
    /**
     * Barcode logo chooser that is not bound to a key; its path is set from getBarcodeLogo and
     * saved from getFileName.
     */
    private FileSpecification logoSpec;
    /**
     * A plain RadioButtonPanel not created through createRadioButtons, so it is loaded and saved
     * by hand; its selection controls whether accountBgImage is editable.
     */
    private RadioButtonPanel accountPrintFormat;
    private ParamFileSpecification accountBgImage;
    /**
     * The concept choice decides whether classMarkAddOnIsCounter and anzSys are enabled, via
     * controlClassMarkCounting.
     */
    private ParamRadioButtonPanel classMarkConcept;
    private ParamCheckBox classMarkAddOnIsCounter;
    private ParamRadioButtonPanel anzSys;

    /** Standard-Konstruktor */
    public FrParamFachlich(Frame parent) {
        // The Parameter singleton is passed as the storage that the bound widgets read from and
        // write to.
        super(parent, Parameter.getInstance());
        setTitle(R.getString("Anwendungsparameter"));
        setHelpContext("Admin", "applparm");

        // Starts the first page; the rows created until the next newPanel call belong to it.
        newPanel("User Interface");

        // The key array and label array are parallel, so position i of the keys is stored when
        // label i is chosen; the empty key stands for "not specified".
        usage = createRadioButtons(R.getString("Nutzung"), new String[] { "", "publicLib", "schoolLib", "learnAid", "company"},
                new String[] { R.getString("Ohne_Angabe"), R.getString("Oeffentliche_Bibliothek"),
                        R.getString("Schulbibliothek"), R.getString("Lernmittel"), R.getString("Firma")},
                Parameter.USAGE);

        // Stores "U" for a single detailed window or "M" for several smaller windows; act asks for
        // a restart when this changes.
        guiConcept = createRadioButtons(R.getString("Oberflaechen-Grundkonzept"), new String[]{"U", "M"},
        		new String[]{R.getString("Ein_detailreiches_Fenster"), R.getString("Mehrere_Fenster_mit_jeweils_ueberschaubarer_Informationsmenge")},
                Parameter.FRAME_VARIANT);

        // Bound radio groups that are never touched again need no field.
        createRadioButtons(R.getString("Toolbar"), new String[] { "icons", "text" },
        		new String[] { R.getString("Grafiken"), R.getString("Texte") }, Parameter.TOOLBAR_TYPE);

        createRadioButtons(R.getString("Anzeige_ausleihende_Person"), new String[]{"true", "staffonly", "false"},
        		new String[]{R.getString("immer"), R.getString("nur_fuer_Mitabeiter"), R.getString("nie")},
        		Parameter.SHOW_LENDING_PERSON);

        // MAX_ENTRIES is also pushed into AbstractDataListFrame by saveValues, so the new limit
        // takes effect without a restart.
        createIntField(R.getString("Listbegrenzung"), Parameter.MAX_ENTRIES);
        // Appends explanatory text after the last widget in the current row.
        currentAttributeList.append(R.getString("(max._Anzahl_Eintraege_in_Auswahl-Listen)"));

        authorTitle = createCheckBox(R.getString("Autor") + " / " + R.getString("Titel"),
        		R.getString("in_Recherche-Übersicht_getrennt_anzeigen"));
        createCheckBox(R.getString("Sprache"), Parameter.SHOW_LANGUAGE, R.getString("Als_Recherche-Auswahl_anbieten"));
        createCheckBox(R.getString("Altersempfehlung"), Parameter.SHOW_AGE, R.getString("Als_Recherche-Auswahl_anbieten"));
        // Created disabled, but loadValues and saveValues still copy its state through isAntolin
        // and setAntolin.
        antolin = createCheckBox("Antolin", "aktivieren (==> Antolin-Klasse wird angezeigt und ist recherchierbar)");
        antolin.setEnabled(false);
        catchwordNL = createCheckBox(R.getString("Schlagwort-Hinzufuegung"),
                R.getString("Schlagwort-Hinzufuegung_ERKL"));

        createCheckBox(R.getString("Waehrung"), Parameter.DIFFERENT_CURRENCIES, R.getString("Verschiedene_Waehrungen"));
        createTextField(Parameter.VALID_CURRENCIES, 20);

        createRadioButtons(R.getString("Cover_zeigen"), new String[]{"MVB", ""},
        		new String[]{R.getString("Von") + " " + "MVB", R.getString("nein")},
        		Parameter.COVER_SOURCE);

        createTextField(R.getString("OPAC-Kopf"), Parameter.OPAC_HEADER, 60);
        createTextField(R.getString("OPAC-Fusszeile"), Parameter.OPAC_FOOTER, 60);
        opacAccount = createCheckBox(R.getString("Web-OPAC-Konto"),
                R.getString("Kontoabfrage_/_Verlängerung_/_Vormerkung_zulassen"));
        // Re-evaluates the lending checkbox on every toggle, so web lending can only be edited
        // while the web account service is selected.
        opacAccount.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                controlOpac();
            }
        });
        opacLending = createCheckBox(R.getString("Web-Ausleihe"),
                        R.getString("Ausleihe_/_Rücknahme_zulassen"));
        allowReservation = createCheckBox(R.getString("Reservierung"), Parameter.ALLOW_MEDIA_RESERVATION,
        		R.getString("Vormerkung_verfuegbarer_Medien_zulassen"));
        createCheckBox(R.getString("Ausleihemenge"), Parameter.AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN,R.getString("in_der_Leserübersicht_anzeigen"));
        createCheckBox(R.getString("Verlaengerungen"), Parameter.SHOW_PROLONG, R.getString("Anzahl_Verlaengerungen_anzeigen"));
        // PRESENT_SUGGESTION is applied to ChoiceManager directly in saveValues.
        createCheckBox(R.getString("Vorschlaege"), Parameter.PRESENT_SUGGESTION, R.getString("Eingabe-Vorschlaege_anbieten"));
        if (Global.isProfessional()) {
            // Changing this checkbox triggers the restart notice in act, because the dunning page
            // reads the stored guardian setting only while the dialog is built.
            guardian = createCheckBox(R.getString("Erziehungsberechtigter"), Parameter.ADMINISTER_GUARDIAN,
            		R.getString("Erziehungsberechtigte_zum_Leser_verwalten"));
        }

        newPanel(R.getString("Ausleihe"));

        // Stored keys are "N" for never, "false" for on demand and "true" for always.
        createRadioButtons(R.getString("Leserauswahl"), new String[] { "N", "false", "true" },
        		new String [] { R.getString("nie"),	R.getString("auf_Anforderung"),	R.getString("immer") },
        		Parameter.CHOOSE_USER);
        append("(" + R.getString("anstatt_Eingabe_der_Ausweisnummer") + ")");

        autoAccount = createCheckBox(R.getString("Konto-Oeffnung"),
                R.getString("automatisch_bei_Ausleihe_/_Ruecknahme"));
        // Shown only when learning-aid features are offered.
        if (Global.isLearnigAidStuffToOffer()) {
            createCheckBox(R.getString("Oeffnung_Auszuleihendes"), Parameter.OVERVIEW_TO_LOAN,
                    R.getString("automatisch_bei_Ausleihe_/_Ruecknahme"));
        }

        // Annual-fee flags, copied by hand; the calendar-year variant below is bound to its own
        // key.
        jahresgebuehr = createCheckBox(R.getString("Jahresgebuehr"), R.getString("Datum_Ausleihberechtigt_bis_sichtbar"));
        jahresgebuehr.setToolTipText(R.getString("zu_erfassen_in_der_Leserverwaltung"));
        jahresgebuehrAusleihbdingung = createCheckBox(R.getString("Ausleih-Bedingung"));
        jahresgebuehrAusleihbdingung.setToolTipText(R.getString("TooltipAusleih-Bedingung"));
        jahresgebuehrKal = createCheckBox(Parameter.JAHRESGEBUEHR_KALENDERJAHRBEZOGEN, R.getString("Kalenderjahr"));
        jahresgebuehrKal.setToolTipText(R.getString("TooltipKalenderjahr"));
        		
		// Shows the current row only in the professional edition.
		currentAttributeList.setCurrentRowVisible(Global.isProfessional());
		createIntField(R.getString("Max_Menge"), Parameter.AUSLEIH_MENGENBEGRENZUNG);
		// setToolTipText applies to the field created just before it, here the maximum lending
		// amount.
		setToolTipText(R.getString("Max_Menge_TT"));
        createCheckBox(R.getString("Spielraum"), Parameter.EXCEPTIONAL_AGE_LOAN_POSSIBLE,
        		R.getString("Ausnahmen_bei_Altersbeschraenkungen_ermoeglichen"));
        createCheckBox(R.getString("Spielraum") + " 2", Parameter.ALLOW_LOAN_IF_ON_LOAN_BY_OTHER,
        		R.getString("Ausleihe_auch_ermoeglichen,_wenn_Medium_schon_an_anderen_Leser_verliehen_(Umbuchung)"));
        // Number of years used for the already-lent warning; the checkbox that follows restricts
        // that warning to books.
        createIntField(R.getString("Ausleih-Abstand"), Parameter.WARN_ALREADY_LOAN_YEARS);
        setToolTipText(R.getString("Ausleih-Abstand-Erlaeuterung"));
        currentAttributeList.append(R.getString("Jahre"));
        createCheckBox(Parameter.WARN_BOOK_ONLY, R.getString("nur_bei_Buechern_warnen"));

        if (Global.isLearnigAidStuffToOffer()) {
	        // The only place auslBis is created; isInputAccepted validates its value as a
	        // day-month pair.
	        auslBis = createIntField(R.getString("Ausleihe_bis"), Parameter.SCHULJAHRESENDE);
	        currentAttributeList.append(R.getString("Ausleihe_bis-Erlaeuterung"));
	        createCheckBox(R.getString("Vorschau"), Parameter.PREVIEW_NEXT_SCHOOL_YEAR,
	                R.getString("Ausgabe_fuer_naechstes_Schuljahr"));
        }
       
        // Bound but created disabled, so the stored value can be seen but not changed here.
        createCheckBox(R.getString("Konto-Druck"), Parameter.AUTOMATIC_ACCOUNT_PRINT,
        		R.getString("automatisch_nach_Beendigung_der_Ausleihe")).setEnabled(false);
        createCheckBox(R.getString("Bericht"), Parameter.LOG_COUNTER_ACTIVITY,
        		R.getString("Bericht_ueber_Thekenaktivitaet_erstellen"));
        
        // The empty key means returns from various readers; "I" means only from the identified
        // reader.
        createRadioButtons(R.getString("Rueckgabe-Praeferenz"), new String[] { "", "I" },
		        new String[] { R.getString("von_diversen_Lesern"), R.getString("nur_von_ausgewiesenem_Leser") },
		        Parameter.RETURN_PREFERENCE);

        // A blank info line followed by a topic heading groups the pseudo media-label inputs below
        // it.
        currentAttributeList.appendInfoLine(" ");
        currentAttributeList.appendTopic(R.getString("Beim_Einlesen_von_Medien_steuert_zur"));
        lendNumberField = createTextField(R.getString("Ausleihe"), 20);
        currentAttributeList.append(R.getString("(Pseudo-Medienetikett)"));
        prolongNumberField = createTextField(R.getString("Verlaengerung"), 20);
        currentAttributeList.append(R.getString("(Pseudo-Medienetikett)"));
        returnNumberField = createTextField(R.getString("Ruecknahme"), 20);
        currentAttributeList.append(R.getString("(Pseudo-Medienetikett)"));
        // Unlike the three fields above, the account-print key is bound directly to
        // ACCOUNT_PRINT_KEY.
        createTextField(R.getString("Konto-Druck"), Parameter.ACCOUNT_PRINT_KEY, 20);
        currentAttributeList.append(R.getString("(Pseudo-Medienetikett)"));

        // Reservation page: e-mail notice switch, subject and closing text, all bound.
        newPanel(R.getString("Vormerkung"));
        createCheckBox(R.getString("Benachrichtigung"), Parameter.RESERVATION_EMAIL_MESSAGE,
                R.getString("E-Mail-Benachrichtigung_wenn_vorgemerktes_Medium_verfuegbar_ist"));
        createTextField(R.getString("Betreff"), Parameter.RESERVATION_EMAIL_SUBJECT, 60);
        createTextArea(R.getString("Abschluss_(Reservierung)"), Parameter.RESERVATION_EMAIL_FOOTER);
        setToolTipText(R.getString("Abschlusstext_der_Reservierungs-Benachrichtigung"));

        newPanel(R.getString("Saeumnis"));
        // Three tiers follow, each pairing a first overdue day with a decimal charge per medium,
        // shown with a euro sign.
        currentAttributeList.appendTopic(R.getString("Sauumnisgebuehren_pro_Medium,_gestaffelt_nach_ueberfaelligen_Tagen"));
        



        // Tier 1: from this day onward, the charge in DUE_CHARGE_LEVEL1_PRICE applies.
        createIntField(R.getString("ab_dem"), Parameter.DUE_CHARGE_LEVEL1_DAYS);
        append(R.getString("Tag") + " = ");
        createDecimalField(Parameter.DUE_CHARGE_LEVEL1_PRICE);
        setToolTipText(R.getString("Gebuehr"));
        append("\u20ac");
        createIntField(R.getString("ab_dem"), Parameter.DUE_CHARGE_LEVEL2_DAYS);
        append(R.getString("Tag") + " = ");
        createDecimalField(Parameter.DUE_CHARGE_LEVEL2_PRICE);
        setToolTipText(R.getString("Gebuehr"));
        append("\u20ac");
        createIntField(R.getString("ab_dem"), Parameter.DUE_CHARGE_LEVEL3_DAYS);
        append(R.getString("Tag") + " = ");
        createDecimalField(Parameter.DUE_CHARGE_LEVEL3_PRICE);
        setToolTipText(R.getString("Gebuehr"));
        append("\u20ac");
    
        currentAttributeList.appendInfoLine(" ");
        currentAttributeList.appendTopic(R.getString("Texte"));
        // Reads the stored guardian setting rather than the guardian checkbox, so toggling the
        // checkbox while the dialog is open does not rebuild this page.
        if (Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN)) {
            // Keys 1 to 3 are dunning levels from which guardians are written to; key 9 is
            // labelled "nie".
            createChoice(R.getString("Erziehungsberechtigte_ab"),
                         new KeyValuePairNum[] { new KeyValuePairNum(1, "1"),
                                                 new KeyValuePairNum(2, "2"),
                                                 new KeyValuePairNum(3, "3"),
                                                 new KeyValuePairNum(9, "nie")},
                         Parameter.DUE_MAIL_ADDRESS_GUARDIAN_BEGINNING_WITH);
            append(R.getString("Erziehungsberechtigte_anschreiben_ab_Mahnstufe"));

            // Salutation keys "false", "true" and "Lieber" select the formal, first-name "Hallo"
            // or first-name "Lieber" forms.
            createRadioButtons(R.getString("Anrede_Erz.berecht."), new String[] { "false", "true", "Lieber" },
                    new String[] { R.getString("Sehr_geehrteHerrFrauNachname"), R.getString("HalloVorname"),
                            R.getString("LieberVorname") },
                    Parameter.SALUTATION_GUARDIAN);

            anredeGroup = createRadioButtons(R.getString("Anrede_Leiher"), new String[] { "false", "true", "Lieber" },
                    new String[] { R.getString("Sehr_geehrteHerrFrauNachname"), R.getString("HalloVorname"),
                            R.getString("LieberVorname") },
                    Parameter.SALUTATION);
        }
        else {
            // Without guardian administration, only the reader salutation is offered, under a
            // shorter label.
            anredeGroup = createRadioButtons(R.getString("Anrede"), new String[] { "false", "true", "Lieber" },
                    new String[] { R.getString("Sehr_geehrteHerrFrauNachname"), R.getString("HalloVorname"),
                            R.getString("LieberVorname") },
                    Parameter.SALUTATION);
        }
        // Dunning texts and e-mail options below have no key binding and are copied in loadValues
        // and saveValues.
        due1 = createTextArea(R.getString("Saeumnis-Einleitung"));
        due2 = createTextArea(R.getString("Saeumnis-Abschluss"));
        currentAttributeList.appendInfoLine(" ");
        currentAttributeList.appendTopic(R.getString("Nachfolgendes_fuer_Saeumnis-Mails") + ":");
        mailSubject = createTextField(R.getString("Email-Betreff"), 80);
        useMailPrivate = createCheckBox(R.getString("Versenden_an"), R.getString("Privat-Email"));
        useMailBusiness = createCheckBox(R.getString("Geschaefts-Email"));

        newPanel(R.getString("Etiketten"));
        currentAttributeList.appendTopic(R.getString("Buchruecken-Etikett"));
        // Created disabled; its item listener below does nothing, so toggling it has no effect on
        // breForm after construction.
        bufferedLabelPrint = createCheckBox(R.getString("Pufferung"), R.getString("Pufferung-Tooltip"));
        bufferedLabelPrint.setEnabled(false);
        breForm = createChoice(R.getString("Formular"), BarcodePrint.getSupportedForms());
        breForm.setEnabled(false);
        breLeftM = createIntField(R.getString("Linker_Rand"));
        breLeftM.setEnabled(false);
        currentAttributeList.append("mm");
        currentAttributeList.append(" / ");
        createCheckBox(Parameter.CENTER_BOOK_LABEL, R.getString("zentriert"));
        // Caps the left margin input at 60 (mm).
        breLeftM.setMaxValue(60);

        // Layout key "1", "2" or "3" also fixes the number of class-mark fields; act asks for a
        // restart when it changes.
        layout = createRadioButtons(R.getString("Anordnung"), new String[]{"1", "2", "3"},
                                    new String[]{R.getString("einzeilig"), R.getString("zweizeilig"),
                                                 R.getString("dreizeilig")},
                                    Parameter.SIGNATUR_FELDZAHL);
        currentAttributeList.append(R.getString("(bestimmt_auch_Anzahl_Signaturfelder)"));
        // The three font-size combos are added to the list by hand rather than through a create
        // helper, so they are handled only by the manual load and save code.
        fontSize1 = new MustComboBox();
        fontSize1.setEnabled(false);
        fontSize1.setModel(new DefaultComboBoxModel<>(new Object[] {"Standard", "8", "10", "11", "12", "14", "16", "18", "20"}));
        currentAttributeList.append(R.getString("Schriftgroesse"), fontSize1);
        fontSize2 = new MustComboBox();
        fontSize2.setEnabled(false);
        fontSize2.setModel(new DefaultComboBoxModel<>(new Object[] {"Standard", "8", "10", "11", "12", "14", "16", "18", "20"}));
        currentAttributeList.append("   " + R.getString("2._Zeile") + ":");
        currentAttributeList.append(fontSize2);
        fontSize3 = new MustComboBox();
        fontSize3.setEnabled(false);
        fontSize3.setModel(new DefaultComboBoxModel<>(new Object[] {"Standard", "8", "10", "11", "12", "14", "16", "18", "20"}));
        currentAttributeList.append("   " + R.getString("3._Zeile") + ":");
        currentAttributeList.append(fontSize3);
        auteti = createCheckBox(R.getString("Druck-Automatik"), R.getString("bei_Neuanlage_automatisch_drucken"));
        auteti.setEnabled(false);
        // Empty listener: breForm's enabled state is set once at the end of the constructor and
        // not updated here.
        bufferedLabelPrint.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            }
        });
        // Every layout change re-evaluates whether the third-line font size can be edited.
        layout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controlPage3();
            }
        });

        // "1" prints one label, "n" uses the newest amount, and "a" prints for all media.
        createRadioButtons(R.getString("Druck-Anzahl"), new String[]{"1", "n", "a"},
                                   new String[]{"1", R.getString("Anzahl_neueste"), R.getString("fuer_alle_Medien")},
                                   Parameter.LABEL_AMOUNT);
        
        currentAttributeList.appendTopic(" ");
        currentAttributeList.appendTopic(R.getString("Barcode-Etikett"));
        // Form and barcode type choices are unbound and go through the barcode getters and setters
        // by hand.
        barcodeForm = createChoice(R.getString("Formular"), BarcodePrint.getSupportedForms());
        barcodeType = createChoice("Barcode-Typ", BarcodeDrawer.getAvailableBarcodeTypes());
        createTextField(R.getString("Gleichbleibender_Text"), Parameter.BARCODELABELTEXT, 40);
        append(R.getString("Schriftgroesse") + ": " );
        createIntField(Parameter.BARCODELABELTEXTSIZE);
        // Restricted to graphic files through setOnGraphicFileFilter before it is added to the
        // current page.
        logoSpec = new FileSpecification(parent);
        logoSpec.setOnGraphicFileFilter();
        logoSpec.addTo(currentAttributeList, R.getString("Logo-Datei"));
        currentAttributeList.appendTopic(" ");
        // X and Y printer offsets in millimetres, each with its own tooltip.
        createIntField(R.getString("Druck-Korrektur"), Parameter.PRINTER_ADJUSTMENT_X);
        setToolTipText(R.getString("Druck-Korrektur_horizontal"));
        currentAttributeList.append("mm (X)  ");
        createIntField(Parameter.PRINTER_ADJUSTMENT_Y);
        setToolTipText(R.getString("Druck-Korrektur_vertikal"));
        currentAttributeList.append("mm (Y)");

        currentAttributeList.appendTopic(" ");
        currentAttributeList.appendTopic(R.getString("Benutzerdefiniertes_Etikett"));
        // Adds the user-defined label editor; see createFormDefinitionUI.
        createFormDefinitionUI();

        // Card page: each printed element gets X and Y positions in millimetres, and most also get
        // a font size and a bold flag.
        newPanel(R.getString("Ausweis"));
        createChoice(R.getString("Formular"), CardPrintProperties.getSupportedForms(), Parameter.AUSWEIS_FORM);
        createCheckBox(Parameter.AUSWEIS_RAHMEN, R.getString("Rahmen_drucken"));
        currentAttributeList.appendTopic(" ");
        currentAttributeList.append(R.getString("Anordnen"), R.getString("PosErlaeuterung"));
        createTextField(R.getString("Gleichbleibender_Text"), Parameter.AUSWEIS_FIXTEXT, 40);
        createIntField(Parameter.AUSWEIS_FIXTEXT_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_FIXTEXT_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_FIXTEXT_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_FIXTEXT_BOLD, R.getString("fett"));
        createTextField(R.getString("Gleichbleibender_Text"), Parameter.AUSWEIS_FIXTEXT2, 40);
        createIntField(Parameter.AUSWEIS_FIXTEXT2_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_FIXTEXT2_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_FIXTEXT2_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_FIXTEXT2_BOLD, R.getString("fett"));
        createFileSpecification(R.getString("Logo-Datei"), Parameter.AUSWEIS_LOGO).setOnGraphicFileFilter();
        createIntField(Parameter.AUSWEIS_LOGO_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_LOGO_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createIntField(R.getString("Leser-Name"), Parameter.AUSWEIS_LESER_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_LESER_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_LESER_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_LESER_BOLD, R.getString("fett"));
        createIntField(R.getString("Geburtsdatum"), Parameter.AUSWEIS_GEBOREN_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_GEBOREN_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_GEBOREN_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_GEBOREN_BOLD, R.getString("fett"));
        createIntField(R.getString("Strasse"), Parameter.AUSWEIS_STRASSE_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_STRASSE_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_STRASSE_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_STRASSE_BOLD, R.getString("fett"));
        createIntField(R.getString("Land/PLZ/Ort"), Parameter.AUSWEIS_PLZ_ORT_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_PLZ_ORT_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_PLZ_ORT_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_PLZ_ORT_BOLD, R.getString("fett"));
        createIntField(R.getString("Ausleihgruppe"), Parameter.AUSWEIS_AUSLEIHGRUPPE_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_AUSLEIHGRUPPE_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        createFontChoice(Parameter.AUSWEIS_AUSLEIHGRUPPE_FONT_SIZE);
        setToolTipText(R.getString("Schriftgroesse"));
        createCheckBox(Parameter.AUSWEIS_AUSLEIHGRUPPE_BOLD, R.getString("fett"));
        createIntField(R.getString("Barcode"), Parameter.AUSWEIS_BARCODE_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_BARCODE_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));
        currentAttributeList.appendInfoLine(" ");
        // Graphic printed on the card's back side, with its own position fields.
        createFileSpecification(R.getString("Rueckseite"), Parameter.AUSWEIS_RUECKSEITE).setOnGraphicFileFilter();
        setToolTipText(R.getString("Grafik-Datei_zum_Bedrucken_der_Rueckseite"));
        createIntField(Parameter.AUSWEIS_RUECKSEITE_POS_X);
        setToolTipText(R.getString("X-Position_(mm)"));
        createIntField(Parameter.AUSWEIS_RUECKSEITE_POS_Y);
        setToolTipText(R.getString("Y-Position_(mm)"));

        newPanel(R.getString("Spalten"));
        createCheckBox(R.getString("Medien-Barcode"), Parameter.SHOW_MEDIENETIK,
        		R.getString("in_Recherche-Uebersicht_anzeigen"));
        createCheckBox(R.getString("Raum"), Parameter.SHOW_ROOM,
        		R.getString("in_Recherche-Uebersicht_anzeigen"));
        currentAttributeList.appendTopic(R.getString("Weitere_zusaetzliche_Spalten_in_der_Recherche"));
        // Collects every catalogue attribute name except five internal or sort fields, as
        // candidates for extra search columns.
        Vector<String> list = new Vector<String>();
        for (int i = 0; i < DoKata.attributes.length; i++) {
            String fieldName = DoKata.attributes[i].getFieldName();
            if (!"KatalogNi".equals(fieldName) && !"RAKkurz".equals(fieldName) && !"TitelSF".equals(fieldName) &&
                !"AutorSF".equals(fieldName) && !"SchlagwSF".equals(fieldName)) {
                list.add(fieldName);
            }
        }
        // The two-list picker stores the chosen columns under ADDITIONAL_COLUMNS and is registered
        // in paramComp next to the other parameter components.
        TwoListTransformerAsParameter twoListTransformer =
                new TwoListTransformerAsParameter(Parameter.ADDITIONAL_COLUMNS, Parameter.getInstance(), list);
        paramComp.add(twoListTransformer);
        currentAttributeList.append("", twoListTransformer);

        newPanel(R.getString("Sonstiges"));
        // Key "" builds a hierarchy from length, "N" uses no hierarchy, and "K" uses a plain-text
        // classification; "K" disables the counter and group-count options.
        classMarkConcept = createRadioButtons(R.getString("Signatur-Konzept"), new String[]{"", "N", "K"},
                                              new String[]{R.getString("Hierarchie_je_nach_Laenge"),
                                                           R.getString("keine_Hierarchie"),
                                                           R.getString("Klartext-Systematik")},
                                              Parameter.SYSTEMID_CONCEPT);
        classMarkAddOnIsCounter = createCheckBox("", Parameter.CLASSMARK_ADD_ON_IS_COUNTER,
                                                 R.getString("Zusatz_zur_Systematikgruppe_automatisch_hochzaehlen"));
        // Keeps the counter checkbox and group-count radios in step with the chosen concept.
        classMarkConcept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controlClassMarkCounting();
            }
        });
        anzSys = createRadioButtons(R.getString("Anzahl_Systematikgruppen"), new String[]{"1", "2", "3"},
                                      new String[]{"1", "2", "3"},
                                      Parameter.SYSTEMID_AMOUNT);
        // "O" omits the ISBN, "G" puts it on the same line, and "N" puts it indented on a new
        // line.
        createRadioButtons(R.getString("Literaturliste"), new String[]{"O", "G", "N"},
                                   new String[]{R.getString("ohne_ISBN"), R.getString("ISBN_in_gleiche_Zeile"),
                                                R.getString("ISBN_eingerueckt_in_neuer_Zeile")},
                                   Parameter.ISBN_LITERATURLISTE);
        expLevel = createChoice(R.getString("Export-Menge"), ApplConst.EXP_LEVEL);

        // The reader-import choice is offered only in the professional edition; the empty key
        // means open.
        if (Global.isProfessional()) {
            KeyValuePairAlpha extraImports[] = new KeyValuePairAlpha[] {
                    new KeyValuePairAlpha("", R.getString("offen")),
                    new KeyValuePairAlpha("asvbw", R.getString("ASV-BW-Import")),
                    new KeyValuePairAlpha("asvbayern", R.getString("ASV-Bayern-Import")),
                    new KeyValuePairAlpha("svp", R.getString("SVP-BW-Import")),
                    new KeyValuePairAlpha("schild", R.getString("SchILD-NRW-Import")),
                    new KeyValuePairAlpha("splan", R.getString("S-Plan-Import")),
                    new KeyValuePairAlpha("schkartei", R.getString("Schulkartei-Import")),
                    new KeyValuePairAlpha("baySD", R.getString("Import_Bayerische_Schuelerdatei")),
                    new KeyValuePairAlpha("winschool", R.getString("WinSCHOOL-Import"))
                                                        };
            createChoice(R.getString("Leser-Import"), extraImports, Parameter.IMPORT_READER);
            currentAttributeList.append(R.getString("(laesst_nur_diesen_Menue-Aufruf_zu)"));
        }

        // Depreciation period in years, bound to DEPRICATION_YEARS.
        createIntField(R.getString("Abschreibung"), Parameter.DEPRICATION_YEARS);
        currentAttributeList.append(R.getString("Jahre"));
        
        // Keys "4", "6" and "E80" match the three labels; only "4" enables the background-image
        // chooser.
        accountPrintFormat = new RadioButtonPanel(new String[]{"4", "6", "E80"},                                                  
                                                  new String[]{"DIN A4", "DIN A6", "STAR TSP 143 - 80 mm"});
        currentAttributeList.append(R.getString("Konto-Druck"), accountPrintFormat);
        accountPrintFormat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlAccountBackgroundImage();		
			}
        });
        createTextArea(R.getString("Konto-Kopf"), Parameter.ACCOUNT_HEADER);
        // Kept in a field so controlAccountBackgroundImage can enable or disable it.
        accountBgImage = createFileSpecification(R.getString("Konto-Grafik"), Parameter.ACCOUNT_BACKGROUND_IMAGE_PATH);

        createCheckBox(R.getString("Keine_Neuigkeiten"), Parameter.SUPPRESS_NEWS_PERMANENTLY,
                R.getString("Toolbar-Icon_fuer_Neuerungen_dauerhaft_unterdruecken"));


        // After the dialog is finished, the control methods run once so that enabled states match
        // the selections the widgets hold at this point.
        creationEnding();
        controlOpac();
		controlAccountBackgroundImage();
        controlClassMarkCounting();
        // The only place breForm's enabled state follows the buffered-print checkbox, because that
        // checkbox's listener is empty.
        breForm.setEnabled(bufferedLabelPrint.isSelected());
    }

    /**
     * Web lending can only be edited while the web account service is selected.
     */
    private void controlOpac() {
        opacLending.setEnabled(opacAccount.isSelected());
    }

    /**
     * The third-line font size is enabled only for three-line layout (key "3"); it is called from
     * the layout listener and at the end of loadValues.
     */
    private void controlPage3() {
        fontSize3.setEnabled(layout.getSelectedKey().equals("3"));
    }

    /**
     * Builds an editor bound to USER_DEFINED_LABEL_1 in parameterStore and registers it in
     * paramComp after adding it to the current page.
     */
    protected void createFormDefinitionUI() {
        FormDefinitionUI formDefinitionUI = new FormDefinitionUI(WuicGlobal.getInstance(), parameterStore, Parameter.USER_DEFINED_LABEL_1);
        formDefinitionUI.addTo(currentAttributeList);
        paramComp.add(formDefinitionUI);
    }

    /**
     * Strictly parses the lend-until value as a date before the base checks run; zero or a missing
     * field skips this test.
     */
    protected boolean isInputAccepted() {
        if (auslBis != null && auslBis.getIntValue() > 0) {
            try {
                // Left-pads to four digits and adds a fixed year, so 307 becomes "03072011" and
                // parses as 3 July, while 3102 becomes "31022011" and is rejected.
                String datum = String.valueOf(auslBis.getIntValue());
                while (datum.length() < 4) {
                    datum = "0" + datum;
                }
                // Without strict mode, an impossible date such as 31 February would roll over into
                // March and pass.
                dateFormatDdMmYyyy.setLenient(false);
                dateFormatDdMmYyyy.parse(datum + "2011");
            }
            catch (ParseException x) {
                // Index 1 is the second page, "Ausleihe", where the lend-until field was created.
                mustTabbedPane1.setSelectedIndex(1);
                auslBis.requestFocus();
                auslBis.selectAll();
                // The invalid-value message stays visible, and returning false keeps the dialog
                // open before super.isInputAccepted runs.
                setMessageToKeep(getTranslation("TEXT_FORMALLY_INVALID"));
                return false;
            }
        }
        return super.isInputAccepted();
    }

    /**
     * Methode bei OK oder abschliessendem Apply.
     */
    protected void act() {
        // Saves before closing, then queries isModified afterwards, so the widgets must still
        // report their change after saveValues.
        saveValues();
        WinContr.getInstance().close(this);
        
        if (usage !=null && usage.isModified() ) {
            // A change of usage resets the window controller.
            WinContr.getInstance().reset();
        }

        // Usage, interface concept, label layout and guardian administration take effect only
        // after a restart, so the user is told to restart.
        if ( (usage != null && usage.isModified()) || (guiConcept != null && guiConcept.isModified()) ||
             (layout != null && layout.isModified()) || (guardian != null && guardian.isModified()) ) {
            StandardDialog.presentText(ownerFrame,
                    new String[]{R.getString("Hinweis") + ":",
                            R.getString("Bitte_schliessen_Sie_nun_Perpustakaan_und_starten_es_erneut,"),
                            R.getString("damit_die_Aenderungen_wirksam_werden.")});
        }
    }

    /**
     * The base class loads the bound widgets first, then the unbound ones are filled from
     * Parameter's typed getters.
     */
    protected void loadValues() {
        super.loadValues();
        lendNumberField.setText(Parameter.getInstance().getLendKey());
        prolongNumberField.setText(Parameter.getInstance().getProlKey());
        returnNumberField.setText(Parameter.getInstance().getReturnKey());
        autoAccount.setSelected(Parameter.getInstance().isAutoAccount());
        authorTitle.setSelected(Parameter.getInstance().isSeparateAuthorTitle());
        antolin.setSelected(Parameter.getInstance().isAntolin());
        jahresgebuehr.setSelected(Parameter.getInstance().isJahresgebuehr());
        jahresgebuehrAusleihbdingung.setSelected(Parameter.getInstance().isJahresgebuehrAusleihbdingung());
        catchwordNL.setSelected(Parameter.getInstance().isCatchwordNewLine());
        opacAccount.setSelected(Parameter.getInstance().isOpacAccountService());
        opacLending.setSelected(Parameter.getInstance().isOpacLending());
        expLevel.setSelectedItemKey(Parameter.getInstance().getExpLevel());
        due1.setText(Parameter.getInstance().getDueText1());
        due2.setText(Parameter.getInstance().getDueText2());
        mailSubject.setText(Parameter.getInstance().getMailSubject());
        useMailPrivate.setSelected(Parameter.getInstance().isUseMailPrivate());
        useMailBusiness.setSelected(Parameter.getInstance().isUseMailBusiness());
        bufferedLabelPrint.setSelected(Parameter.getInstance().isBufferedLabelPrint());
        breForm.setSelectedItemKey(Parameter.getInstance().getBreForm());
        breLeftM.setIntValue(Parameter.getInstance().getBreLeftM());
        // Stored sizes are turned into strings to match the combo entries; a saved 12 selects
        // "12".
        fontSize1.setSelectedItem(String.valueOf(Parameter.getInstance().getBreSize1()));
        fontSize2.setSelectedItem(String.valueOf(Parameter.getInstance().getBreSize2()));
        fontSize3.setSelectedItem(String.valueOf(Parameter.getInstance().getBreSize3()));
        auteti.setSelected(Parameter.getInstance().isAutomaticLabelPrint());
        barcodeForm.setSelectedItemKey(Parameter.getInstance().getBarcodeForm());
        barcodeType.setSelectedItemKey(Parameter.getInstance().getBarcodeType());
        logoSpec.setFilePath(Parameter.getInstance().getBarcodeLogo());
        accountPrintFormat.setSelectedKey(Parameter.getInstance().getAccountPrintFormat());
        // Run last so the third-line font size's enabled state matches the layout just loaded.
        controlPage3();
    }

    /**
     * The base class saves the bound widgets first, then the unbound ones are written through
     * Parameter's typed setters.
     */
    protected void saveValues() {
        super.saveValues();
        Parameter.getInstance().setLendKey(lendNumberField.getText());
        Parameter.getInstance().setProlKey(prolongNumberField.getText());
        Parameter.getInstance().setReturnKey(returnNumberField.getText());
        Parameter.getInstance().setAutoAccount(autoAccount.isSelected());
        Parameter.getInstance().setSeparateAuthorTitle(authorTitle.isSelected());
        Parameter.getInstance().setAntolin(antolin.isSelected());
        Parameter.getInstance().setJahresgebuehr(jahresgebuehr.isSelected());
        Parameter.getInstance().setJahresgebuehrAusleihbdingung(jahresgebuehrAusleihbdingung.isSelected());
        Parameter.getInstance().setCatchwordNewLine(catchwordNL.isSelected());
        Parameter.getInstance().setOpacAccountService(opacAccount.isSelected());
        Parameter.getInstance().setOpacLending(opacLending.isSelected());
        Parameter.getInstance().setExpLevel(expLevel.getSelectedItemKey());
        Parameter.getInstance().setDueText1(due1.getText());
        Parameter.getInstance().setDueText2(due2.getText());
        Parameter.getInstance().setMailSubject(mailSubject.getText());
        Parameter.getInstance().setUseMailPrivate(useMailPrivate.isSelected());
        Parameter.getInstance().setUseMailBusiness(useMailBusiness.isSelected());
        Parameter.getInstance().setBufferedLabelPrint(bufferedLabelPrint.isSelected());
        Parameter.getInstance().setAutomaticLabelPrint(auteti.isSelected());
        Parameter.getInstance().setBreForm(breForm.getSelectedItemKey());
        Parameter.getInstance().setBreLeftM(breLeftM.getIntValue());
        try {
            // A non-numeric choice such as "Standard" raises NumberFormatException and is stored
            // as 0.
            Parameter.getInstance().setBreSize1(Integer.parseInt((String) fontSize1.getSelectedItem()));
        }
        catch (NumberFormatException x) {
            Parameter.getInstance().setBreSize1(0);
        }
        try {
            Parameter.getInstance().setBreSize2(Integer.parseInt((String) fontSize2.getSelectedItem()));
        }
        catch (NumberFormatException x) {
            Parameter.getInstance().setBreSize2(0);
        }
        try {
            Parameter.getInstance().setBreSize3(Integer.parseInt((String) fontSize3.getSelectedItem()));
        }
        catch (NumberFormatException x) {
            Parameter.getInstance().setBreSize3(0);
        }
        Parameter.getInstance().setBarcodeForm(barcodeForm.getSelectedItemKey());
        Parameter.getInstance().setBarcodeType(barcodeType.getSelectedItemKey());
        Parameter.getInstance().setBarcodeLogo(logoSpec.getFileName());
        Parameter.getInstance().setAccountPrintFormat(accountPrintFormat.getSelectedKey());

        // Applies the list limit and the suggestion switch to the running application right away.
        AbstractDataListFrame.setMaxListEntries(Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES));
        ChoiceManager.setActive(Parameter.getInstance().getValueAsBoolean(Parameter.PRESENT_SUGGESTION));

        // The saved user-defined label definition is copied into Forms under key "901" only if it
        // is longer than 8 characters, does not end with the fixed suffix checked here, and the
        // map exists.
        String savedAuweisDefinition = Parameter.getInstance().getValue(Parameter.USER_DEFINED_LABEL_1);
        if (!savedAuweisDefinition.endsWith("|0.0|0.0|0.0|0.0|0|0|0.0|0.0") && savedAuweisDefinition.length() > 8 &&
            Forms.userDefinedFormDefintion != null) {
            Forms.userDefinedFormDefintion.put("901", savedAuweisDefinition);
        }
    }
    
    /**
     * The background image is editable only for the DIN A4 format (key "4").
     */
    private void controlAccountBackgroundImage() {
    	accountBgImage.setEnabled("4".equals(accountPrintFormat.getSelectedKey()));
	}
    
    /**
     * The plain-text concept "K" disables both the add-on counter and the choice of how many
     * classification groups.
     */
    private void controlClassMarkCounting() {
    	classMarkAddOnIsCounter.setEnabled(!"K".equals(classMarkConcept.getSelectedKey()));
        anzSys.setEnabled(!"K".equals(classMarkConcept.getSelectedKey()));
	}
}
