package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.util.Browser;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.ContentChangeListener;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.RecordSelectTable;
import de.lorvatra.wuic.RecordSelectTableModel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.sql.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import lib.common.Global;
import lib.common.LoanReport;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoFrmdSpra;
import lib.data.DoKurse;
import lib.data.DoLeserKurse;
import lib.data.DoReligion;

/**
 * De Tabelle mit den ausleihberechtigten Lesern befüllen und bei der Eingabe der jeweiligen Medien-Barcodes sofort automatisch
 * selektieren. Vor der Buchung des Ausleihvorganges sind noch Rückgabedatum und Ausleihprotokolldruck einzustellen.
 */
public class GruppenausleiheInlay extends GroupActionInlay {
	// der Renderer der Tabelle, der evtl. Checkboxen malen muss
	// Zustände: 0 zugeordnet, 1 ok, 2 fremd, 4 gesperrt, 5 frei
	private class Renderer extends DefaultTableCellRenderer {
		private JLabel okLabel = new JLabel(R.getString("Ok"));
		private JLabel fremdLabel = new JLabel(R.getString("fremd"));
		private JLabel bannedLabel = new JLabel(R.getString("gesperrt"));

		public Renderer() {
			fremdLabel.setForeground(Color.RED);
			bannedLabel.setForeground(Color.RED);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component targetComponent = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
			if (table.convertColumnIndexToModel(column) == 0) {
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(((Boolean) value).booleanValue());
				// state is indexed by model row, so a sorted view still shows each reader's own
				// state. States 1, 2 and 4 are drawn as text labels, so those rows show no
				// checkbox. States 0 and 5 show a fresh checkbox tinted green or gray.
				switch (state.get(table.convertRowIndexToModel(row)).intValue()) {
				case STATE_OK:
					checkBox.setBackground(Color.GREEN);
					break;
				case STATE_LEND_GROUP:
					checkBox.setBackground(Color.WHITE);
					return okLabel;
				case STATE_LEND_FOREIGN:
					return fremdLabel;
				case STATE_LEND_BANNED:
					return bannedLabel;
				case STATE_EXHAUSTED:
					checkBox.setBackground(Color.GRAY);
					break;
				}
				return checkBox;
			}
			return targetComponent;
		}
	}

	// der Editor der Tabelle, der evtl. Checkboxen editieren muss
	private class Editor extends DefaultCellEditor {
		public Editor(JCheckBox checkBox) {
			super(checkBox);
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			// Always true, so editability is decided only by TableModel.isCellEditable, which
			// JTable consults before the editor.
			return true;
		}
	}

	// Auswahl der Religion
	private HalfDataComboBox religion;

	// die Erste weitere Fremdsprache
	private HalfDataComboBox fremdSpr1;

	// die Zweite weitere Fremdsprache
	private HalfDataComboBox fremdSpr2;

	// die Dritte weitere Fremdsprache
	private HalfDataComboBox fremdSpr3;

	// die Vierte weitere Fremdsprache
	private HalfDataComboBox fremdSpr4;

	// Knopf um die Liste oder Medienetikett zur Ausleihe zu verwenden
	private MustButton buttonAssign = new MustButton(R.getString("Zuordnen"));

	// Knopf um die automatische zuordnung zur Ausleihe zu verwenden
	private MustButton buttonLoadMedien = new MustButton(R.getString("Mehrfach_zuordnen"));

	// das Titelfeld für den Titelinhalt der Medien
	private JLabel titel = new JLabel();

	// Tabellenmodel mit allen Leserdaten
	private TableModel tableModel = new TableModel(new String[] { R.getString("Ausl"), R.getString("Leser"), R.getString("Medien-Etikett") });

	// das Daten für den Rückgabetermin
	private MustDateField lendDate = new MustDateField();

	// sollen nach der Buchung die Protokolle gedruckt werden
	private MustCheckBox checkBoxMitDruck = new MustCheckBox(R.getString("Ausleihprotokoll_drucken"));

	// Bestätigungs- und Bearbeitungsknopf
	private MustButton buttonBook = new MustButton(R.getString("Buchen"));

