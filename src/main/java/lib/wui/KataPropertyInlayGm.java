/*
 * Builds the catalog entry form for a game: a single basic data panel, then copy data, an
 * annotation area and an image. Init binds each input to a named data attribute, keeps some in
 * inherited fields, and sets both the frame title for new entries and the field that supplies the
 * title on update. setDefaultValues and dialogPrepared rely on medArtKb and iSBN from that run.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.R;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;

/**
 * Properties eines Spiels im Katalog.
 * 
 */
public final class KataPropertyInlayGm extends KataPropertyInlay
{
    /**
     * @param owner der Besitzer des Inlays
     */
    public KataPropertyInlayGm(DataPropertyAdministrationInlay.Owner owner)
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
        // Set before the superclass init so that call already uses this form's index;
        // setMedartIndex can replace it later.
        medartIndex = 4;
        super.initCalledByDataPropertyAdministrationInlay();

            // Panel 0	
        newPanel(R.getString("Basisangaben"));
        titel = createTextField(R.getString("Titel"), "Titel");
        // Called right after the title field is created, which makes the title the required input.
        setRequired(true);
        autor = createTextField(R.getString("Autor"), "Autor", 40);
        setToolTipText(R.getString("Nachname,_Vorname"));
        verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30);
        verlag = createTextField("Verlag", 30);
        createSignatur();
        erschJahr = createIntField(R.getString("Erscheinungsjahr"), "ErschJahr");
        setToolTipText(R.getString("Jahresangabe"));
        // 2100 is the highest accepted publication year.
        erschJahr.setMaxValue(2100);
        erschBem = createTextField("ErschBem");
        setToolTipText(R.getString("Bemerkung,_z._B.___ca."));
        iSBN = createTextField(R.getString("ISBN"), "ISBN");
        // The import button joins the form only in professional mode.
        if (Global.isProfessional())
        {
            append(importButton);
        }
        createCatchwordWithButton();
        createTextField(R.getString("Spieler"), "Spieler", 20);
        createTextField(R.getString("Alter"), "AlterVoBi", 20);
        createTextField(R.getString("Dauer"), "Dauer", 20);
        createTextField(R.getString("Spielart"), "Spielart");
        beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
        fussnote = createTextArea(R.getString("Fussnote"), "Fussnote");
        sperrKat = createComboBox(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
        createCheckBox("Nichtoeff", R.getString("Nicht-Oeffentlich"));
        setToolTipText(R.getString("Nicht-Oeffentlich_TTT"));
        // Follows the Nichtoeff check box and its tooltip, so that box starts out greyed.
        setEnabled(false);     // initial ausgrauen
        statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
        medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
        // Adds the condition verbergen = false to the media type list, so its choices depend on
        // that attribute.
        medArtKb.setFilterCondition("verbergen", false);
        infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
        setToolTipText(R.getString("Externe_Infos_Tooltip"));
        frist = createIntField(R.getString("Ausleihfrist"), "Frist");
        append(R.getString("falls_von_Medienart_abweichend"));
        setToolTipText(R.getString("Ausleihfrist_TTT"));

        // Panel 1
        createExemplarAngaben();

        // Panel 2
        annotation = new DataTextArea(mainDataObject, "Annotation");
        newPanel(R.getString("Annotation"), annotation);

        // Panel 3
        createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

        setFrameTitleNew(R.getString("Neues_Spiel"));
        // titel must already exist here; it is created at the top of panel 0.
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);
    }

    @Override
    protected void setMedartIndex(int medartIndex)
    {
        // Only stores the index; setDefaultValues reads it the next time it runs.
        this.medartIndex = medartIndex;
    }

    @Override
    public void setDefaultValues()
    {
        // Preselects the media type at medartIndex in DoMedArt.StaticShortDescriptions, which is
        // the fifth entry for the value 4 from init; an index outside the array throws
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
        // Returns 1 because this form has no extended panel: createExemplarAngaben follows
        // directly after basic data panel 0.
        return 1;
    }
}
