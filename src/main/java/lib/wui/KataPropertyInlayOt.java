/*
 * Builds the catalog entry form for an item of another media type in five panels: basic data led
 * by the media type list, extended data, copy data, an annotation area and an image. Init binds
 * each input to a named data attribute and keeps many of them in inherited fields. Init itself
 * assigns no medartIndex, so the media type that setDefaultValues preselects depends on
 * setMedartIndex or on the value the field already holds. setDefaultValues and dialogPrepared use
 * medArtKb and iSBN, which only init assigns.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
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
 * Properties eines Eintrags einer sonstigen Medienart.
 * 
 */
public final class KataPropertyInlayOt extends KataPropertyInlay
{
    /**
     * @param owner der Besitzer des Inlays
     */

    public KataPropertyInlayOt(DataPropertyAdministrationInlay.Owner owner)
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
        // No medartIndex is assigned before this call, so it sees whatever value the field already
        // holds.
        super.initCalledByDataPropertyAdministrationInlay();

            // Panel 0	
        newPanel(R.getString("Basisangaben"));
        // The media type list is the first input on this form.
        medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
        medArtKb.setFilterCondition("verbergen", false);
        autor = createTextField(R.getString("Autor"), "Autor", 40, getDoKataCreator());
        setToolTipText(R.getString("Nachname,_Vorname"));
        verfWerk = createCheckBox("VerfWerk", R.getString("Verfasserwerk"));
        setToolTipText(R.getString("Bedingt_Sortierung_und_Anzeige_Autor"));
        titel = createTextField(R.getString("Titel"), "Titel");
        // Called right after the title field is created, which makes the title the required input.
        setRequired(true);
        untTitel = createTextField(R.getString("Untertitel"), "UntTitel");
        bandangabe = createTextField(R.getString("Band"), "Bandangabe");
        setToolTipText(R.getString("z.B.___1._Einfuehrung"));
        nebenEintr = createTextArea(R.getString("Nebeneintraege"), "NebenEintr");
        setToolTipText(R.getString("Nachname1,_Vorname1;_Nachname2,_Vorname2;"));
        verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
        verlag = createTextField("Verlag", 30, getDoKataCreator());
        createSignatur();
        auflage = createTextField(R.getString("Auflage"), "Auflage");
        setToolTipText(R.getString("z.B.___2.,__ueberarb._Aufl."));
        erschJahr = createIntField(R.getString("Erscheinungsjahr"), "ErschJahr");
        setToolTipText(R.getString("Erscheinungsjahr"));                                               
        erschJahr.setMaxValue(2100);
        erschBem = createTextField("ErschBem");
        setToolTipText(R.getString("Bemerkung,_z._B.___ca."));
        // The appended "_/_Aufnahmejahr" text gives a caption to the unlabelled AufnJahr field
        // that follows on the current row.
        currentAttributeList.append(R.getString("_/_Aufnahmejahr"));
        aufnJahr = createIntField("AufnJahr");
        setToolTipText(R.getString("Aufnahmejahr"));                            
        // Both year fields on this form accept at most 2100.
        aufnJahr.setMaxValue(2100);
        bestNr = createTextField(R.getString("Bestellnummer"), "BestNr");
        currentAttributeList.append(R.getString("_/_ISBN"));
        // Only the attribute name is passed, so the "_/_ISBN" text appended just before acts as
        // the caption.
        iSBN = createTextField("ISBN");
        if (Global.isProfessional())
        {
            append(importButton);
        }
        createCatchwordWithButton();
        infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
        setToolTipText(R.getString("Externe_Infos_Tooltip"));

        // Panel 1
        newPanel(R.getString("Erweiterte_Angaben"));
        koerpers = createTextField(R.getString("Koerperschaft"), "Koerpers", getDoKataCreator());
        einhSaTit = createTextField(R.getString("Einheits-Sachtitel"), "EinhSaTit");
        herausgeb = createTextField(R.getString("Herausgeber"), "Herausgeb");
        setToolTipText(R.getString("Nachname,_Vorname"));
        createComboBox(R.getString("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
        // Only an organiser gets the extra button for the FrSprache class next to the language
        // list.
        if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())
        {
            append(KeyButton.create(FrSprache.class));
        }
        uebersetzt = createTextField(R.getString("Uebersetzt_aus"), "Uebersetzt");
        reihe = createTextField(R.getString("Reihe"), "Reihe", getDoKataCreator());
        umfang = createTextField(R.getString("Umfangsangabe"), "Umfang");
        illust = createTextField(R.getString("Illustration"), "Illust");
        beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
        fussnote = createTextArea(R.getString("Fussnote"), "Fussnote");
        altEmpf = createIntField(R.getString("Altersempfehlung"), "AltEmpf");
        createInterestWithButton();
        frist = createIntField(R.getString("Ausleihfrist"), "Frist");
        append(R.getString("falls_von_Medienart_abweichend"));
        setToolTipText(R.getString("Ausleihfrist_TTT"));
        sperrKat = createComboBox(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
        createCheckBox("Nichtoeff", R.getString("Nicht-Oeffentlich"));
        setToolTipText(R.getString("Nicht-Oeffentlich_TTT"));
        // Follows the Nichtoeff check box and its tooltip, so that box starts out greyed.
        setEnabled(false);
        statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
        createMandator();
        createLernmittelAngaben();

        // Panel 2
        createExemplarAngaben();

        // Panel 3	
        annotation = new DataTextArea(mainDataObject, "Annotation");
        newPanel(R.getString("Annotation"), annotation);

        // Panel 4
        createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

        setFrameTitleNew(R.getString("Neue_Sonstige_Medienart"));
        setFrameUpdateTitleField(titel);
        // Runs last, after all panels and the frame titles are set up.
        setNiDataComponent(katalogNi);
    }

    @Override
    protected void setMedartIndex(int medartIndex)
    {
        // Only stores the index; it is the only place in this class that sets it, and
        // setDefaultValues reads it the next time it runs.
        this.medartIndex = medartIndex;
    }

    @Override
    public void setDefaultValues()
    {
        // The index into DoMedArt.StaticShortDescriptions comes from setMedartIndex or the
        // existing field value, since init here sets none; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        medArtKb.setSelectedIdentifierAsBeginValue(new Identifier(DoMedArt.StaticShortDescriptions[medartIndex]));
    }

    @Override
    public void dialogPrepared()
    {
        super.dialogPrepared();
        // Focus goes to ISBN only in professional mode and when the administration mode equals 1,
        // and only after the superclass preparation has run.
        if (Global.isProfessional() && getAdministrationMode() == 1)
        {
            iSBN.requestFocus();
        }
    }

    @Override
    protected int getExemplarTabIndex()
    {
        // Matches init: basic data 0, extended data 1, then createExemplarAngaben as 2.
        return 2;
    }
}