	// Entleiher der gewählten Medien
	private Vector<Identifier> leserBereitsAusgeliehen;
	// bereits ausgeliehene Medien des Titels
	private Vector<Identifier> medienBereitsAusgeliehen;
	// Vektor zur Speicherung vakanter Medien, die nicht mehr zugeordnet werden
	private Vector<Identifier> medienUebrig;
	// Vektor zur Speicherung der Leser, die bereits in der Liste stehen
	private Vector<Identifier> leserInListe;

	// die Katalognummer des aktuell zugeordneten Titels, -1 wenn noch keiner
	private int currentKataNi;

	/**
	 * Instanziiert ein GruppenausleiheInlay.
	 */
	public GruppenausleiheInlay(PublishableContainer.Owner inInlayOwner) {
		super(inInlayOwner);

		setHelpContext("Grouploan");

		// do member setting
		table = new RecordSelectTable(tableModel);
		Renderer renderer = new Renderer();

		// größe
		if (inInlayOwner instanceof MenuFrame) {
			table.setPreferredScrollableViewportSize(new Dimension(300, 100));
		}

		// --------------------------------------------------
		// Toolbar
		// --------------------------------------------------
		// AuslGru
		auslGru = new HalfDataComboBox(new DoAuslGru(), "AuslGruBz", "AuslGruBz", R.getString("<alle>"), 0);
		auslGru.setToolTipText(R.getString("Einschraenkung_auf_Ausleihgruppe"));

		// Kurs
		kurs = new HalfDataComboBox(new DoKurse(), "KursBez", "KursBez", R.getString("<alle>"), 0);

		// Jahrgang
		jahrgang = new MustTextField(2);

		// --------------------------------------------------
		// Buttons
		// --------------------------------------------------
		panelButtons.add(buttonBook);
		buttonBook.setEnabled(false);
		panelButtons.add(buttonCancel);

		panelBottom.setLayout(new BorderLayout());
		AttributeList lendAttributeList = new AttributeList();
		lendAttributeList.append(R.getString("Rueckgabe"), lendDate);
		lendAttributeList.append(checkBoxMitDruck);
		panelBottom.add(lendAttributeList, BorderLayout.NORTH);
		panelBottom.add(panelButtons, BorderLayout.CENTER);

		// --------------------------------------------------
		// Composing
		// --------------------------------------------------
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(panelTop), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		panelTop.append(R.getString("Ausleihgruppe"), auslGru);
		panelTop.append(" / " + R.getString("Jahrgang") + ":");
		panelTop.append(jahrgang);

		panelTop.append(" / " + R.getString("Kurs") + ":");
		panelTop.append(kurs);

		// vector zur Speicherung aller Auswahllisten
		Vector<ItemSelectable> choices = new Vector<ItemSelectable>();
		choices.add(auslGru);

		// Religion
		religion = new HalfDataComboBox(new DoReligion(), "ReligionBz", "position, ReligionBz", R.getString("<alle>"), -1);
		panelTop.append(R.getString("Religion"), religion);
		choices.add(religion);

		// Fremdsprachen
		panelTop.append(" / " + R.getString("Fremdspr."));
		fremdSpr1 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1);
		panelTop.append(fremdSpr1);
		choices.add(fremdSpr1);
		// Each language box offers only the languages valid for its slot (GueltSpra1 to
		// GueltSpra4).
		fremdSpr1.setFilterCondition("GueltSpra1 = " + doLeser.getSqlCompareString(true));

