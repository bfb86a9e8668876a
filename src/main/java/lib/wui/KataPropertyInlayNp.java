/*
 * Builds the catalog entry form for a periodical: basic data with EAN and ISSN, copy data, an
 * annotation area and an image. In professional mode, listeners on the EAN field fill an empty
 * ISSN field from a suitable 13-digit EAN, with suitableEAN and isNumeric checking the input.
 * While the ISSN field has focus, the dialog's default button becomes the import button.
 * setDefaultValues and dialogPrepared use medArtKb and heft, so init must have run first.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.ContentChangeListener;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.R;
import lib.data.DoMedArt;

/**
 * Properties eines Eintrags im Zeitschriftenkatalog.
 * 
 */
public final class KataPropertyInlayNp extends KataPropertyInlay
{
    /**
     * @param owner der Besitzer des Inlays
     */
    public KataPropertyInlayNp(DataPropertyAdministrationInlay.Owner owner)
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
        // Set before the superclass init so that call already sees this form's index.
        medartIndex = 1;
        super.initCalledByDataPropertyAdministrationInlay();

        // Panel 0	
        newPanel(R.getString("Basisangaben"));
        titel = createTextField(R.getString("Titel"), "Titel");
        setRequired(true);
        herausgeb = createTextField(R.getString("Herausgeber"), "Herausgeb", getDoKataCreator());
        setToolTipText(R.getString("Nachname,_Vorname"));
        verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
        verlag = createTextField("Verlag", 30, getDoKataCreator());
        createSignatur();
        ean = createTextField("EAN", "EAN");
        if (Global.isProfessional())
        {
            // ISSN aus einer passenden EAN ableiten
            ean.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    if (suitableEAN(ean.getText()) && (iSSN.getText().length() == 0))
                    {
                        importButton.setEnabled(true);
                        // Takes the seven characters at positions 3 to 9 of the EAN and appends a
                        // check digit; for 1234567890123 the input is 4567890. The result is then
                        // split after its fourth character, so an eight-character result 4567890c
                        // shows as 4567-890c.
                        String ean13 = StringFunctions.addCheckDigitModulo11(ean.getText().substring(3, 10));
                        iSSN.setText(ean13.substring(0, 4) + "-" + ean13.substring(4));
                        iSSN.requestFocus();
                    }
                }
            });
        }
        if (Global.isProfessional())
        {
            // Reacts to content changes reported by the field rather than to key releases; it
            // fills ISSN the same way but neither enables the import button nor moves focus.
            ean.addContentChangeListener(new ContentChangeListener()
            {
                public void contentChanged(int action) 
                {
                    if (suitableEAN(ean.getText()) && (iSSN.getText().length() == 0)) 
                    {
                        String ean13 = StringFunctions.addCheckDigitModulo11(ean.getText().substring(3, 10));
                        iSSN.setText(ean13.substring(0, 4) + "-" + ean13.substring(4));
                    }
                }
            });
        }
        // Created after the EAN listeners are registered; this works because the listeners read
        // iSSN only when they fire, not when they are added.
        iSSN = createTextField("ISSN", "ISSN");
        if (Global.isProfessional())
        {
            // While ISSN has focus, the root pane's default button, which Swing triggers on Enter,
            // is the import button; leaving the field makes buttonOk the default again.
            iSSN.addFocusListener(new FocusListener()
            {
                public void focusLost(FocusEvent e)
                {
                    getRootPane().setDefaultButton(buttonOk);
                }

                public void focusGained(FocusEvent e)
                {
                    getRootPane().setDefaultButton(importButton);
                }
            });
        }
        if (Global.isProfessional())
        {
            append(importButton);
        }
        erschWeis = createTextField(R.getString("Erscheinungsweise"), "ErschWeis");
        heft = createTextField(R.getString("Einzelheft"), "Heft");
        setToolTipText(R.getString("z._B._2000/05"));
        createCatchwordWithButton();
        beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
        statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
        medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
        medArtKb.setFilterCondition("verbergen", false);
        infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
        setToolTipText(R.getString("Externe_Infos_Tooltip"));
        frist = createIntField(R.getString("Ausleihfrist"), "Frist");
        append(R.getString("falls_von_Medienart_abweichend"));
        setToolTipText(R.getString("Ausleihfrist_TTT"));
        createMandator();
        createLernmittelAngaben();

        // Panel 1	
        createExemplarAngaben();

        // Panel 2	
        annotation = new DataTextArea(mainDataObject, "Annotation");
        newPanel(R.getString("Annotation"), annotation);

        // Panel 3 	
        createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

        setFrameTitleNew(R.getString("Neue_Zeitschrift"));
        setFrameUpdateTitleField(titel);
        setNiDataComponent(katalogNi);
    }

    /**
     * Accepts exactly 13 characters, all digits, not starting with 419, 414, 439 or 434;
     * 4191234567890 fails on its prefix and a 12-digit value fails on its length.
     */
    private boolean suitableEAN(String EANtext)
    {
        return (EANtext.length() == 13)
                && (isNumeric(EANtext))
                && !(EANtext.startsWith("419"))
                && !(EANtext.startsWith("414"))
                && !(EANtext.startsWith("439"))
                && !(EANtext.startsWith("434"));
    }

    private boolean isNumeric(String str)
    {
        // Returns true for an empty string, but suitableEAN checks the length first;
        // Character.isDigit also accepts digits from other Unicode scripts.
        for (char c : str.toCharArray())
        {
            if (!Character.isDigit(c))
            {
                return false;
            }
        }
        return true;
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
        // Preselects the media type at medartIndex, which is the second entry of
        // DoMedArt.StaticShortDescriptions for the value 1 from init.
        medArtKb.setSelectedIdentifierAsBeginValue(new Identifier(DoMedArt.StaticShortDescriptions[medartIndex]));
    }

    @Override
    public void dialogPrepared()
    {
        super.dialogPrepared();
        // In MODE_COPY the cursor starts in the single-issue field (heft), after
        // super.dialogPrepared() has run.
        if (getAdministrationMode() == MODE_COPY)
        {
            heft.requestFocus();
        }
    }

    @Override
    protected int getExemplarTabIndex()
    {
        // Matches init: basic data is panel 0 and createExemplarAngaben follows as panel 1.
        return 1;
    }
}
