/*
 * Administrator settings dialog built on a parameter-storage dialog and tied to the Parameter
 * singleton. The constructor lays out panels for proxy, MAB provider access, email, security, an
 * optional RFID panel and miscellaneous options. Controls created with a Parameter key are filled
 * and saved by the superclass; controls held in fields are copied by hand in loadValues and
 * saveValues. Listeners on the proxy check box and on the access and logging radio panels call the
 * control methods, which enable only the fields that the current choice uses. act saves and then
 * closes the window.
 */
package lib.wui;

import de.lorvatra.dataobj.DoChangeLog;
import de.lorvatra.middle.Forms;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.ChoiceManager;
import de.lorvatra.wuic.FormDefinitionUI;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustPasswordField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ParamDirectorySpecification;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.ParameterDialogWithStorage;
import de.lorvatra.wuic.VariableChoice;
import de.lorvatra.wuic.WinContr;
import de.lorvatra.wuic.WuicGlobal;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

public final class FrParam extends ParameterDialogWithStorage {

	private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");

	/**
	 * Choice over the keys in ApplConst.USER_GROUPS. It is disabled in the constructor, so it only
	 * shows the stored group, yet saveValues still writes its key back.
	 */
	private VariableChoice defaultUserGroup;
	/**
	 * Radio keys "ZACK", "SRU" and "SRUZACK", bound to Parameter.FREMDDATEN_BEZUG; the selected
	 * key decides which of the two groups below is editable.
	 */
	private ParamRadioButtonPanel zackOrSru;

	/**
	 * Provider order entries 1 to 5, copied to and from Parameter provider indexes 0 to 4; they
	 * have no Parameter key of their own.
	 */
	private MustTextField mabProv1, mabProv2, mabProv3, mabProv4, mabProv5;
	private MustButton resetMabProv;

	private MustButton resetSru;
	/**
	 * Bound to the SRU URL parameters when created; resetSru refills them from each parameter's
	 * default value.
	 */
	private MustTextField sruBefore;
	private MustTextField sruAfter;

	private MustTextField sruISSNBefore;

	private MustTextField sruISSNAfter;

	/**
	 * Not bound to a key; its state is stored through setProxyPortToUse, and it enables or
	 * disables the four proxy fields.
	 */
	private MustCheckBox useProxy;

	private MustTextField proxyHost;
	private MustIntField proxyPort;
	private MustTextField proxyUser;
	private MustPasswordField proxyPassword;
	private MustTextField mailServer;
	private MustTextField mailUserName;
	private MustPasswordField mailPassword;
	private MustTextField mailSender;
	/**
	 * Keys "no", "user" and "public"; only "public" makes logDir editable.
	 */
	private ParamRadioButtonPanel logging;
	private ParamDirectorySpecification logDir;

	/**
	 * A change to this field or to opacSynchId on save clears the whole change log.
	 */
	private MustTextField opacSynchAddr;

	private MustTextField opacSynchId;

