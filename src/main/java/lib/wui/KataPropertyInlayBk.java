/*
 * Builds the book form of the catalogue dialog, tab by tab: basic data, extended data, copies,
 * annotation and image, each newPanel call starting the next tab. The create* calls bind fields to
 * the named catalogue columns and keep them in the base class's fields. Each setToolTipText,
 * setRequired or setEnabled call is placed directly under the field it belongs to. Some fields
 * exist only under edition or parameter switches (Professional import, Antolin, sale code,
 * organisator's language key). dialogPrepared and getExemplarTabIndex adapt the base's dialog
 * handling to this layout.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextArea;
import de.lorvatra.wuic.KeyButton;

import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;
import lib.data.DoSprache;

/**
 * Properties eines Buchs (also eBook and eAudio, chosen by medartIndex).
 */
public final class KataPropertyInlayBk extends KataPropertyInlay
{
	public KataPropertyInlayBk(DataPropertyAdministrationInlay.Owner owner)
	{
		super(owner);
	}

	@Override
	protected final void initCalledByDataPropertyAdministrationInlay()
	{
		setHelpContext("Cataladm");
		// Set before the base init is called, so the value is already in place while it runs.
		medartIndex = 0;
		super.initCalledByDataPropertyAdministrationInlay();

		// Panel 0
		newPanel(R.getString("Basisangaben"));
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
		herausgeb = createTextField(R.getString("Herausgeber"), "Herausgeb");
		setToolTipText(R.getString("Nachname,_Vorname"));
		verlagsort = createTextField(R.getString("Verlagsort_/_Verlag"), "Verlagsort", 30, getDoKataCreator());
		// Has no label of its own and sits beside Verlagsort under the shared "Verlagsort /
		// Verlag" label.
		verlag = createTextField("Verlag", 30, getDoKataCreator());
		createSignatur();
		auflage = createTextField(R.getString("Auflage"), "Auflage");
		setToolTipText(R.getString("z.B.___2.,__ueberarb._Aufl."));
		erschJahr = createIntField(R.getString("Erscheinungsjahr"), "ErschJahr");
		setToolTipText(R.getString("Jahresangabe"));
		// Caps the year at 2100; no lower limit is set here.
		erschJahr.setMaxValue(2100);
		// Unlabelled remark next to the year, such as "ca." per its tooltip.
		erschBem = createTextField("ErschBem");
		setToolTipText(R.getString("Bemerkung,_z._B.___ca."));
		iSBN = createTextField(R.getString("ISBN"), "ISBN");
		// The import button is offered only in the Professional edition, placed right after the
		// ISBN field.
		if (Global.isProfessional())
		{
			append(importButton);
		}
		reihe = createTextField(R.getString("Reihe"), "Reihe", getDoKataCreator());
		createCatchwordWithButton();
		infoLink = createExternalLink(R.getString("Externe_Infos"), "InfoLink");
		setToolTipText(R.getString("Externe_Infos_Tooltip"));

		// Panel 1
		newPanel(R.getString("Erweiterte_Angaben"));
		medArtKb = createComboBox(R.getString("Medienart"), "MedArtKb", new DoMedArt(), "MedArtBz", "MedArtKb", null);
		// Media types flagged verbergen are filtered out of the choice.
		medArtKb.setFilterCondition("verbergen", false);
		koerpers = createTextField(R.getString("Koerperschaft"), "Koerpers", getDoKataCreator());
		einhSaTit = createTextField(R.getString("Einheits-Sachtitel"), "EinhSaTit");
		createComboBox(R.getString("Sprache"), "SpracheNi", new DoSprache(), "SpracheBz");
		// Only organisators get the key button that opens the language administration FrSprache.
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())
		{
			append(KeyButton.create(FrSprache.class));
		}
		uebersetzt = createTextField(R.getString("Uebersetzt_aus"), "Uebersetzt");
		umfang = createTextField(R.getString("Umfangsangabe"), "Umfang");
		illust = createTextField(R.getString("Illustration"), "Illust");
		beilagen = createTextField(R.getString("Beilagen"), "Beilagen");
		fussnote = createTextArea(R.getString("Fussnote"), "Fussnote");
		altEmpf = createIntField(R.getString("Altersempfehlung"), "AltEmpf");
		createInterestWithButton();
		// Antolin data only where the Antolin option is on.
		if (Parameter.getInstance().isAntolin())
		{
			klasseAnto = createTextField(R.getString("Antolin-Klasse"), "KlasseAnto");
		}
		frist = createIntField(R.getString("Ausleihfrist"), "Frist");
		// Note shown after the loan period: it counts only where it differs from the media type's
		// own period.
		append(R.getString("falls_von_Medienart_abweichend"));
		setToolTipText(R.getString("Ausleihfrist_TTT"));
		sperrKat = createComboBox(R.getString("Sperrgrund"), "SperrKatNi", new DoSperrKat(), "SperrKatBz");
		createCheckBox("Nichtoeff", R.getString("Nicht-Oeffentlich"));
		setToolTipText(R.getString("Nicht-Oeffentlich_TTT"));
		// The non-public checkbox above is created disabled.
		setEnabled(false);
		statGruppe = createTextField(R.getString("Statistikgruppe"), "StatGruppe");
		// The purchase code identifies learning aids that are sold.
		if (Global.isLearnigAidStuffToOffer())
		{
			kaufCode = createTextField(R.getString("Kauf-Code"), "KaufCode");
		}
		createMandator();
		createLernmittelAngaben();

		// Panel 2
		createExemplarAngaben();
		// The Antolin label field of the copies tab follows the same Antolin option as the class
		// field on the extended tab.
		antolinEtikett.setVisible(Parameter.getInstance().isAntolin());

		// Panel 3
		annotation = new DataTextArea(mainDataObject, "Annotation");
		// The annotation text area fills a tab of its own instead of a labelled row.
		newPanel(R.getString("Annotation"), annotation);

		// Panel 4
		createImage(mainDataObject, R.getString("Bild"), ParamLoc.getImageDirectoryPath(), "M", "Cataladm", "image");

		// New books get the fixed frame title. The title field is registered as the frame title
		// for updates, and katalogNi as the record-number component.
		setFrameTitleNew(R.getString("Neues_Buch"));
		setFrameUpdateTitleField(titel);
		setNiDataComponent(katalogNi);
	}

	@Override
	public void dialogPrepared()
	{
		super.dialogPrepared();
		// In the Professional edition, administration mode 1 starts the focus in the ISBN field
		// instead of the default one.
		if (Global.isProfessional() && getAdministrationMode() == 1)
		{
			iSBN.requestFocus();
		}
	}

	/**
	 * Must match the order of the newPanel calls above; moving a tab means changing this index.
	 */
	@Override
	protected int getExemplarTabIndex()
	{
		// Basisangaben 0, Erweiterte_Angaben 1, copies 2 (learning-aid tab counted by the base).
		return 2;
	}
}
