/*
 * Builds the catalogue entry form for one media kind, whose default comes from slot 2 of
 * DoMedArt.StaticShortDescriptions. The framework calls
 * initCalledByDataPropertyAdministrationInlay, which stores medartIndex, runs the superclass setup
 * and then lays out a basic panel, an extended panel and an annotation panel of fields bound to
 * data columns by name. setDefaultValues later preselects the media kind from medartIndex.
 * dialogPrepared moves focus to the ISBN field in professional mode when the administration mode
 * is 1. Most fields assigned here are inherited from KataPropertyInlay.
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

final public class KataPropertyInlaySc extends KataPropertyInlay {
	
	public KataPropertyInlaySc(DataPropertyAdministrationInlay.Owner owner) {
		super(owner);
	}
	
	@Override
	protected final void initCalledByDataPropertyAdministrationInlay() {
		// medartIndex is set before the superclass setup runs, so anything there that reads it
		// already sees 2.
		setHelpContext("Cataladm");
		medartIndex = 2;
		super.initCalledByDataPropertyAdministrationInlay();

		newPanel(R.getString("Basisangaben"));
		// Calls like setToolTipText and setRequired carry no component argument and sit right
		// after the field they describe, so reordering the create calls would move them to another
		// field.
		autor = createTextField(R.getString("Urheber"), "Autor", 40, getDoKataCreator());
		setToolTipText(R.getString("Komponist,_Autor_o._ae.__Nachname,_Vorname"));
		verfWerk = createCheckBox("VerfWerk", R.getString("Verfasserwerk"));
		setToolTipText(R.getString("Bedingt_Sortierung_und_Anzeige_Autor"));
		titel = createTextField(R.getString("Titel"), "Titel");
		setRequired(true);
		nebenEintr = createTextArea(R.getString("Nebeneintraege"), "NebenEintr");
		setToolTipText(R.getString("Nachname1,_Vorname1;_Nachname2,_Vorname2;_._._."));
		verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
		verlag = createTextField("Verlag", 30, getDoKataCreator()); // teilt die Beschriftung mit Verlagsort
		createSignatur();
		erschJahr = createIntField(R.getString("Erscheinungsjahr"), "ErschJahr");
		setToolTipText(R.getString("Jahresangabe"));
		// Caps the year at 2100; aufnJahr below gets the same bound.
		erschJahr.setMaxValue(2100);
		erschBem = createTextField("ErschBem");
		setToolTipText(R.getString("Bemerkung,_z._B.___ca."));
		aufnJahr = createIntField(R.getString("Aufnahmejahr"), "AufnJahr");
		aufnJahr.setMaxValue(2100);
		medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
		// Limits the combo box entries by the condition that column verbergen is false.
		medArtKb.setFilterCondition("verbergen", false);
		bestNr = createTextField(R.getString("Bestellnummer"), "BestNr");
		// The ISBN field gets no label of its own; its caption is appended to the order number
		// row.
		currentAttributeList.append(R.getString("_/_ISBN"));
		iSBN = createTextField("ISBN");
		umfang = createTextField(R.getString("Umfangsangabe"), "Umfang");
		createCatchwordWithButton();

		newPanel(R.getString("Erweiterte_Angaben"));
		untTitel = createTextField(R.getString("Untertitel"), "UntTitel");
		bandangabe = createTextField(R.getString("Band"), "Bandangabe");
		setToolTipText(R.getString("z.B.___1._Einfuehrung"));
		beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
		fussnote = createTextArea(R.getString("Fussnote"), "Fussnote");
		reihe = createTextField(R.getString("Reihe"), "Reihe", getDoKataCreator());
		sperrKat = createComboBox(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
		// This checkbox is not kept in a field, and the setEnabled(false) after it leaves it shown
		// but not editable in this form.
		createCheckBox("Nichtoeff", R.getString("Nicht-Oeffentlich"));
		setToolTipText(R.getString("Nicht-Oeffentlich_TTT"));
		setEnabled(false);
		frist = createIntField(R.getString("Ausleihfrist"), "Frist");
		append(R.getString("falls_von_Medienart_abweichend"));
		setToolTipText(R.getString("Ausleihfrist_TTT"));
		statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
		infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
		setToolTipText(R.getString("Externe_Infos_Tooltip"));
		createMandator();
		createLernmittelAngaben();
		createExemplarAngaben();
		// The annotation area is bound directly to mainDataObject and gets a whole panel to
		// itself.
		annotation = new DataTextArea(mainDataObject, "Annotation");
		newPanel(R.getString("Annotation"), annotation);
		createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

		setFrameTitleNew(R.getString("Neuer_Tontraeger"));
		setFrameUpdateTitleField(titel);
		setNiDataComponent(katalogNi);
	}
	
	@Override
	protected void setMedartIndex(int medartIndex) {
		this.medartIndex = medartIndex;
	}

	@Override
	public void setDefaultValues() {
		// With medartIndex 2, the initial selection is the identifier built from
		// StaticShortDescriptions[2]; an index past the array end throws
		// ArrayIndexOutOfBoundsException.
		medArtKb.setSelectedIdentifierAsBeginValue(new Identifier(DoMedArt.StaticShortDescriptions[medartIndex]));
	}

	@Override
	public void dialogPrepared() {
		super.dialogPrepared();
		// Runs after the superclass preparation, so this focus request comes after anything that
		// preparation does.
		if (Global.isProfessional() && (getAdministrationMode() == 1)) {
			iSBN.requestFocus();
		}
	}

	@Override
	protected int getExemplarTabIndex() {
		return 2;
	}

}
