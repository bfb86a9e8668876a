/*
 * Builds and drives the editing form for one reader record. The init method lays out postal
 * address, contact data and groups, and adds school data and courses when learning aids are
 * offered. newInput refuses new readers once the Leser table holds more than 500 rows. The first
 * DoLeser backs the form and the second serves the uniqueness checks in isInputAccepted. Two extra
 * checkboxes change with the mode: a new or copied record offers immediate lending after saving,
 * while a loaded record offers the account view, whose state goes to the owner through
 * synchAccount.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.ContentChangeListener;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataIntField;
import de.lorvatra.wuic.DataMultChoice;
import de.lorvatra.wuic.DataPasswordField;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.InfoLinkTextField;
import de.lorvatra.wuic.KeyButton;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.WuicGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoBilingual;
import lib.data.DoFrmdSpra;
import lib.data.DoKurse;
import lib.data.DoLeser;
import lib.data.DoLeserGru;
import lib.data.DoLeserKurse;
import lib.data.DoReligion;
import lib.data.DoSperrung;
import lib.data.DoZweig;

public class LeserPropertyInlay extends DataPropertyAdministrationInlay
{
	/**
	 * Receives synchAccount calls whenever the account checkbox changes or a record is loaded.
	 */
	private LeserPropertyInlay.Owner owner;

	/**
	 * doLeser2 is used only for lookups, so the record bound to the form keeps its state during
	 * the duplicate checks.
	 */
	private DoLeser doLeser1, doLeser2;
	/**
	 * Prepared once during init and rerun by each newInput to count all readers.
	 */
	private PreparedStatement stmt;	

	private DataIntField difLeserNi;

	private DataTextField dtfInstitut;
	private DataTextField ausweisId;
	private DataTextField kuerzel;
	private DataTextField dtfAdrZusatz1;
	private DataTextField dtfAdrZusatz2;
	private DataTextField dtfNachname;
	private DataTextField dtfVorname;
	private DataTextField dtfPostfach;
	private DataTextField dtfStrasse;
	private DataTextField dtfLandId;
	private DataTextField dtfPLZ;
	private DataTextField dtfPLZPostfa;
	private DataTextField dtfOrt;
	
	private DataTextField dtfAkademGrad;
	private DataTextField dtfGeschlecht;
	
	private DataDateField ausleihBis;
	private DataComboBox leserGru;		
	private DataComboBox auslGru;		
	
	private DataTextField dtfemailPriv;
	private DataTextField dtfFonPrivat;
	private DataTextField dtfFaxPrivat;
	   
	private DataTextField dtfemailGesch;
	private DataTextField dtfFonGesch;
	private DataTextField dtfFaxGesch;
	
	private DataTextField dtfHandyNr;
	private DataTextField dtfURL;
	
	private DataPasswordField password;
	private InfoLinkTextField passbild;

	private DataTextField jahrgang;
	private DataMultChoice kurse, kurseN;

	private MustCheckBox lend;
	private MustCheckBox account;
	
	
	public LeserPropertyInlay(Owner owner)
	{
		super(owner);
		
		this.owner = owner;
	}

	/**
	 * Builds the whole form once and wires its listeners; a failed statement preparation is only
	 * printed, which leaves stmt null.
	 */
	protected void initCalledByDataPropertyAdministrationInlay()
	{
		try
		{
			this.stmt = Global.getInstance().getMainConnection().prepareStatement("select count(*) from Leser");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
	    this.specialImageIcon = GlobalInWui.getInstance().getImageIcon("reader16.png");
		
		this.doLeser1 = new DoLeser(GlobalInWui.getInstance());
		this.doLeser2 = new DoLeser(GlobalInWui.getInstance());
		
		// doLeser1 becomes the main data object; getEntryDescription and checkAccountView read
		// from it.
		this.setMainDataObject(this.doLeser1);

		this.newPanel(R.getString("Postadresse"));
		
		this.ausweisId = createTextField(R.getString("Ausweis-Nummer"), "AusweisId");
		this.setToolTipText(R.getString("(Barcode)"));
		this.append("  " + R.getString("Kuerzel") + ":");
		this.kuerzel = createTextField("Kuerzel");
		this.setToolTipText(R.getString("Kuerzel_TTT"));
		this.dtfInstitut = createTextField(R.getString("Institution"), "Institut", getDoLeserCreator());
		this.dtfAdrZusatz1 = createTextField(R.getString("Zusatzzeile_1"), "AdrZusatz1");
		this.dtfAdrZusatz2 = createTextField(R.getString("Zusatzzeile_2"), "AdrZusatz2");
		this.dtfNachname = createTextField(R.getString("Nachname"), "Nachname", 25, getDoLeserCreator());
		// The label appended here stands before the next field, which is created without a label
		// of its own.
		this.currentAttributeList.append(R.getString("Vorname") + ":");
		this.dtfVorname = createTextField("Vorname", 20, getDoLeserCreator());

		this.createTextCheck(R.getString("Geschlecht"), "Geschlecht",
				new String[] {" ", "M", "W"},
				new String[] {WuicGlobal.getInstance().getResourceString("TEXT_NA"),
						R.getString("maennlich"), R.getString("weiblich")});
		
		this.currentAttributeList.append(R.getString("Grad") + ":");
		this.dtfAkademGrad = createTextField("AkademGrad", getDoLeserCreator());
		this.setToolTipText(R.getString("z.B.___Dr.___oder___Prof._Dr._Dr."));
		this.lastChoiceManager.setMinLengthForSearch(1);
		this.dtfStrasse = createTextField("Address", "Strasse", 50);
		this.dtfOrt = createTextField("City / State", "Ort", 50, getDoLeserCreator());
		this.dtfPLZ = createTextField("Zip / Country", "PLZ", getDoLeserCreator());
		this.createTextField("Country", 40);
		
		this.createDateField(R.getString("Geburtsdatum"), "Geboren");

	    // Guardian name and sex fields exist only when the ADMINISTER_GUARDIAN parameter is set.
	    if (Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN))
	    {
		    this.currentAttributeList.appendInfoLine(R.getString("Erziehungsberechtigter") + ":");
			this.createTextField(R.getString("Name,_Vorname"), "ErBeNanam", 25, getDoLeserCreator());
			this.createTextField("ErBeVornam", 20, getDoLeserCreator());
			this.createTextCheck(R.getString("Geschlecht"), "ErBeSex",
					new String[] {" ", "M", "W"},
					new String[] {WuicGlobal.getInstance().getResourceString("TEXT_NA"),
							R.getString("maennlich"), R.getString("weiblich")});
	    }
		
		this.newPanel(R.getString("e-mail_/_Fon_/_Fax_/_Sonstiges"));
	    
	    this.dtfemailPriv = createTextField(R.getString("e-mail_privat"), "emailPriv");
	    this.dtfFonPrivat = createTextField(R.getString("Privat_Fon"), "FonPrivat");
	    this.currentAttributeList.append(R.getString("Fax"));
	    this.dtfFaxPrivat = createTextField("FaxPrivat");
	  
	    this.dtfemailGesch = createTextField(R.getString("e-mail_geschaeftlich"), "emailGesch");
	    this.dtfFonGesch = createTextField(R.getString("Geschaeftlich_Fon"), "FonGesch");
	    this.currentAttributeList.append(R.getString("Fax"));
	    this.dtfFaxGesch = createTextField("FaxGesch");

	    this.dtfHandyNr = createTextField(R.getString("Mobiltelefon"), "HandyNr");
	    this.dtfURL = createTextField("URL", "URL");

	    this.createComboBox(R.getString("Sperrung"), "SperrungNi", new DoSperrung(), "SperrungBz");

		this.setEnabled(false);

		this.ausleihBis = createDateField(R.getString("Ausleihberechtigt_bis"), "AusleihBis");
		this.setToolTipText(R.getString("AusleihBis_Tooltip"));
		MustButton button =  new MustButton(R.getString("Errechnen"));
		button.setToolTipText(R.getString("TooltipAusleihBisErrechnen"));
		this.currentAttributeList.append(button);
		// Fills the lending end date: the end of the current year when yearly fees are tied to
		// calendar years, otherwise the date MustCalendar gives for 365 days ahead.
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				LeserPropertyInlay.this.generalActionBeginnung();
			    if (Parameter.getInstance().getValueAsBoolean(Parameter.JAHRESGEBUEHR_KALENDERJAHRBEZOGEN))
			    	LeserPropertyInlay.this.ausleihBis.setDate(MustCalendar.getYearEndDate());
			    else
			    	LeserPropertyInlay.this.ausleihBis.setDate(MustCalendar.getFutureSqlDate(365));
			}
		});		
		// The lending end row and its button are shown only when a yearly fee is in use.
		this.currentAttributeList.setCurrentRowVisible(Parameter.getInstance().isJahresgebuehr());
	    
	    this.password = this.createPasswordField(R.getString("Passwort"), "LsPasswort");

	    this.passbild = this.createExternalLink(R.getString("Passbild"), "Passbild");
	    this.passbild.setFileNotFolder();

	    this.newPanel(R.getString("Gruppen"));

	    this.leserGru = this.createComboBox(R.getString("Lesergruppe"), "LeserGruNi", new DoLeserGru(), "LeserGruBz");
	    this.setToolTipText(R.getString("(Kostenstelle,_Schulklasse_o._ae.)"));
		// Organiser users get a KeyButton for the matching group frame class next to each group
		// box.
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())
		    this.append(KeyButton.create(FrLeserGru.class));
	    this.auslGru = this.createComboBox(R.getString("Ausleihgruppe"), "AuslGruNi", new DoAuslGru(), "AuslGruBz");
	    this.setToolTipText(R.getString("(Kostenstelle,_Schulklasse_o._ae.)"));
		if (GlobalInWui.getInstance().getCurrentUser().isOrganisator())
		    this.append(KeyButton.create(FrAuslGru.class));

		// School data is shown only when learning aid material is offered. Year, branch, religion
		// and the four languages are display-only here. Bilingualism stays editable and appears
		// only if its table has records.
		if (Global.isLearnigAidStuffToOffer())
		{
		    this.jahrgang = this.createTextField("Jahrgang", "Jahrgang");
		    this.jahrgang.setEnabled(false);

		    this.createTextCheck(R.getString("Zweig"), "ZweigId",
		    		new DoZweig(), "ZweigId", "ZweigBz"). setEnabled(false);

		    if (new DoBilingual().hasGotAnyRecord())
			    this.createTextCheck(R.getString("Bilingualitaet"), "BilingId",
			    	new DoBilingual(), "BilingId", "BilingBz");

		    this.createTextCheck(R.getString("Religion"), "ReligionId", new DoReligion(),
		    		"ReligionId", "ReligionBz").setEnabled(false);

		    this.createComboBox(R.getString("1._Fremdsprache"), "FrSpra1Id",
		    		new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null).setEnabled(false);
		    this.createComboBox(R.getString("2._Fremdsprache"), "FrSpra2Id",
		    		new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null).setEnabled(false);
		    this.createComboBox(R.getString("3._Fremdsprache"), "FrSpra3Id",
		    		new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null).setEnabled(false);
		    this.createComboBox(R.getString("4._Fremdsprache"), "FrSpra4Id",
		    		new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", null).setEnabled(false);
		    
		    DoKurse kurse = new DoKurse();
		    
		    // The course tab exists only when courses are recorded. kurse lists the current school
		    // year and kurseN the following one, and both share the same column sizes. Otherwise
		    // both stay null, which controlKurse checks.
		    if (kurse.hasGotAnyRecord())
		    {
			    int[] columnSizes = {30, 100, 30, 300};
			    
			    this.newPanel(R.getString("Kurse"));
			    this.kurse = this.createMultChoice(R.getString("Schuljahr"), kurse, new DoLeserKurse(),
			    		new String[] {"KursKb", "Jahrgang", "KursBez"},
			    		new String[] {"KursKb", "Jahrgang", "KursBez"});
			    this.kurse.setPreferedColumnSize(columnSizes);
			    this.currentAttributeList.appendInfoLine(" ");
			    this.kurseN = this.createMultChoice(R.getString("Folgejahr"), kurse, new DoLeserKurse(),
			    		new String[] {"KursKb", "Jahrgang", "KursBez"},
			    		new String[] {"KursKb", "Jahrgang", "KursBez"});
			    this.kurseN.setPreferedColumnSize(columnSizes);
		    }
		}
		
		this.setFrameTitleNew(R.getString("Neuer_Leser"));
	    this.setFrameUpdateTitleField(new DataTextField[] {this.dtfVorname, this.dtfNachname});
	    this.setPreferredFocusField(this.dtfNachname);
	    this.setNiDataComponent(this.difLeserNi);

	    // Editing the year reloads both course lists at once, between the general begin and end
	    // actions.
	    if (this.jahrgang != null)
		    this.jahrgang.addContentChangeListener(new ContentChangeListener()
		    {
				public void contentChanged(int changeType)
				{
				    LeserPropertyInlay.this.generalActionBeginnung();
				    LeserPropertyInlay.this.controlKurse();
				    LeserPropertyInlay.this.generalActionEnding();
				}
		    });

	    // Both checkboxes are inserted at index 1 of the button panel and start hidden until a
	    // mode method shows one. Because account is inserted second at the same index, it sits
	    // before lend.
	    this.lend = new MustCheckBox(R.getString("Sofortausleihe"));
	    this.panelButtons.add(lend, 1);
	    this.lend.setVisible(false);
	    
	    this.account = new MustCheckBox(R.getString("Konto-Oeffnung"));
	    this.panelButtons.add(account, 1);
	    this.account.setVisible(false);
	    // Toggling the account box shows or hides the account view at once through the owner.
	    this.account.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				LeserPropertyInlay.this.checkAccountView();
			}
		});
	    
		this.setLayoutTolerance(20, 30);
	}
	
	public void fitSize()
	{
		// fit the height to the preferred height of the first tab card
		
		int height = this.tabAttributeList.elementAt(0).getPreferredSize().height;
		// 150 pixels are added for the parts around the tab card; the width is kept.
		this.setSize(this.getSize().width, height + 150);
	}

	/**
	 * Fills both course lists from the year text. For a year such as 7b, kurse is reloaded with
	 * courses whose Jahrgang is 7b. The digit part 7 then goes through
	 * StringFunctions.increaseDigits, the result replaces it in the text, and kurseN is reloaded
	 * for that year. A year without digits leaves kurseN's filter as it was. Quotes are doubled so
	 * the text forms a valid SQL literal, and a blank year empties both lists.
	 */
	private void controlKurse()
	{
		if (this.kurse == null) return;
		
		if (this.jahrgang.getText().trim().length()>0)
		{
			this.kurse.reload("Jahrgang = '" + this.jahrgang.getText().replace("'", "''") +"'");
			String oldDigits = StringFunctions.extractDigitPart(this.jahrgang.getText());
			
			if (oldDigits.length() > 0)
			{
				String newDigits = StringFunctions.increaseDigits(oldDigits);
				String newJahrgang = StringFunctions.replaceAll(this.jahrgang.getText(), oldDigits, newDigits);
				this.kurseN.reload("Jahrgang = '" + newJahrgang.replace("'", "''") + "'");
			}
			
			this.kurse.loadValue();
			this.kurseN.loadValue();
		}
		else
		{
			this.kurse.removeAll();
			this.kurseN.removeAll();
		}
	}

	/**
	 * Gives several text fields a way to create a DoLeser on a connection they supply.
	 */
	private DataObjectHolder.Creator getDoLeserCreator()
	{
		return new DataObjectHolder.Creator()
		{
			protected DataObject create(Connection connection)
			{
				return new DoLeser(connection);
			}
		};
	}
	
	/**
	 * Checks the reader limit before a new record starts. With 501 or more rows in Leser, a dialog
	 * is shown, the form closes and super.newInput is never reached; exactly 500 still passes. A
	 * failing query is logged and the new input goes ahead.
	 */
	protected void newInput()
	{
		ResultSet set = null;

		try
		{
			set = this.stmt.executeQuery();
			
			if (set.next())
			{
				int lesernumber = set.getInt(1);
	
				if (lesernumber > 500)
				{
					StandardDialog.presentText(this.getFrame(), new String[]
					{
							R.getString("Die_maximale_Anzahl_von_Lesern_ist_erreicht."),
							R.getString("Es_kann_leider_nichts_mehr_hinzugefügt_werden."),
							R.getString("Perpustakaan_Standard_oder_Perpustakaan_Professional"),
							"",
							R.getString("(Bestellformular_im_Menü_Hilfe.)")
					});

					this.closeInstance();
					return;
				}
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(this.getClass(), e);
		}
		finally
		{
			try
			{
				// The result set is closed on every path, including the early return above.
				if (set != null) set.close();
			}
			catch (SQLException e)
			{
				Logger.getInstance().error(this.getClass(), e);
			}
		}

		super.newInput();

		// A new record has no identifier yet, so lending after save is offered and the account box
		// is hidden.
		this.lend.setVisible(true);
		this.account.setVisible(false);
		
		// Clears or refills the course lists for the fresh year field.
		this.controlKurse();
	}
    
    public void copyAfterId()
    {
		super.copyAfterId();
		
		// A copy is handled like a new record for the two checkboxes.
		this.lend.setVisible(true);
		this.account.setVisible(false);
    }

	protected void loadValuesAfterId()
	{
		super.loadValuesAfterId();

		// A loaded record has an identifier, so the account box is offered and the owner is told
		// at once whether the account view should show for it.
		this.lend.setVisible(false);
		this.account.setVisible(true);
		this.checkAccountView();
		
		this.controlKurse();
    }
    
    private void checkAccountView()
    {
    	// Passes the checkbox state and the identifier of the main record; called from the item
    	// listener and after each load.
    	this.owner.synchAccount(this.account.isSelected(), this.doLeser1.getIdentifier());
    }

    protected String getEntryDescription()
	{
		return this.doLeser1.getTitledFullName() + getTitleHint();
	}
				
	/**
	 * Runs three checks in order and stops at the first failure, which keeps a message, focuses
	 * the field and selects the first tab. A card number may belong only to this record, so a
	 * match with the same identify value passes. The abbreviation gets the same check through
	 * loadByAcronym. At least one of last name, first name or institution must be non-empty, and a
	 * lone space already counts because text is compared with the empty string.
	 */
	public boolean isInputAccepted()
	{
		if (!this.ausweisId.getText().equals(""))
		{
			this.doLeser2.select("LeserNi, ausweisId",
					"ausweisId = '" + this.ausweisId.getText().replace("'", "''") + "'");
			
			if (this.doLeser2.nextRow())
				if (this.doLeser2.getIdentifyValueInt() != this.doLeser1.getIdentifyValueInt())
				{
					this.setMessageToKeep(R.getString("Ausweisnummer_bereits_vorhanden"), this.ausweisId);
					this.ausweisId.requestFocus();
					this.ausweisId.selectAll();
					this.mustTabbedPane.setSelectedIndex(0);
	
					// The lookup query is closed on both the failing and the passing path.
					this.doLeser2.closeQuery();
					return false;
				}
			
			this.doLeser2.closeQuery();
		}
				
		if (this.kuerzel.getText().length() > 0)
			if (this.doLeser2.loadByAcronym(this.kuerzel.getText()))
				if (this.doLeser2.getIdentifyValueInt() != this.doLeser1.getIdentifyValueInt())
				{
					this.setMessageToKeep(R.getString("Kuerzel_bereits_vorgeben"), this.kuerzel);
					this.kuerzel.requestFocus();
					this.kuerzel.selectAll();
					this.mustTabbedPane.setSelectedIndex(0);

					return false;
				}
	
		// The empty statement leaves the failure case to the else branch.
		if (!this.dtfNachname.getText().equals("") || !this.dtfVorname.getText().equals("") || !this.dtfInstitut.getText().equals(""));
		else
		{
			this.setMessageToKeep(R.getString("Entweder_Name_oder_Institution_muss_angegeben_sein."), this.dtfNachname);
			this.dtfNachname.requestFocus();
			return false;
		}
		return true;
	}

	public boolean isAccountSynch()
	{
		return this.account.isSelected();
	}

	/**
	 * Saves through the superclass. Only after a successful save of a new or copied record with
	 * immediate lending ticked is the saved reader loaded as identifiedReader and the lending
	 * frame opened and refreshed.
	 */
	protected boolean checkAndUpdateAll()
	{
		boolean updated = super.checkAndUpdateAll();
		
		if (updated)
			if (this.lend.isVisible() && this.lend.isSelected())
			{
				Global.getInstance().identifiedReader.load(this.mainDataObject.getIdentifier());
				FrAuslSl.open(this.getFrame(), true).refresh();
			}
		
		return updated;
	}

	/**
	 * An owner must also answer synchAccount, which this form calls with the account checkbox
	 * state and the current reader identifier.
	 */
	public interface Owner extends DataPropertyAdministrationInlay.Owner
	{
		public void synchAccount(boolean show, Identifier identifier);
	}
}