		fremdSpr2 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1);
		panelTop.append(fremdSpr2);
		choices.add(fremdSpr2);
		fremdSpr2.setFilterCondition("GueltSpra2 = " + doLeser.getSqlCompareString(true));

		fremdSpr3 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1);
		panelTop.append(fremdSpr3);
		choices.add(fremdSpr3);
		fremdSpr3.setFilterCondition("GueltSpra3 = " + doLeser.getSqlCompareString(true));

		fremdSpr4 = new HalfDataComboBox(new DoFrmdSpra(), "FrmdSpraBz", "FrmdSpraBz", R.getString("<alle>"), -1);
		panelTop.append(fremdSpr4);
		choices.add(fremdSpr4);
		fremdSpr4.setFilterCondition("GueltSpra4 = " + doLeser.getSqlCompareString(true));

		panelTop.append(R.getString("Medien-Barcode"), medienId);
		panelTop.append(buttonAssign);
		panelTop.append(buttonLoadMedien);
		panelTop.append(R.getString("Titel"), titel);

		// --------------------------------------------------
		// Tabelle
		// --------------------------------------------------

		// Tabelle darstellen
		if (!restoreColumLayout()) {
			table.getColumnModel().getColumn(0).setPreferredWidth(10);
			table.getColumnModel().getColumn(1).setPreferredWidth(180);
			table.getColumnModel().getColumn(2).setPreferredWidth(100);
		}

		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(0).setCellEditor(new Editor(new JCheckBox()));
		tableModel.setRowSorter(table);

		// --------------------------------------------------
		// Listener
		// --------------------------------------------------
		for (ItemSelectable selectable : choices) {
			selectable.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent inEvent) {
					// Only the SELECTED event reloads. A change of choice also fires DESELECTED,
					// which would otherwise cause a second reload.
					if (inEvent.getStateChange() == ItemEvent.SELECTED) {
						generalActionBeginnung();
						load();
						controlBookButtonEnabling();
						generalActionEnding();
					}
				}
			});
		}
		jahrgang.addContentChangeListener(new ContentChangeListener() {
			// i muss keine Befehlszustaende ueberwachen, nur gesetzt oder nicht
			// gesetzt
			public void contentChanged(int inContentChange) {
				generalActionBeginnung();
				if (jahrgang.getText().trim().length() > 0) {
					// Doubling single quotes keeps the year inside the SQL string literal.
					// Changing the year only refills the course list; readers are reloaded when a
					// course is chosen.
					kurs.fill("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
				} else {
					kurs.fill(null);
				}
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});

		kurs.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent inEvent) {
				if (inEvent.getStateChange() == ItemEvent.SELECTED) {

					generalActionBeginnung();
					load();
					controlBookButtonEnabling();
					generalActionEnding();
				}
			}
		});

		medienId.addFocusListener(new FocusListener() {
			// While the barcode field has focus, Enter assigns the scanned medium. Elsewhere,
			// Enter books.
			public void focusGained(FocusEvent inEvent) {
				getRootPane().setDefaultButton(buttonAssign);
			}

			public void focusLost(FocusEvent inEvent) {
				getRootPane().setDefaultButton(buttonBook);
			}
		});

		buttonAssign.setEnabled(false);
		buttonLoadMedien.setEnabled(false);

		medienId.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				// Both assignment buttons are enabled only while a barcode is entered.
				buttonAssign.setEnabled(medienId.getText().length() > 0);
				buttonLoadMedien.setEnabled(medienId.getText().length() > 0);
			}
		});

		buttonAssign.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent inEvent) {
				generalActionBeginnung();
				assign();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});

		buttonLoadMedien.setToolTipText(R.getString("autom._Zuordnung_ToolTip"));
		buttonLoadMedien.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent inEvent) {
				generalActionBeginnung();
				multipleAssignment();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});

		lendDate.addContentChangeListener(new ContentChangeListener() {
			// i muss keine Befehlszustaende ueberwachen, nur gesetzt oder nicht
			// gesetzt
			public void contentChanged(int inContentChange) {
				controlBookButtonEnabling();
			}
		});

		// Default Rückgabedatum aus der Globalen Einstellung
		lendDate.setDate(Global.getInstance().specialLendDate);

		// Standardmäßig ist das ausdrucken eines Protokolls eingeschaltet.
		checkBoxMitDruck.setSelected(true);

		buttonBook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent inEvent) {
				generalActionBeginnung();
				book();
				controlBookButtonEnabling();
				generalActionEnding();
			}
		});
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent inEvent) {
				generalActionBeginnung();
				generalActionEnding();
			}
		});

		table.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				controlVacancy();
				controlBookButtonEnabling();
			}

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});
	}

	/**
	 * Liefert den hier angezeigten Titel des Inlays.
	 */
	public String getTitle() {
		return R.getString("Gruppenausleihe");
	}

	/**
	 * Stellt die Auswanlliste zurück auf nicht besetzt. Das bedeutet, dass keine Auswahl gilt.
	 */
	public void clear() {
		auslGru.setNoSpecialChoice();
		kurs.setNoSpecialChoice();

		medienId.setText("");
		titel.setText("");

		tableModel.removeAll();
	}

	/**
	 * Bringt die Tabelle auf den Ansichtszustand den sie haben müsste, wenn die Auswahlliste verändert wird. Es erfolgt eine
	 * Einschränkung auf die anzuzeigenden Leser.
	 */
	public void load() {

		// parameter
		currentKataNi = -1;
		// tabelle leeren
		medienId.setText("");
		titel.setText("");

		leserBereitsAusgeliehen = new Vector<Identifier>();
		medienBereitsAusgeliehen = new Vector<Identifier>();
		medienUebrig = new Vector<Identifier>();
		// state and leserInListe are appended in step with the table rows, so index i in each
		// refers to the same model row.
		state = new Vector<Integer>();
		leserInListe = new Vector<Identifier>();
		tableModel.removeAll();

		WhereCondition whereLeser = new WhereCondition(doLeser);
		extendWhereCondition(whereLeser);

		// Nothing is selected while no filter is set. Without any restriction, the table stays
		// empty instead of listing every reader.
		if (whereLeser.toString().length() > 0) {
			doLeser.select("*", whereLeser, "Nachname, Vorname");

			while (doLeser.nextRow()) {
				// A non-zero SperrungNi marks a locked reader (4). Everyone else starts free (5).
				if (doLeser.getInt("SperrungNi") != 0) {
					state.add(new Integer(STATE_LEND_BANNED));
					tableModel.addIndexedRow(new Object[] { new Boolean(false),
							doLeser.getTitledFullName(), "" }, doLeser.getIdentifier());
				} else {
					state.add(new Integer(STATE_EXHAUSTED));
					tableModel.addIndexedRow(new Object[] { new Boolean(false),
							doLeser.getTitledFullName(), "" }, doLeser.getIdentifier());
				}
				leserInListe.add(doLeser.getIdentifier());
			}
			doLeser.closeQuery();
			setMessageToKeep(tableModel.getRowCount() + " " + R.getString("Leser_selektiert"));
		}

	}

	/**
	 * Assigns one scanned barcode to the next free reader. The barcode is rejected, with the
	 * bad-number sound and the field text kept selected, if it is unknown, belongs to a different
	 * title than the first assigned copy, is currently lent, or is already in the table.
	 */
	private void assign() {

		// Medienidentifikation lesen
		if (!doMedien.loadByBarcode(medienId.getText())) {
			setMessageToKeep(R.getString("Medium_nicht_gefunden"));
			medienId.selectAll();
			Global.getInstance().playBadNbr();
			return;
		}
		if (currentKataNi != -1) {
			if (doMedien.getInt("KatalogNi") != currentKataNi) {
				setMessageToKeep(R.getString("Medium_gehoert_nicht_zum_selben_Titel"));
				medienId.selectAll();
				Global.getInstance().playBadNbr();
				return;
			}
		}

		// ist es ausgeliehen?
		if (doAusl.load(doMedien.getIdentifyValueInt())) {
			setMessageToKeep(R.getString("Medium_bereits_ausgeliehen"));
			medienId.selectAll();
			Global.getInstance().playBadNbr();
			return;
		}

		// wurde es schon der Liste hinzugefügt?
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (medienId.getText().equals(tableModel.getValueAt(i, 2))) {
				setMessageToKeep(R.getString("Medium_bereits_zugeordnet"));
				medienId.selectAll();
				Global.getInstance().playBadNbr();
				return;
			}
		}
		// wenn das Rückgabedatum nicht eingestellt, dann wird das Defaultrückgabedatum übernommen.
		// Damit ist das jeweilige Rückgabedatum über die Aulsleihgruppe ermittelbar.
		if (lendDate.getSqlDate() == null) {
			lendDate.setDate(doAusl.getTargetDateForGroup(doMedien.getIdentifyValueInt(), auslGru.getSelectedIdentifier()
					.getIntIdentifier(), false));
		}

		// The first accepted copy fixes the title for this list. Readers in the list who already
		// hold a copy of it are marked ok (1) and shown with their copy's label.
		if (currentKataNi == -1) {
			currentKataNi = doMedien.getInt("KatalogNi");

			doKata.load(currentKataNi);
			titel.setText(doKata.getText("RAKkurz"));
			// bereits ausgeliehene Exemplare des Titels bei ihren Lesern eintragen
			doMedien.select("*", "KatalogNi = " + currentKataNi, "MedienEtik");
			while (doMedien.nextRow()) {

				if (doAusl.load(doMedien.getIdentifyValueInt())) {
					doLeser.load(doAusl.getInt("LeserNi"));

					for (int i = 0; i < leserInListe.size(); i++) {
						if (leserInListe.get(i).equals(doLeser.getIdentifier())) {
							state.set(i, new Integer(STATE_LEND_GROUP));
							tableModel.setValueAt(doMedien.getText("MedienEtik"), i, 2);
							break;
						}
					}
				}
			}
			doMedien.closeQuery();
		}

		// die Zeilen durchgehen und die erste freie finden
		int top = table.getSelectedRow();
		if (top < 0)
			top = 0;

		for (int i = top; i < tableModel.getRowCount(); i++) {
			// falls mehr als eine row sei schon ausgewählt, gibt es ein
			// problem mit der dunkelen farbe.
			if (table.getSelectedRowCount() > 1) {
				table.getSelectionModel().removeSelectionInterval(i, top);
			}
			if (state.get(table.convertRowIndexToModel(i)).intValue() == STATE_EXHAUSTED) {
				tableModel.setValueAt(new Boolean(true), table.convertRowIndexToModel(i), 0);
				tableModel.setValueAt(medienId.getText(), table.convertRowIndexToModel(i), 2);
				state.set(table.convertRowIndexToModel(i), new Integer(STATE_OK));
				// a scanned spare copy is no longer spare
				medienUebrig.remove(doMedien.getIdentifier());
				table.ensureIndexIsVisible(i);
				Global.getInstance().playGoodNbr();
				// Eingabefeld wieder freigeben
				medienId.setText("");
				return;
			}
			// falls da eine andere zeile veraendet wurde
			int test = table.getSelectedRow();
			if (test > i)
				i = test - 1;
		}
		// No free row was found at or after the start row; the barcode stays selected for another
		// try.
		Global.getInstance().playBadNbr();
		medienId.selectAll();

	}

	/**
	 * Ordnet die Exemplare des Titels zum eingegebenen Medien-Barcode automatisch den selektierten Lesern zu.
	 */
	public void multipleAssignment() {

		// parameter
		titel.setText("");

		// Medienidentifikation lesen
		if (!doMedien.loadByBarcode(medienId.getText())) {
			setMessageToKeep(R.getString("Medium_nicht_gefunden"));
			medienId.selectAll();
			Global.getInstance().playBadNbr();
			return;
		}

		leserBereitsAusgeliehen = new Vector<Identifier>();
		medienBereitsAusgeliehen = new Vector<Identifier>();
		medienUebrig = new Vector<Identifier>();
		state = new Vector<Integer>();
		tableModel.removeAll();

		// The copies fix the title for this list, as the first copy does in assign().
		int kataNi = currentKataNi = doMedien.getInt("KatalogNi");
		doKata.load(kataNi);
		titel.setText(doKata.getText("RAKkurz"));

		// wenn das Rückgabedatum nicht eingestellt, dann wird das Defaultrückgabedatum übernommen.
		// Damit ist das jeweilige Rückgabedatum über die Aulsleihgruppe ermittelbar.
		if (lendDate.getSqlDate() == null) {
			lendDate.setDate(doAusl.getTargetDateForGroup(doMedien.getIdentifyValueInt(), auslGru.getSelectedIdentifier()
					.getIntIdentifier(), false));
		}

		// alle Ausleihen, die diesen Titel betreffen, abgehen
		doMedien.select("*", "KatalogNi = " + kataNi, "MedienEtik");
		// First pass: every current holder of a copy of this title is listed first, whether or not
		// they match the filters. A holder is ok (1) only if they belong to the chosen course, or
		// to the chosen loan group when no course is set. Otherwise the holder is foreign (2).
		while (doMedien.nextRow()) {

			if (doAusl.load(doMedien.getIdentifyValueInt())) {
				doLeser.load(doAusl.getInt("LeserNi"));
				leserBereitsAusgeliehen.add(doLeser.getIdentifier());
				medienBereitsAusgeliehen.add(doMedien.getIdentifier());

				tableModel.addIndexedRow(new Object[] { new Boolean(false), doLeser.getTitledFullName(),
						doMedien.getText("MedienEtik") }, doLeser.getIdentifier());
				if (kurs.isSpecialChoice()) {
					if (doLeserKurse == null)
						doLeserKurse = new DoLeserKurse();
					// The course identifier is compound (KursKb, Jahrgang). A holder matches only if
					// their Jahrgang equals its second part and a LeserKurse record links them to its first part.
					if (doLeser.getText("Jahrgang").equals(
							kurs.getSelectedIdentifier().getStringIdentifier(1))
							&& doLeserKurse.load(new Identifier(new Object[] {
									new Integer(doLeser.getIdentifyValueInt()),
									kurs.getSelectedIdentifier().getStringIdentifier(0) }))) {
						state.add(new Integer(STATE_LEND_GROUP));
					} else {
						state.add(new Integer(STATE_LEND_FOREIGN));
					}
				} else {
					if (doLeser.getInt("AuslGruNi") == auslGru.getSelectedIdentifier().getIntIdentifier()) {
						state.add(new Integer(STATE_LEND_GROUP));
					} else {
						state.add(new Integer(STATE_LEND_FOREIGN));
					}
				}
			}

		}
		doMedien.closeQuery();

		WhereCondition whereLeser = new WhereCondition(doLeser);
		extendWhereCondition(whereLeser);

		doLeser.select("*", whereLeser, "Nachname, Vorname");
		doMedien.select("*", "KatalogNi = " + kataNi, "MedienEtik");

		// Second pass over the filtered readers, with a separate media cursor in MedienEtik order.
		// Locked readers get state 4. Readers already holding a copy are skipped because the first
		// pass gave them a row. Every other reader gets the next copy that is not lent (state 0,
		// checked) until copies run out; after that, readers get state 5.
		while (doLeser.nextRow()) {
			// Leser selektieren
			if (doLeser.getInt("SperrungNi") != 0 && !contains(leserBereitsAusgeliehen, doLeser.getIdentifier())) {
				// Leser ist gesperrt
				state.add(new Integer(STATE_LEND_BANNED));
				tableModel.addIndexedRow(new Object[] { new Boolean(false),
						doLeser.getTitledFullName(), "" }, doLeser.getIdentifier());
			} else {
				// diesen Leser untersuchen

				// wenn schon zugeordnet, übergehen
				if (contains(leserBereitsAusgeliehen, doLeser.getIdentifier()))
					continue;

				// das nächste noch nicht ausgeliehene Medium suchen
				boolean abgezeichnet;
				// Advances the media cursor past copies that are already lent. abgezeichnet is
				// false once the cursor is exhausted.
				while ((abgezeichnet = doMedien.nextRow())
						&& contains(medienBereitsAusgeliehen, doMedien.getIdentifier())) {
				}

				if (abgezeichnet) {
					state.add(new Integer(STATE_OK));
					tableModel.addIndexedRow(new Object[] { new Boolean(true),
							doLeser.getTitledFullName(), doMedien.getText("MedienEtik") },
							doLeser.getIdentifier());
				} else {
					state.add(new Integer(STATE_EXHAUSTED));
					tableModel.addIndexedRow(new Object[] { new Boolean(false),
							doLeser.getTitledFullName(), "" }, doLeser.getIdentifier());
				}
			}
		}
		// Medienbarcodes, die noch übrig sind, dem Vektor hinzufügen
		while (doMedien.nextRow()) {
			medienUebrig.add(doMedien.getIdentifier());
		}
		doLeser.closeQuery();
		doMedien.closeQuery();

	}

	/**
	 * Adds one restriction per filter that is actually chosen. Unchosen filters leave the reader
	 * set unrestricted.
	 */
	private void extendWhereCondition(WhereCondition whereCondition) {
		if (auslGru.isSpecialChoice()) {
			whereCondition.append("AuslGruNi = " + auslGru.getSelectedIdentifier());
		}

		if (kurs.isSpecialChoice()) {
			whereCondition.append("LeserNi in (select LeserNi from LeserKurse where KursKb = '"
					+ kurs.getSelectedIdentifier().getItems()[0] + "')");
			// The course key is (KursKb, Jahrgang); its Jahrgang must be the reader's, as for holders.
			whereCondition.append("Jahrgang", kurs.getSelectedIdentifier().getStringIdentifier(1));
		}

		// Jahrgang
		if (jahrgang.getText().trim().length() > 0) {
			whereCondition.append("Jahrgang = '" + jahrgang.getText().replace("'", "''") + "'");
		}

		if (religion.isSpecialChoice()) {
			whereCondition.append("ReligionId", religion.getSelectedIdentifier()
					.getStringIdentifier(0));
		}
		if (fremdSpr1.isSpecialChoice()) {
			whereCondition.append("FrSpra1Id", fremdSpr1.getSelectedIdentifier()
					.getStringIdentifier(0));
		}
		if (fremdSpr2.isSpecialChoice()) {
			whereCondition.append("FrSpra2Id", fremdSpr2.getSelectedIdentifier()
					.getStringIdentifier(0));
		}
		if (fremdSpr3.isSpecialChoice()) {
			whereCondition.append("FrSpra3Id", fremdSpr3.getSelectedIdentifier()
					.getStringIdentifier(0));
		}
		if (fremdSpr4.isSpecialChoice()) {
			whereCondition.append("FrSpra4Id", fremdSpr4.getSelectedIdentifier()
					.getStringIdentifier(0));
		}
	}

	/**
	 * Linear search using equals, so two Identifier objects with equal content count as the same.
	 */
	private boolean contains(Vector<Identifier> v, Identifier ident) {
		for (Identifier element : v) {
			if (element.equals(ident)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Prüft ob eine Selektion desidentiziert wurde. Wenn das der Fall ist und die Leerstelle wurde gefüllt, so wird diese nun
	 * wieder für andere Medienexemplare frei gemacht.
	 */
	private void controlVacancy() {
		// Rebalances media after a checkbox click; state and both columns are read by model index.
		// An unchecked row that holds a medium (state 0) gives the medium back and becomes free
		// (5). A checked row with no medium takes the first spare one and becomes assigned (0).
		// Because the release comes first in each row, a medium freed in an earlier row can be
		// taken by a later checked row in the same pass.
		for (int i = 0; i < table.getModel().getRowCount(); i++) {
			if (state.get(i).intValue() == STATE_OK && ((String) tableModel.getValueAt(i, 2)).length() > 0
					&& !((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
				doMedien.loadByBarcode((String) tableModel.getValueAt(i, 2));
				// Stapelverarbeitug beim Selektieren
				medienUebrig.add(0, doMedien.getIdentifier());
				tableModel.setValueAt("", i, 2);
				state.set(i, new Integer(STATE_EXHAUSTED));
			}
			if (medienUebrig.size() > 0 && ((String) tableModel.getValueAt(i, 2)).length() == 0
					&& ((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
				doMedien.load(medienUebrig.firstElement());
				tableModel.setValueAt(doMedien.getText("MedienEtik"), i, 2);
				// Stapelverarbeitug beim Selektieren
				medienUebrig.remove(0);
				state.set(i, new Integer(STATE_OK));
			}
		}

		table.invalidate();
		table.repaint();

	}

	/**
	 * Es wird ermittelt, ob der Button zum Bestätigen des Ausleihvorgangs aktiviert werden kann.
	 */
	private void controlBookButtonEnabling() {
		int checkedCount = 0;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
				checkedCount++;
			}
		}
		// Booking needs at least one checked row and a valid, non-null return date.
		buttonBook.setEnabled(checkedCount > 0 && lendDate.isContentValid() && lendDate.getSqlDate() != null);
	}

	/**
	 * Books every checked row: the reader comes from the row identifier and the medium from the
	 * label in column 2. If printing is selected, a report row is written for each loan.
	 */
	private void book() {

		boolean doPrintLoanReport = checkBoxMitDruck.isSelected();
		// The file name carries the current time in fileDateFormat, so each booking writes its own
		// report file.
		String filename = Global.getPerpustakaanUserDataDir() + "/Ausleihen/Prot_"
				+ fileDateFormat.format(new Date(System.currentTimeMillis())) + ".html";

		LoanReport loanReport = null;
		try {
			if (doPrintLoanReport) {
				loanReport = new LoanReport(filename);
				loanReport.writeHeader(doKata, (new DateString()).getEditableDateStringShort(),
						new DateString(lendDate.getSqlDate()).getEditableDateStringShort(), auslGru
								.getSelectedItemWithoutNameForNoChoice(), jahrgang.getText(), kurs
								.getSelectedItemWithoutNameForNoChoice());
			}

			int bookCount = 0;
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				if (((Boolean) tableModel.getValueAt(table.convertRowIndexToModel(i), 0)).booleanValue()) {
					bookCount++;
					Identifier ident = tableModel.getIdentifier(table.convertRowIndexToModel(i));
					doLeser.load(ident);
					doMedien.loadByBarcode((String) tableModel.getValueAt(table.convertRowIndexToModel(i),
							2));

					if (doPrintLoanReport)
						loanReport.writeRow(doLeser, doMedien);

					doAusl.book(doMedien.getIdentifyValueInt(), ident.getIntIdentifier(), lendDate.getSqlDate());
				}
			}
			setMessageToKeep(bookCount + " " + R.getString("Ausleihen_verbucht"));

			// Leserdaten neu laden, bspw. um den Entleiher zu entfernen.
			load();

			if (doPrintLoanReport) {
				loanReport.writeEnding();

				// öffnet den Ausleihbeleg im Browser
				Browser.visitURL("file://" + filename);
			}
		} catch (IOException ex) {
			Logger.getInstance().error(this.getClass(), ex);
			setMessageToKeep(ex.getMessage());
		}
	}

	/**
	 * If any row is checked, the user is asked before closing. Choice 1 books and then closes,
	 * choice 2 keeps the inlay open, and any other choice closes without booking.
	 */
	public boolean isClosingAllowed(int inReason) {
		// prüfen, ob etwas ausgewählt wurde
		boolean checkBoxChecked = false;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
				checkBoxChecked = true;
				break;
			}
		}

		if (checkBoxChecked) {
			int retVal = StandardDialog.saveCancelReturnDecision(getFrame());
			switch (retVal) {
			case 1:
				book();
				break;
			case 2:
				return false;
			}
		}
		return true;
	}

	private class TableModel extends RecordSelectTableModel {
		public TableModel(String[] inColumnNames) {
			super(inColumnNames);
		}

		public boolean isCellEditable(int inRow, int inColumnModelIndex) {
			// The checkbox column can always be unchecked, but only a free row (5) can be checked,
			// and only while spare media remain in medienUebrig. This keeps a newly checked row
			// from having no medium for controlVacancy to fill, and locked readers and holders from
			// getting a copy.
			if (inColumnModelIndex == 0)
				return ((Boolean) getValueAt(inRow, inColumnModelIndex)).booleanValue()
						|| medienUebrig.size() > 0 && state.get(inRow).intValue() == STATE_EXHAUSTED;
			return false;
		}
	}

} // class GruppenausleiheInlay
