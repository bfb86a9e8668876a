/*
 * Builds the catalog entry form for a journal article in five panels: basic data, extended data,
 * copy data, an annotation area and an image. initCalledByDataPropertyAdministrationInlay creates
 * each input, binds it to a named data attribute and keeps several of them in inherited fields.
 * setDefaultValues and dialogPrepared later read medArtKb and iSBN, so init must have run first or
 * those calls fail with a NullPointerException. medartIndex picks the default media type, and
 * getExemplarTabIndex reports which panel holds the copy data.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.KeyButton;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.R;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

/**
 * Properties eines Aufsatzes aus einer Zeitschrift.
 * 
 */
public final class KataPropertyInlayEs extends KataPropertyInlay
{

    /**
     * Integer field for the report year, bound to the Jahrgang attribute; it is declared here
     * instead of inherited, and init caps it at 2100.
     */
    protected DataIntField jahrgang;

    /**
     * @param owner der Besitzer des Inlays
     */
    public KataPropertyInlayEs(DataPropertyAdministrationInlay.Owner owner)
    {
        super(owner);
    }

    /**
     * Baut die Eingabemasken auf.
     * 
     */

    @Override
    protected final void initCalledByDataPropertyAdministrationInlay()
    {
        setHelpContext("Cataladm");
        // Assigned before the superclass init runs, so that call already sees this form's index;
        // the value stays until setMedartIndex replaces it.
        medartIndex = 5;
        super.initCalledByDataPropertyAdministrationInlay();

            // Panel 0	
        newPanel(R.getString("Basisangaben"));
        autor = createTextField(R.getString("Autor"), "Autor", 40);
        setToolTipText("Nachname1, Vorname1");
        verfWerk = createCheckBox("VerfWerk", R.getString("Verfasser_des_Aufsatzes"));
        setToolTipText(R.getString("Bedingt_Sortierung_und_Anzeige_Autor"));
        nebenEintr = createTextArea(R.getString("Nebeneintraege"), "NebenEintr");
        setToolTipText("Nachname2, Vorname2; Nachname3, Vorname3; . . .");
        nebenEintr.setRows(2);
        titel = createTextField(R.getString("Titel"), "Titel");
        setRequired(true);
        untTitel = createTextField(R.getString("Untertitel"), "UntTitel");
        createTextField(R.getString("Zeitschriftentitel"), "ZeitsTitel");
        createTextField(R.getString("Jahrgang"), "Bandangabe", 20);
        setToolTipText(R.getString("Jahrgang,_Band_oder_Neue_Folge"));
        // The createIntField call below passes no label, so the "Jahr:" text appended to the
        // current attribute row serves as its caption; "Seite(n):" does the same for the Umfang
        // field further down.
        currentAttributeList.append(R.getString("Jahr") + ":");
        jahrgang = createIntField("Jahrgang");
        setToolTipText(R.getString("Berichtsjahr"));
        // 2100 is the highest accepted year; no lower bound is set here.
        jahrgang.setMaxValue(2100);
        heft = createTextField(R.getString("Heft-Nr."), "Heft");
        setToolTipText(R.getString("z._B._2000/05"));
        currentAttributeList.append(R.getString("Seite(n)") + ":");
        umfang = createTextField("Umfang", 20);
        herausgeb = createTextField(R.getString("Herausgeber"), "Herausgeb");
        setToolTipText("Herausgebende Personen");
        koerpers = createTextField(R.getString("Koerperschaft"), "Koerpers");
        setToolTipText(R.getString("Herausgebende_Institute,_Vereine,_Koerperschaften_etc."));
        verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30);
        verlag = createTextField("Verlag", 30);
        erschJahr = createIntField(R.getString("Erscheinungsjahr"), "ErschJahr");
        setToolTipText(R.getString("Jahresangabe"));
        erschJahr.setMaxValue(2100);
        erschLand = createTextField(R.getString("Erscheinungsland") + " / " + R.getString("Sprache"), "ErschLand");
        erschLand.setCapitalization(true);
        createTextField("Sprache");
        iSSN = createTextField("ISSN", "ISSN");
        // The import button is placed on the form only in professional mode.
        if (Global.isProfessional())
        {
            append(importButton);
        }
        createTextField(R.getString("Fachnotation"), "Fachnota");
        infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
        setToolTipText(R.getString("Externe_Infos_Tooltip"));