	/**
	 * The order of create calls sets the layout, so each group of controls follows the newPanel
	 * call that titles it.
	 */
	public FrParam(Frame parentFrame) {
		super(parentFrame, Parameter.getInstance());
		setTitle(R.getString("Administrator-Parameter"));
		setHelpContext("Admin", "applparm");

		newPanel(R.getString("Proxy"));
		useProxy = createCheckBox(R.getString("Proxy"),
				R.getString("Proxyserver_verwenden"));
		proxyHost = createTextField(R.getString("Adresse"), 40);
		proxyHost.setToolTipText(R.getString("Name_des_Proxyservers"));
		proxyPort = createIntField(R.getString("Anschluss"));
		proxyPort
				.setToolTipText(R
						.getString("zu_verwendender_Port_des_Proxyservers_/_-1___default"));
		proxyUser = createTextField(R.getString("Benutzer-Name"), 40);
		proxyUser
				.setToolTipText(R
						.getString("Proxy-Benutzername_(falls_erforderlich)"));
		proxyPassword = createPasswordField(R.getString("Proxy-Password"), 40);
		// Runs on every toggle, so the four proxy fields are editable only while the box is
		// ticked.
		useProxy.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				controlProxyEnabling();
			}
		});

		newPanel(R.getString("MAB_Prov."));
		zackOrSru = createRadioButtons(
				R.getString("Zugriffsart"),
				new String[] { "ZACK", "SRU", "SRUZACK" },
				new String[] { R.getString("ZACK"), R.getString("SRU"),
						R.getString("erst_SRU,_danach_Zack") },
				Parameter.FREMDDATEN_BEZUG);

		currentAttributeList.appendTopic(R.getString("ZACK"));
		mabProv1 = createTextField(R.getString("Reihenfolge"), 5);
		mabProv2 = createTextField(6);
		mabProv3 = createTextField(6);
		mabProv4 = createTextField(6);
		mabProv5 = createTextField(6);
		resetMabProv = new MustButton(R.getString("Reset"));
		resetMabProv.setToolTipText(R
				.getString("Stellt_Standardeinstellungen_wieder_her"));
		append(resetMabProv);
		// Restores the five defaults by position, so Parameter.defaultMabProvider must hold at
		// least five entries.
		resetMabProv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mabProv1.setText(Parameter.defaultMabProvider[0]);
				mabProv2.setText(Parameter.defaultMabProvider[1]);
				mabProv3.setText(Parameter.defaultMabProvider[2]);
				mabProv4.setText(Parameter.defaultMabProvider[3]);
				mabProv5.setText(Parameter.defaultMabProvider[4]);
			}
		});

		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(R.getString("SRU"));
		sruBefore = createTextField(R.getString("URL_vor_ISBN"),
				Parameter.SRU_URL_BEFORE_ISBN, 60);
		// Created 60 columns wide, then widened to 80 so long URLs stay visible; sruISSNBefore
		// gets the same treatment.
		sruBefore.setColumns(80);
		sruAfter = createTextField(R.getString("URL_nach_ISBN"),
				Parameter.SRU_URL_AFTER_ISBN, 5);

		sruISSNBefore = createTextField(R.getString("URL_vor_ISSN"),
				Parameter.SRU_URL_BEFORE_ISSN, 60);
		sruISSNBefore.setColumns(80);
		sruISSNAfter = createTextField(R.getString("URL_nach_ISSN"),
				Parameter.SRU_URL_AFTER_ISSN, 5);
		resetSru = new MustButton(R.getString("Reset"));
		resetSru.setToolTipText(R
				.getString("Stellt_Standardeinstellungen_wieder_her"));
		append(resetSru);
		resetSru.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sruBefore.setText(Parameter.SRU_URL_BEFORE_ISBN
						.getDefaultValue());
				sruAfter.setText(Parameter.SRU_URL_AFTER_ISBN.getDefaultValue());
				sruISSNBefore.setText(Parameter.SRU_URL_BEFORE_ISSN
						.getDefaultValue());
				sruISSNAfter.setText(Parameter.SRU_URL_AFTER_ISSN
						.getDefaultValue());
			}
		});

		// Registered only after both groups exist, because controlMABProv touches every field in
		// both of them.
		zackOrSru.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlMABProv();
			}
		});

		// The empty key means all signatures are imported; "A", "S" and "D" limit the import to
		// one scheme, and "N" imports none.
		createRadioButtons(R.getString("Signatur-Import"), new String[] { "",
				"A", "S", "D", "N" }, new String[] { R.getString("alle"),
				R.getString("nur_ASB"), R.getString("nur_SfB"),
				R.getString("nur_Dewey"), R.getString("keine") },
				Parameter.IMPORT_SIGN);

		newPanel(R.getString("Email"));
		mailServer = createTextField(R.getString("SMTP-Server-Name"), 40);
		// The port is bound straight to MAIL_PORT, so it needs no field and no hand copying.
		createIntField("Port", Parameter.MAIL_PORT);
		mailUserName = createTextField(R.getString("Email-Benutzername"), 40);
		mailPassword = createPasswordField(R.getString("Email-Passwort"), 40);
		mailSender = createTextField(R.getString("Email-Sender-Adresse"), 40);

		createIntField(R.getString("Max_Laenge"),
				Parameter.MAX_EMAIL_BODY_LENGTH);
		this.setToolTipText(R.getString("Max_Laenge_TTT"));

		newPanel(R.getString("Sicherheit"));
		currentAttributeList
				.appendTopic(R.getString("Achtung_Administrator_Hinweis"));
		defaultUserGroup = createChoice(
				R.getString("Unterlassungs-Benutzergruppe"),
				ApplConst.USER_GROUPS);
		defaultUserGroup
				.setToolTipText(R
						.getString("Tooltip_Gruppe_nicht_explizit_erfasster_Benutzer"));
		defaultUserGroup.setEnabled(false);
		createIntField(getTranslation("TEXT_DB_BACKUP"),
				Parameter.BACKUP_REMINDER_DAYS);
		currentAttributeList
				.append(R.getString("Tage_nach_letzer_Datensicherung_erneut_zur_Sicherung_auffordern"));
		// The RFID controls are built only when gotRFID is true. All of them are bound to keys, so
		// load and save need no RFID code.
		if (GlobalInWui.getInstance().gotRFID()) {
			newPanel("RFID");
			createRadioButtons(R.getString("Transponder_schreiben"),
					new String[] { "P", "O" }, new String[] {
							R.getString("mit_Perpustakaan"),
							R.getString("extern") }, Parameter.RFID_WRITE);
			createRadioButtons(R.getString("Transponder_lesen"), new String[] {
					"L", "A" }, new String[] {
					R.getString("wenn_Ausleihe_/_Ruecknahme_geoeffnet"),
					R.getString("immer") }, Parameter.RFID_READ);
			createCheckBox(R.getString("Diebstahlschutz"), Parameter.RFID_CHECK_IN_OUT
					,R.getString("Bei_Ausleihe_Transponder_freigeben_und_bei_Ruecknahme_sperren"));
		}

		newPanel(R.getString("Sonstiges"));
		createCheckBox(R.getString("Problem-Logging"),
				Parameter.LOGGING_PROBLEMS_INIT,
				R.getString("Datei_application.log_bei_jedem_Start_neu_beginnen"));
		logging = createRadioButtons(R.getString("Aenderungs-Logging"),
				new String[] { "no", "user", "public" }, 
				new String[] { R.getString("inaktiv"), R.getString("in_Benutzerordner"), R.getString("in_gemeinsamen_Ordner") }, 
				Parameter.LOGGING);
		// the shared folder option is not offered on Linux
		logging.setEnabled(2, System.getProperty("os.name").toLowerCase().indexOf("linux") == -1);
		logDir = createDirectorySpecification(R.getString("Logging-Ordner"),
				Parameter.LOGGING_DIR);
		// Keeps logDir editable only while "public" is selected.
		logging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controlLogging();
			}
		});
		createIntField(R.getString("Offene_Fenster_schliessen"),
				Parameter.SECONDS_OF_INACTIVTY_FOR_CLOSING);
		append(R.getString("Sekunden_nach_letzter_Benutzer-Aktivitaet"));
		opacSynchAddr = createTextField(R.getString("OPAC-Synchronisation"),
				Parameter.OPAC_SYNCH, 50);
		setToolTipText(R.getString("OPAC-Synch-Tooltip"));
		append(R.getString("Synch-ID") + ":");
		opacSynchId = createTextField(Parameter.OPAC_SYNCH_ID, 10);
		setToolTipText(R.getString("Synch-ID-Tooltip"));

		// controlLogging runs after the layout is finished, because it reads the logging radio
		// panel and sets logDir's initial enabled state.
		creationEnding();
		controlLogging();
	}

	/**
	 * Adds an editor for the user-defined form layout, stored under USER_DEFINED_LABEL_1, to the
	 * current panel and registers it in paramComp with the other parameter components.
	 */
	protected void createFormDefinitionUI() {
		FormDefinitionUI udUI = new FormDefinitionUI(WuicGlobal.getInstance(),
				parameterStore, Parameter.USER_DEFINED_LABEL_1);
		udUI.addTo(currentAttributeList);
		paramComp.add(udUI);
	}

	/**
	 * Saves the values and closes through WinContr. Nothing is validated here, so each field is
	 * stored as typed.
	 */
	protected void act() {
		saveValues();
		WinContr.getInstance().close(this);
	}

	/**
	 * Transfers values from the parameter store to the UI.
	 */
	protected void loadValues() {
		// The superclass fills the key-bound controls first. The unbound fields are then read from
		// the Parameter getters, and the enable rules are re-run so they match the loaded values.
		super.loadValues();
		defaultUserGroup.setSelectedItemKey(Parameter.getInstance()
				.getDefaultUserGroup());
		mabProv1.setText(Parameter.getInstance().getMABProvider(0));
		mabProv2.setText(Parameter.getInstance().getMABProvider(1));
		mabProv3.setText(Parameter.getInstance().getMABProvider(2));
		mabProv4.setText(Parameter.getInstance().getMABProvider(3));
		mabProv5.setText(Parameter.getInstance().getMABProvider(4));
		// Reapplies the enable rules, since setting text does not fire the radio panel's listener.
		controlMABProv();
		useProxy.setSelected(Parameter.getInstance().isProxyPortToUse());
		proxyHost.setText(Parameter.getInstance().getProxyHost());
		proxyPort.setIntValue(Parameter.getInstance().getProxyPort());
		proxyUser.setText(Parameter.getInstance().getProxyUser());
		proxyPassword.setText(Parameter.getInstance().getProxyPassword());
		// The check box was set in code just above, so this call brings the proxy fields in line
		// with it whatever the listener did.
		controlProxyEnabling();
		mailServer.setText(Parameter.getInstance().getMailServer());
		mailUserName.setText(Parameter.getInstance().getMailUser());
		mailPassword.setText(Parameter.getInstance().getMailPassw());
		mailSender.setText(Parameter.getInstance().getMailSender());
	}

	protected void saveValues() {
		// The superclass writes the key-bound controls; the lines that follow write the fields
		// kept in this class.
		super.saveValues();
		Parameter.getInstance().setDefaultUserGroup(
				defaultUserGroup.getSelectedItemKey());
		Parameter.getInstance().setMABProvider(0, mabProv1.getText());
		Parameter.getInstance().setMABProvider(1, mabProv2.getText());
		Parameter.getInstance().setMABProvider(2, mabProv3.getText());
		Parameter.getInstance().setMABProvider(3, mabProv4.getText());
		Parameter.getInstance().setMABProvider(4, mabProv5.getText());
		Parameter.getInstance().setProxyPortToUse(useProxy.isSelected());
		Parameter.getInstance().setProxyHost(proxyHost.getText());
		Parameter.getInstance().setProxyPort(proxyPort.getIntValue());
		Parameter.getInstance().setProxyUser(proxyUser.getText());
		Parameter.getInstance()
				.setProxyPassword(proxyPassword.getPasswordText());
		Parameter.getInstance().setMailServer(mailServer.getText());
		Parameter.getInstance().setMailUser(mailUserName.getText());
		Parameter.getInstance().setMailPassw(mailPassword.getPasswordText());
		Parameter.getInstance().setMailSender(mailSender.getText());
		// Changing either OPAC synchronisation value makes the existing change-log entries
		// obsolete, so all of them are deleted.
		if (opacSynchAddr.isModified() || opacSynchId.isModified())
			new DoChangeLog(Global.getInstance()).deleteAll();
		// Applies the list-size limit and the suggestion switch to the running classes at once
		// instead of waiting for a restart.
		AbstractDataListFrame.setMaxListEntries(Parameter.getInstance()
				.getValueAsInt(Parameter.MAX_ENTRIES));
		ChoiceManager.setActive(Parameter.getInstance().getValueAsBoolean(
				Parameter.PRESENT_SUGGESTION));
		String uDFormDef = Parameter.getInstance().getValue(
				Parameter.USER_DEFINED_LABEL_1);
		// Publishes the user-defined form under "901" only when the value is longer than 8
		// characters, the map exists, and the value does not end in the all-zero layout suffix.
		// For example, "x|0.0|0.0|0.0|0.0|0|0|0.0|0.0" is skipped.
		if (!uDFormDef.endsWith("|0.0|0.0|0.0|0.0|0|0|0.0|0.0")
				&& uDFormDef.length() > 8
				&& Forms.userDefinedFormDefintion != null)
			Forms.userDefinedFormDefintion.put("901", uDFormDef);
	}

	/**
	 * Host, port, user and password all follow the check box; their values are kept and saved even
	 * while disabled.
	 */
	private void controlProxyEnabling() {
		proxyHost.setEnabled(useProxy.isSelected());
		proxyPort.setEnabled(useProxy.isSelected());
		proxyUser.setEnabled(useProxy.isSelected());
		proxyPassword.setEnabled(useProxy.isSelected());
	}

	/**
	 * "ZACK" enables the ZACK group, "SRU" the SRU group and "SRUZACK" both. No selection disables both.
	 */
	private void controlMABProv() {
		// Worked case: "SRUZACK" makes both flags true, while "ZACK" gives readFromZack true and
		// readFromSRU false.
		boolean readFromZack = "ZACK".equals(zackOrSru.getSelectedKey())
				|| "SRUZACK".equals(zackOrSru.getSelectedKey());
		boolean readFromSRU = "SRU".equals(zackOrSru.getSelectedKey())
				|| "SRUZACK".equals(zackOrSru.getSelectedKey());
		mabProv1.setEnabled(readFromZack);
		mabProv2.setEnabled(readFromZack);
		mabProv3.setEnabled(readFromZack);
		mabProv4.setEnabled(readFromZack);
		mabProv5.setEnabled(readFromZack);
		resetMabProv.setEnabled(readFromZack);
		sruBefore.setEnabled(readFromSRU);
		sruAfter.setEnabled(readFromSRU);
		
		sruISSNBefore.setEnabled(readFromSRU);
		sruISSNAfter.setEnabled(readFromSRU);
		resetSru.setEnabled(readFromSRU);
	}

	private void controlLogging() {
		// Called from the constructor and from the radio listener. Selecting "user" or "no"
		// disables the directory field but keeps its value.
		logDir.setEnabled(logging.getSelectedKey().equals("public"));
	}

}
