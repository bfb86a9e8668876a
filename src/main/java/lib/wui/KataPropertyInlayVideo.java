/*
 * Builds the catalogue form for another media kind, defaulting medartIndex to 11 and following the
 * same init pattern as the sibling inlay: store the index, run the superclass setup, then fill a
 * basic, an extended and an annotation panel. This layout puts the media kind combo first, shows
 * the import button only in professional mode and offers a language combo with an extra button for
 * organiser users. It adds fields such as corporate body, illustration and age recommendation. It
 * doesn't override setDefaultValues or dialogPrepared, so those come from the superclass.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.KeyButton;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.R;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

final public class KataPropertyInlayVideo extends KataPropertyInlay {

	public KataPropertyInlayVideo(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}

	@Override
	protected final void initCalledByDataPropertyAdministrationInlay() {
		// Assigned before the superclass setup so that setup sees 11; unlike the sibling inlay, no
		// help context is set here.
		medartIndex = 11;
		super.initCalledByDataPropertyAdministrationInlay();
		
		newPanel(R.getString("Basisangaben"));
		// The combo box filter keeps only entries whose verbergen column is false.
		medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
		medArtKb.setFilterCondition("verbergen", false);
		// Each setToolTipText, setRequired or setEnabled call here has no component argument and
		// follows the field it applies to, so keep them paired when moving lines.
		autor = createTextField(R.getString("Autor"), "Autor", 40, getDoKataCreator());
		setToolTipText(R.getString("Nachname,_Vorname"));
		verfWerk = createCheckBox("VerfWerk", R.getString("Verfasserwerk"));
		setToolTipText(R.getString("Bedingt_Sortierung_und_Anzeige_Autor"));
		titel = createTextField(R.getString("Titel"), "Titel");
		setRequired(true);
		untTitel = createTextField(R.getString("Untertitel"), "UntTitel");
		bandangabe = createTextField(R.getString("Band"), "Bandangabe");
		setToolTipText(R.getString("z.B.___1._Einfuehrung"));
		nebenEintr = createTextArea(R.getString("Nebeneintraege"), "NebenEintr");
		setToolTipText(R.getString("Nachname1,_Vorname1;_Nachname2,_Vorname2;"));
		// The company field is not stored in a member, so later code in this class can't reach it.
		createTextField(R.getString("Mediengesellschaft"), "MedienGese", getDoKataCreator());
		setToolTipText(R.getString("Mediengesellschaft_TTT"));
		verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
		verlag = createTextField("Verlag", 30, getDoKataCreator()); // teilt die Beschriftung mit Verlagsort
		createSignatur();
		erschJahr = createIntField(R.getString("Erscheinungsjahr"), "ErschJahr");
		setToolTipText(R.getString("Erscheinungsjahr"));
		erschJahr.setMaxValue(2100);
		erschBem = createTextField("ErschBem");
		setToolTipText(R.getString("Bemerkung,_z._B.___ca."));
		// The recording year shares the publication year row; its label text becomes that row's
		// suffix, and its meaning is left to the tooltip.
		currentAttributeList.append(R.getString("_/_Aufnahmejahr"));
		aufnJahr = createIntField("AufnJahr");
		setToolTipText(R.getString("Aufnahmejahr"));
		aufnJahr.setMaxValue(2100);
		createTextField(R.getString("Tonspuren"), "Tonspuren");
		bestNr = createTextField(R.getString("Bestellnummer"), "BestNr");
		currentAttributeList.append(R.getString("_/_ISBN"));
		iSBN = createTextField("ISBN");
		// importButton is inherited and only appended to the ISBN row for professional
		// installations.
		if (Global.isProfessional()) {
			append(importButton);
		}
		createCatchwordWithButton();
		infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
		setToolTipText(R.getString("Externe_Infos_Tooltip"));

		newPanel(R.getString("Erweiterte_Angaben"));
		koerpers = createTextField(R.getString("Koerperschaft"), "Koerpers", getDoKataCreator());
		einhSaTit = createTextField(R.getString("Einheits-Sachtitel"), "EinhSaTit");
		herausgeb = createTextField(R.getString("Herausgeber"), "Herausgeb");
		setToolTipText(R.getString("Nachname,_Vorname"));
		createComboBox(R.getString("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
		// The key button for FrSprache sits next to the language combo only when the current user
		// is an organiser.
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator()) {
			append(KeyButton.create(FrSprache.class));
		}
		uebersetzt = createTextField(R.getString("Originalsprache"), "Uebersetzt");
		reihe = createTextField(R.getString("Reihe"), "Reihe", getDoKataCreator());
		umfang = createTextField(R.getString("Umfangsangabe"), "Umfang");
		illust = createTextField(R.getString("Illustration"), "Illust");
		beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
		fussnote = createTextArea(R.getString("Fussnote"), "Fussnote");
		// The age recommendation is an int field with no maximum set, unlike the year fields
		// above.
		altEmpf = createIntField(R.getString("Altersempfehlung"), "AltEmpf");
		createInterestWithButton();
		frist = createIntField(R.getString("Ausleihfrist"), "Frist");
		append(R.getString("falls_von_Medienart_abweichend"));
		setToolTipText(R.getString("Ausleihfrist_TTT"));
		sperrKat = createComboBox(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
		// Shown but disabled by the following setEnabled(false), so it can't be changed from this
		// form.
		createCheckBox("Nichtoeff", R.getString("Nicht-Oeffentlich"));
		setToolTipText(R.getString("Nicht-Oeffentlich_TTT"));
		setEnabled(false);
		statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
		createMandator();
		createLernmittelAngaben();
		createExemplarAngaben();
		// Bound directly to mainDataObject rather than through createTextArea, and placed in a
		// panel of its own.
		annotation = new DataTextArea(mainDataObject, "Annotation");
		newPanel(R.getString("Annotation"), annotation);
		createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

		setFrameTitleNew(R.getString("Neue_DVD/BD/Video"));
		// New records get a fixed frame title, while edited ones take theirs from the titel field.
		setFrameUpdateTitleField(titel);
		setNiDataComponent(katalogNi);
	}

	@Override
	protected int getExemplarTabIndex() {
		return 2;
	}

}