        // Panel 1	
        newPanel(R.getString("Erweiterte_Angaben"));
        createSignatur();
        iSBN = createTextField("ISBN", "ISBN");
        createTextField(R.getString("ZeitsTiAlt"), "ZeitsTiAlt");
        einhSaTit = createTextField(R.getString("Ansetzungssachtitel"), "EinhSaTit");
            setToolTipText(R.getString("Parallelsachtitel"));
        illust = createTextField(R.getString("Illustration"), "Illust");
        beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
        createComboBox(R.getString("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
        // Only an organiser gets the extra button for the FrSprache class next to the language
        // list.
        if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())
        {
            append(KeyButton.create(FrSprache.class));
        }
        medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
        // Adds the condition verbergen = false to the media type list, so its choices depend on
        // that attribute.
        medArtKb.setFilterCondition("verbergen", false);
        createCatchwordWithButton();
        altEmpf = createIntField(R.getString("Altersempfehlung"), "AltEmpf");
        createInterestWithButton();
        frist = createIntField(R.getString("Ausleihfrist"), "Frist");
        append(R.getString("falls_von_Medienart_abweichend"));
        setToolTipText(R.getString("Ausleihfrist_TTT"));
        sperrKat = createComboBox(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
        createCheckBox("Nichtoeff", R.getString("Nicht-Oeffentlich"));
        setToolTipText(R.getString("Nicht-Oeffentlich_TTT"));
        // Comes right after the Nichtoeff check box and its tooltip, so that box starts out
        // greyed.
        setEnabled(false);     // initial ausgrauen
        statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
        createTextField(R.getString("Erscheinungsverlauf"), "ErschVerl");
        createIntField(R.getString("Dokumentennummer"), "DokNr");
        createTextField(R.getString("Bibliographischer_Hinweis"), "BiblHinw");

        // Panel 2
        createExemplarAngaben();

        // Panel 3	
        annotation = new DataTextArea(mainDataObject, "Annotation");
        // The annotation area is built on mainDataObject first because newPanel takes the finished
        // component as the panel content.
        newPanel(R.getString("Annotation"), annotation);

        // Panel 4 	
        createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

        // Runs last, after all panels exist.
        setNiDataComponent(katalogNi);
    }

    @Override
    protected void setMedartIndex(int medartIndex)
    {
        // Only stores the index; setDefaultValues reads it, so a new value affects the preselected
        // media type from the next setDefaultValues call onward.
        this.medartIndex = medartIndex;
    }

    @Override
    public void setDefaultValues()
    {
        // Preselects the media type whose short description is at medartIndex in
        // DoMedArt.StaticShortDescriptions; with the value 5 from init that is the sixth entry,
        // and an index outside the array throws ArrayIndexOutOfBoundsException.
        medArtKb.setSelectedIdentifierAsBeginValue(new Identifier(DoMedArt.StaticShortDescriptions[medartIndex]));
    }

    @Override
    public void dialogPrepared()
    {
        super.dialogPrepared();
        // After the superclass has prepared the dialog, focus moves to ISBN, but only in
        // professional mode and when the administration mode equals 1.
        if (Global.isProfessional() && getAdministrationMode() == 1)
        {
            iSBN.requestFocus();
        }
    }

    @Override
    protected int getExemplarTabIndex()
    {
        // Must match the panel order in init: basic data 0, extended data 1, then
        // createExemplarAngaben as 2; moving panels means changing this number.
        return 2;
    }
}
