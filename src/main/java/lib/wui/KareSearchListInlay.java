/*
 * Builds a catalog search screen: a form of title, author, classification, catchword, medium-type
 * and other fields whose values getWhereConditionObject turns into a KataWhereCondition for the
 * inherited list machinery, plus a full-text path in fillList that ranks hits through
 * CatalogQuery. getRowObjects builds each result row in the column order that getColumnNames and
 * the width setup in initCalledByColumnDataListArea declare, driven by shared static flags and the
 * configured additional columns. After the internal list is filled, endOfListThread can append
 * rows from an external MARC21 source, keyed by EXTERNAL_PSEUDO_NI and an index into
 * currentExternalCatalogData. The present, copy and medium-type overrides read those rows back.
 */
package lib.wui;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.middle.ThreadPrivConn;
import de.lorvatra.middle.WeightedQuery;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.util.Callback;
import de.lorvatra.util.SearchItem;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.DesktopProcessRunner;
import de.lorvatra.wuic.ExportStartDialogWithColumnChoosing;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.PresentationInlay;
import de.lorvatra.wuic.RadioButtonPanel;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import lib.common.Bibliography;
import lib.common.BibliographyStd;
import lib.common.CatalogData;
import lib.common.CatalogQuery;
import lib.common.ExportKatalogData;
import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.common.XMLMARC21CatalogDataSource;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedArt;
import lib.data.DoMedien;
import lib.data.DoSprache;
import lib.data.DoSynonyme;
import lib.data.KataWhereCondition;

public final class KareSearchListInlay extends KataSearchListInlayStd {

/**
 * Colours the availability column, which is the last column and the only one this renderer is
 * installed on in initCalledByColumnDataListArea. Selected cells keep the default selection
 * colours; values that are not strings get white.
 */
private class Renderer extends DefaultTableCellRenderer
{
	/**
	 * Pinkish background for rows whose availability text reports the medium as not available.
	 */
	private Color notAvailable = new Color(1.0f, 0.85f, 0.9f);
	/**
	 * Light blue background for rows that came from the external source rather than the local
	 * catalog.
	 */
	private Color foreign = new Color(0.9f, 0.9f, 1.0f);
	/**
	 * Localized availability text; a cell counts as available only when this text appears within
	 * its first eight characters.
	 */
	String avail = R.getString("verfuegbar");
public Renderer()
{
	super();
}
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
{
	Renderer tableCellRendererComponent = (Renderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	// External rows are tested first because their last column carries "ext.:" or the localized
	// copy hint. Otherwise a string is pink when the availability text is missing or starts after
	// index 7. Example: found at index 0 gives white, found at index 10 gives pink.
	if (!isSelected)
		if (value instanceof String && ((String)value).startsWith("ext.:")
				|| value instanceof String && ((String)value).startsWith(R.getString("zu_kopieren")))
			tableCellRendererComponent.setBackground(foreign);
		else if (value instanceof String && ((String)value).indexOf(avail) == -1
				|| value instanceof String && ((String)value).indexOf(avail) > 7)
			tableCellRendererComponent.setBackground(notAvailable);
		else
			tableCellRendererComponent.setBackground(Color.WHITE);
// The cast on the super result holds because DefaultTableCellRenderer returns itself, and this
// object is a Renderer.
return tableCellRendererComponent;
}
}

/**
 * Read once per class load; switches the separate author column on and turns the title column into
 * a plain title column instead of the short RAK form.
 */
private static boolean authorTitle = Parameter.getInstance().isSeparateAuthorTitle();
private static boolean antolin = Parameter.getInstance().isAntolin();

/**
 * One catchword selection window shared by every instance, created on first use and closed in
 * closeInstance.
 */
private static CatchwordSelection catchwordSelection;
/**
 * Database column names appended to each row between the fixed columns and the availability
 * column; filled by the static block below.
 */
private static String[] additionalColumns = new String[0];
/**
 * Sentinel put as the first identifier component of external rows; a real catalog number is
 * compared against it to tell the two kinds of rows apart.
 */
private static int EXTERNAL_PSEUDO_NI = -7;
/**
 * Subselect prefix for dynamic search items that live on the media table, so a catalog entry
 * matches when any of its media rows matches.
 */
private String MEDIA_PREAMBLE = "KatalogNi in (select KatalogNi from Medien where ";

static
{
  // The parameter value is split on space, comma, semicolon, hyphen and pipe, so "SpracheNi,
  // Preis" yields two additional columns; an empty value yields none.
  StringTokenizer stAdd = new StringTokenizer(Parameter.getInstance().getValue(Parameter.ADDITIONAL_COLUMNS), " ,;-|");
  additionalColumns = new String[stAdd.countTokens()];
  for(int i = 0; i < additionalColumns.length; i++)
  {
    additionalColumns[i] = stAdd.nextToken();
  }
  // These two static flags are set here rather than at their declarations, so they are already
  // known when column names and widths are built.
  showMedienEtik = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_MEDIENETIK);
  showRoom = Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_ROOM);
}

/**
 * Catalog object created by createListDataObjects; the full-text search, the author correction and
 * the barcode and room columns read it directly.
 */
private DoKata doKataForListing;
private DoSynonyme doSynonyme;
private DoSprache doSprache;
private MustTextField searchField;

private MustTextField tfTitel;
private RadioButtonPanel fragTit;

private MustTextField tfAutor;
private RadioButtonPanel fragAut;
private MustCheckBox cbNE;
private MustCheckBox cbUB;
private static final boolean cbNEdefault = true;
private static final boolean cbUBdefault = true;

private MustTextField tfSignatur;
private CleartextClassification classi;

private MustCheckBox cbUntergeordnete;
private MustTextField tfSchlagwort;

private MustCheckBox importSource;
private MustCheckBox stadtBib;
private MustTextField klasseAnto;

private HalfDataComboBox mediaTypeBox;
private HalfDataComboBox sprache;
private MustIntField age;

/**
 * Never set to true in this class; stadtBib is created, and the external search enabled through
 * it, only when this flag is true.
 */
private boolean sru = false;
private static boolean showMedienEtik;
private static boolean showRoom;
/**
 * Results of the last external search; row identifiers of external rows hold an index into this
 * vector.
 */
private Vector<CatalogData> currentExternalCatalogData;
/**
 * Detail window for external records, created on first use and reused afterwards.
 */
private FrKataDtCataData detailFrame;
/**
 * One flag per additional column, marking that a date renderer was already installed for it; sized
 * after the static block has filled additionalColumns.
 */
private boolean[] rendererSet = new boolean[additionalColumns.length];
/**
 * Medium type of the external record being copied, returned by getSelectedMedart while the copy is
 * prepared.
 */
private String selectedMedart;
/**
 * Countdown shared by the status thread and the importer's alive check in endOfListThread;
 * reaching 0 ends both.
 */
private int remaining;

public KareSearchListInlay()
{ 
  this(null);
}

protected Class<? extends DataPresentation> getPresentationClass()
{
  return FrKataDt.class;
}

public KareSearchListInlay(AbstractDataListInlay.Owner o)
{ 
  super(o);
}

/**
 * Sets up the whole form. Column widths, column renderers and tooltips must follow the column
 * order of getColumnNames, and the buttons added here use getElaboratedWhereCondition, so they act
 * on the current form values.
 */
protected void initCalledByColumnDataListArea()
{
  setHelpContext("Cataladm");

  // Widths in column order: medium type 35, optional class 30, optional author 100, title 200 (or
  // 300 when it also holds the author), signature 60, optional barcode and room 50 each, 50 per
  // additional column, availability 80.
  Vector<Integer> v = new Vector<>();
  v.add(Integer.valueOf(35));
  if (antolin) v.add(Integer.valueOf(30));
  if (authorTitle) v.add(Integer.valueOf(100));
  if (authorTitle)
    v.add(Integer.valueOf(200));
    else v.add(Integer.valueOf(300));
  v.add(Integer.valueOf(60));
  if (showMedienEtik) v.add(Integer.valueOf(50));
  if (showRoom) v.add(Integer.valueOf(50));
  for(int i = 0; i < additionalColumns.length; i++)
  {
    v.add(Integer.valueOf(50));
  }
  v.add(Integer.valueOf(80));
  setPreferredColumnWidth(v);
  setMaxColumnWidth(0, 50);
  if (antolin) setMaxColumnWidth(1, 50);
  // Index of the availability column. The four fixed columns put it at 3, and each optional column
  // moves it right by one. Example: with antolin and authorTitle on and no additional columns, the
  // index is 5, which matches MA, A, Autor, Titel, Signatur, Verfuegbarkeit.
  int nRenderer = 3;
  if (antolin) nRenderer++;
  if (authorTitle) nRenderer++;
  if (showMedienEtik) nRenderer++;
  if (showRoom) nRenderer++;
  nRenderer += additionalColumns.length;
  selectTable.getColumnModel().getColumn(nRenderer).setCellRenderer(new Renderer());
  
  
  Vector<String> medienSpaltenTipps = new Vector<>(); 
  medienSpaltenTipps.add(R.getString("Medienart"));
  if (antolin) medienSpaltenTipps.add("Antolin-Klasse");
  selectTable.setColumnToolTipText(medienSpaltenTipps);
  
  setAutoInitialListFill(false);

  // sru is initialised to false and not changed in this class, so this check box and the branch
  // that uses it stay inactive unless the flag is changed.
  if (sru)
  {
    stadtBib = new MustCheckBox("einschl. Öffentl. Bibliothek");
    stadtBib.setSelected(true);
    panelSelectButtons.add(stadtBib, 0);
  }

  // This screen only searches, so the button for creating a record is taken away and the list
  // button is relabelled as starting the search.
  panelSelectButtons.remove(buttonNew);
  buttonList.setText(R.getString("Recherche_starten"));
  // Prints the complete result as a bibliography in a background thread controlled by a batch
  // frame, using the current where condition.
  MustButton fullExport = new MustButton(R.getString("Druck"));
  fullExport.setToolTipText(R.getString("Druckt_das_Ergebnis_vollstaendig."));
  panelSelectButtons.add(fullExport);
  fullExport.addActionListener(
      new ActionListener()
      {
       public void actionPerformed(ActionEvent e)
       {
          generalActionBeginnung();
          // An open list query is closed first on the database kinds checked in
          // closeRefreshIfNecessary, before the bibliography runs its own query.
          closeRefreshIfNecessary();
          Object loc = null;
          BibliographyStd bibli = new Bibliography(getElaboratedWhereCondition());
          BatchThreadControllerFrame frame = new BatchThreadControllerFrame();
          frame.setTitle(R.getString("Literaturliste"));
          bibli.setThreadController(frame);
          bibli.addThreadDoneListener(
            new ThreadDoneListener()
            {
            public void threadDone(ThreadDoneEvent ev)
            {
              if (ev.getEventMessage() != null)
              {
              }
            }
            }
          );
          bibli.start();
        }
      });
  // Export is offered only to users who are not OPAC users.
  if (!Global.getInstance().opacUser)
  {
    MustButton bExport = new MustButton(R.getString("Exp"));
    bExport.setToolTipText(R.getString("Exportiert_das_Ergebnis_vollstaendig."));
    panelSelectButtons.add(bExport);
    bExport.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        generalActionBeginnung();
        int j = -1;
        // The array size removes the two capture attributes of DoKata and the catalog number of
        // DoMedien, which are skipped below, and adds one slot for the availability column; this
        // holds only if each skipped name occurs exactly once.
        AbstractAttribute[] aa = new AbstractAttribute[DoKata.attributes.length + DoMedien.attributes.length - 2];
        // j starts at -1 and is pre-incremented, so the first kept attribute lands at index 0.
        for(AbstractAttribute attr : DoKata.attributes)     
        {
          if (!attr.getFieldName().equalsIgnoreCase("ErfassDat"))
            if (!attr.getFieldName().equalsIgnoreCase("ErfassAnw"))
            {
              j++;
              aa[j] = attr;
            }
        }
        for(AbstractAttribute attr : DoMedien.attributes)
        {
          if (!attr.getFieldName().equalsIgnoreCase("KatalogNi"))
          {
            j++;
            aa[j] = attr;
          }
        }
        // The availability column is not a table attribute; it is added as a varchar attribute of
        // length 254 so it can be chosen in the export dialog.
        j++;
        aa[j] = new VarcharAttribute(R.getString("Verfuegbarkeit"), "Verfuegbarkeit", 254);
        ExportStartDialogWithColumnChoosing dlg = new ExportStartDialogWithColumnChoosing(getFrame(), R.getString("Exportiert_das_Ergebnis_vollstaendig."), 
            aa, Parameter.getInstance(), Parameter.MEDIEN_EXPORT_COLUMNS, Parameter.MEDIEN_EXPORT_OUTPUT_FILE_NAME);
        dlg.setVisible(true);
        if (!dlg.isCanceled())
        {
          closeRefreshIfNecessary();
          // The export runs as a desktop process with the chosen file and columns; a success
          // dialog names the file once the thread reports success.
          ExportKatalogData data = new ExportKatalogData(dlg.getFileSpec(), GlobalInWui.getInstance(), dlg.getSelectedColumns());
          data.set(ParamLoc.getDBcharSet(), getElaboratedWhereCondition());
          new DesktopProcessRunner(data, 
              new ThreadDoneListener()
              {
              public void threadDone(ThreadDoneEvent ev)
              {
                if (ev.wasSuccessful())
                {
                  StandardDialog.presentText(getFrame(), new String[] { "Rechercheergebnis wurde nach " + dlg.getFileSpec() 
                      + " exportiert" });
                }
                if (ev.getEventMessage() != null)
                {
                }
              }
              }
          );
        }
      }
      });
  }
  // Clears all search inputs back to their defaults through reset.
  MustButton bReset = new MustButton(R.getString("Grundst."));
  bReset.setToolTipText(R.getString("Loescht_die_Auswahlangaben"));
  panelSelectButtons.add(bReset);
  bReset.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        generalActionBeginnung();
        reset();
      }
      });

  newPanel(R.getString("Suchwort"));
  searchField = createTextField(R.getString("Suchwort"), 20);
  inquiryHistory.register(searchField);

  // Standard search fields: title and author each have a fragment/exact choice and a check box
  // that widens the search.
  newPanel(R.getString("Standardrecherche"));
  tfTitel = createTextField(R.getString("Titel"), 25);
  fragTit = createFragmentExactChoice();
  // The subtitle and volume check box is disabled when the choice key is "W", so it has no effect
  // in that mode.
  fragTit.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        cbUB.setEnabled(!"W".equals(fragTit.getSelectedKey()));
      }
      });
  cbUB = createCheckBox(R.getString("UB"));
  cbUB.setToolTipText(R.getString("Auch_in_Untertitel_und_Band_suchen"));
  cbUB.setSelected(cbUBdefault);

  tfAutor = createTextField(R.getString("Autor"), 20, getDoKataCreator(), "Autor");
  fragAut = createFragmentExactChoice();
  fragAut.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        cbNE.setEnabled(!"W".equals(fragAut.getSelectedKey()));
      }
      });
  cbNE = createCheckBox(R.getString("NE"));
  cbNE.setToolTipText(R.getString("Name_auch_in_Nebeneintraegen_suchen"));
  cbNE.setSelected(cbNEdefault);
  // The icon is also used by the catchword button below, so it is declared outside the
  // classification branch; only the text-field branch switches to the larger icon for fonts of 16
  // or more.
  String iconName = "Open16.gif";
  // With SYSTEMID_CONCEPT "K" the classification is picked from DoKlarSyst entries; otherwise a
  // free-text group field with a tree picker is used. Exactly one of classi and tfSignatur is
  // created, and the null checks later rely on that.
  if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)))
  {
    classi = createCleartextClassification(R.getString("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3);
  }
  else
  {
    tfSignatur = createTextField(R.getString("Systematikgruppe"), 15);
    if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16)
    {
        iconName = "Open24.gif";
    }
    MustButton but = MustButton.create(iconName, "...");
    but.setToolTipText(R.getString("Stellt_die_Systematik_in_einem_Baum_dar"));
    but.setPreferredSize(new Dimension(30, 20));
    append(but);

    but.addActionListener(
        new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
        {
          generalActionBeginnung();
          FrSyst.getOrCreateMainInstance().open(tfSignatur);
        }
        });
  }
  // Applies to both classification variants and widens the search to subordinate groups; selected
  // by default.
  cbUntergeordnete = createCheckBox(R.getString("+_untergeordnete"));
  cbUntergeordnete.setSelected(true);

  tfSchlagwort = createTextField(R.getString("Schlagwort(e)"), 40);
  tfSchlagwort.setToolTipText(R.getString("Mehrere_Schlagworte_bitte_mit_;_trennen"));
  MustButton but = MustButton.create(iconName, "...");
  but.setToolTipText(R.getString("Oeffnet_ein_Auswahlfenster"));
  but.setPreferredSize(new Dimension(30, 20));
  append(but);

  but.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        generalActionBeginnung();
        // The callback runs when the user picks a catchword. In mode "A" the pick is appended
        // after " ; " (or alone if the field was empty); in any other mode it replaces the field.
        // The list is then refreshed straight away.
        if(catchwordSelection == null) catchwordSelection = new CatchwordSelection(true);
        catchwordSelection.open(
            new Callback()
            {
            public void callback()
            {
              generalActionBeginnung();
              if ("A".equals(catchwordSelection.getMode()))
                {
                String schlagw = tfSchlagwort.getText();
                if(tfSchlagwort.getText().length() > 0) schlagw += " ; ";
                schlagw += catchwordSelection.getSelectedItem();
                tfSchlagwort.setText(schlagw);
                }
              else tfSchlagwort.setText(catchwordSelection.getSelectedItem());
              refreshList();
              generalActionEnding();
            }
          }
        );
        generalActionEnding();
      }
      });
  klasseAnto = createTextField("Antolin-Klasse", 5);
  klasseAnto.setToolTipText("z.B. 1, 2, 3, 4 oder * = egal welche Klasse, Hauptsache Antolin");
  // The Antolin class input row is shown only when the antolin flag is on; reset and
  // getWhereConditionObject still read the field in either case.
  currentAttributeList.setCurrentRowVisible(antolin); 

  
  createTextFieldForGlobalSearch(R.getString("Volltext"), 40);
  
  mediaTypeBox = createComboBox(R.getString("Medienart"), new DoMedArt(),
                                "MedArtBz", "MedArtBz", R.getString("<alle>"));
  mediaTypeBox.setFilterCondition("verbergen", false);

  // The language box and the age field are optional, so reset and getWhereConditionObject check
  // them for null.
  if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_LANGUAGE))
    sprache = createComboBox(R.getString("Sprache"), new DoSprache(), "SpracheBz", "position, SpracheBz", R.getString("<alle>"));
  if (Parameter.getInstance().getValueAsBoolean(Parameter.SHOW_AGE))
    age = createIntField(R.getString("Altersempfehlung"), 2);

  Vector<SearchItem> searchItems = new Vector<>();
  searchItems.add(new SearchItem(R.getString("Autor"), "Autor"));
  searchItems.add(new SearchItem(R.getString("Titel"), "Titel"));
  searchItems.add(new SearchItem(R.getString("Band"), "Bandangabe"));
  searchItems.add(new SearchItem(R.getString("Verfasserwerk"), "VerfWerk", 2));
  searchItems.add(new SearchItem(R.getString("Nebeneintraege"), "NebenEintr"));
  searchItems.add(new SearchItem(R.getString("Herausgeber"), "Herausgeb"));
  searchItems.add(new SearchItem(R.getString("Mediengesellschaft"), "MedienGese"));
  searchItems.add(new SearchItem(R.getString("Verlagsort"), "Verlagsort"));
  searchItems.add(new SearchItem(R.getString("Verlag"), "Verlag"));
  // Entries with a third argument ending in "where " are subselect prefixes: the entered condition
  // is placed inside them, so search on related tables such as language, course or media rows
  // still selects catalog entries.
  if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)))
  {
    searchItems.add(new SearchItem(R.getString("Systematik"), "KlarSystBz", "KlarSystNi in (select KlarSystNi from KlarSyst where ")); 
  }
  else
  {
    searchItems.add(new SearchItem(R.getString("Systematikgruppe"), "SystemId"));
    searchItems.add(new SearchItem(R.getString("Signatur") + " 2", "SignFort"));
    if (Parameter.getInstance().getValue(Parameter.SIGNATUR_FELDZAHL).equals("3"))
    {
      searchItems.add(new SearchItem(R.getString("Signatur") + " 3", "SignTeil3"));
    }
    searchItems.add(new SearchItem(R.getString("Systematik") + " 2", "System2Id"));
    searchItems.add(new SearchItem(R.getString("Systematik") + " 3", "System3Id"));
  }
  searchItems.add(new SearchItem(R.getString("Auflage"), "Auflage"));
  searchItems.add(new SearchItem(R.getString("Erscheinungsjahr"), "ErschJahr", 1));
  searchItems.add(new SearchItem(R.getString("ISBN"), "ISBN"));
  searchItems.add(new SearchItem(R.getString("Koerperschaft"), "Koerpers"));  
  searchItems.add(new SearchItem(R.getString("Einheits-Sachtitel"), "EinhSaTit"));  
  searchItems.add(new SearchItem(R.getString("Sprache"), "SpracheBz", "SpracheNi in (select SpracheNi from Sprache where "));
  searchItems.add(new SearchItem(R.getString("Uebersetzt_aus"), "Uebersetzt"));
  searchItems.add(new SearchItem(R.getString("Tonspuren"), "Tonspuren"));  
  searchItems.add(new SearchItem(R.getString("Reihe"), "Reihe"));
  searchItems.add(new SearchItem(R.getString("Umfangsangabe"), "Umfang"));
  searchItems.add(new SearchItem(R.getString("Illustration"), "Illust"));
  searchItems.add(new SearchItem(R.getString("Beilagen"), "Beilagen"));  
  searchItems.add(new SearchItem(R.getString("Fussnote"), "Fussnote"));
  if (antolin)
    searchItems.add(new SearchItem(R.getString("Antolin-Klasse"), "KlasseAnto"));  
  searchItems.add(new SearchItem(R.getString("Interessenskreise"), "InterKreis"));
  searchItems.add(new SearchItem(R.getString("Sperrgrund"), "SperrKatBz", "SperrKatNi in (select SperrKatNi from SperrKat where "));
  searchItems.add(new SearchItem(R.getString("Statistikgruppe"), "StatGruppe"));  
  searchItems.add(new SearchItem(R.getString("Annotation"), "Annotation"));
  searchItems.add(new SearchItem(R.getString("Kurs"), "KursKb", "KatalogNi in (select KatalogNi from KataKurse where "));
  // Items built with MEDIA_PREAMBLE search the media rows of a title, e.g. a barcode matches the
  // catalog entry that owns the medium.
  searchItems.add(new SearchItem(R.getString("Medien-Barcode"), "MedienEtik", MEDIA_PREAMBLE));
  if (antolin)
    searchItems.add(new SearchItem(R.getString("Antolin-etikettiert"), "AntolinEti", MEDIA_PREAMBLE ));
  searchItems.add(new SearchItem(R.getString("Preis"), "Preis", 1, MEDIA_PREAMBLE));
  searchItems.add(new SearchItem(R.getString("Nichtverfuegbarkeit"), "NichtVfBz",
    MEDIA_PREAMBLE + "NichtVfNi in (select NichtVfNi from Nichtverf where "));
  searchItems.add(new SearchItem(R.getString("Kaufdatum"), "KaufDat", 8, MEDIA_PREAMBLE));
  searchItems.add(new SearchItem(R.getString("Zugangsnummer"), "ZugangsNr", MEDIA_PREAMBLE));
  searchItems.add(new SearchItem(R.getString("Beschaedigung"), "Beschaed", MEDIA_PREAMBLE));
  searchItems.add(new SearchItem(R.getString("Lieferant"), "LieferaBez", MEDIA_PREAMBLE));
  searchItems.add(new SearchItem(R.getString("Raum"), "RaumBez", MEDIA_PREAMBLE));
  searchItems.add(new SearchItem(R.getString("Projekt"), "ProjektBz", 
    MEDIA_PREAMBLE + "ProjektNi in (select ProjektNi from Projekt where "));
  searchItems.add(new SearchItem(R.getString("Inventurdatum"), "InventDat", 8, MEDIA_PREAMBLE));
  
  newDynamicSearchPanel(R.getString("Dynamische_Recherche"), 5, searchItems);
  newPanelWithExpertSearchTextArea(R.getString("Expertenrecherche"));
  expertSearchTextArea.setHelpContext("Enquiry", "Expertenrecherche");

  final MustButton bAllPrint = MustButton.create("Print24L.gif", "PL", R.getString("TooltipPrintL")
      , "PrintL", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        generalActionBeginnung();
        printAsShown(Global.getPerpustakaanUserDataDir(), "titles", R.getString("Titelliste"), "Perpustakaan");
      }
      });
  // The list-print button goes to slot 6 when modification is allowed, because that branch also
  // creates the extra button from createBREButton; otherwise it goes to slot 3.
  if (isModificationAllowed())
  {
    panelButtons.add(bAllPrint, 6);
    createBREButton();
  }
  else
  {
    panelButtons.add(bAllPrint, 3);
  }
  // Tells the present and copy buttons about the external-row sentinel; presentButtonAction and
  // copyButtonAction then route those rows to the external data.
  buttonPresent.setSpecialIntIdentifier(EXTERNAL_PSEUDO_NI);
  buttonCopy.setSpecialIntIdentifier(EXTERNAL_PSEUDO_NI);
}

/**
 * Order here must match getRowObjects, the widths set up in initCalledByColumnDataListArea and the
 * renderer index. An additional column named SpracheNi (any case) gets the header "Sprache", since
 * its cells show the language name.
 */
protected String[] getColumnNames()
{
  Vector<String> v = new Vector<>();
  v.add(R.getString("MA"));
  if (antolin) v.add("A");
  if (authorTitle) v.add(R.getString("Autor"));
  v.add(R.getString("Titel"));
  v.add(R.getString("Signatur"));
  if (showMedienEtik) v.add(R.getString("Medien-Barcode"));  
  if (showRoom) v.add(R.getString("Raum"));  
  for(int i = 0; i < additionalColumns.length; i++)
  {
    if ("SpracheNi".equalsIgnoreCase(additionalColumns[i])) v.add("Sprache");
    else v.add(additionalColumns[i]);
  }
  v.add(R.getString("Verfuegbarkeit"));
  return v.toArray(new String[v.size()]);
}

/**
 * Supplies DoKata instances to the author text field so it can look up author values; each call
 * makes a new DoKata on the given connection.
 */
@SuppressWarnings("unchecked")
private DataObjectHolder.Creator getDoKataCreator()
{
  return new DataObjectHolder.Creator()
    {
    @Override
    protected DataObject create(Connection connection)
    {
      return new DoKata(connection);
    }
    };
}

/**
 * The presentation inlay's owner delegates the frame and the recover and close notifications to
 * this inlay and its own owner.
 */
@SuppressWarnings("unchecked")
protected DataPresentationInlay.Creator getPresentationCreator()
{
  return new DataPresentationInlay.Creator(){
    public DataPresentationInlay create()
    {
      return new KataPresentationInlay(new DataPresentationInlay.Owner()
        {
          public MustFrameWithStatusLabel getFrame()
          {
            return KareSearchListInlay.this.getFrame();
          }
          public void recover(PresentationInlay presentationInlay)
          {
            owner.recover(getInstance());
          }
          public void detailClosed()
          {
            owner.detailClosed();
          }
        });
    }
  };
}

/**
 * Keeps the created DoKata in doKataForListing as well as returning it, so later calls can use its
 * DoKata-only methods without casting.
 */
protected DataObject createListDataObjects(Connection conn)
{
  doKataForListing = new DoKata(conn, GlobalInWui.getInstance());
  return doKataForListing;
}

/**
 * Only on databases that isDbMySQLorDerivative reports, and only while listRefreshState is 1: the
 * state is reset to 0 and the list data object's query is closed, before print or export start.
 */
private void closeRefreshIfNecessary()
{
  if (Global.getInstance().isDbMySQLorDerivative())
  {
    if (listRefreshState == 1)
    {
      listRefreshState = 0;
      getListDataObject().closeQuery();
    }
  }
}

protected Class<? extends DataPropertyPrint> getPrintClass()
{
  return PrKataPr.class;
}

/**
 * Restores every field of this form, including the optional language and age inputs when they
 * exist, then lets the base class reset its own parts.
 */
protected void reset()
{
  searchField.setText("");
  tfTitel.setText("");
  tfAutor.setText("");
  cbNE.setSelected(cbNEdefault);
  cbUB.setSelected(cbUBdefault);
  if (tfSignatur != null) tfSignatur.setText("");
  if (classi != null) classi.setSelectedInternalNumber(0);
  tfSchlagwort.setText("");
  klasseAnto.setText("");
  mediaTypeBox.setSelectedIndex(0);
  if (sprache != null) sprache.setSelectedIndex(0);
  // An age of 0 means no age filter, because getWhereConditionObject adds AltEmpf only for values
  // above 0.
  if (age != null) age.setIntValue(0);
  super.reset();
}

protected void delayedInititialActions()
{
  tfTitel.requestFocus();
}

/**
 * When the first tab is showing and the search-word field has text, the list is filled from a
 * weighted full-text CatalogQuery instead of the inherited where-condition listing; in every other
 * case the base class fills the list.
 */
protected void fillList()
{
  if (mustTabbedPane1.getSelectedIndex() == 0 && searchField.getText().length() > 0)
  {
    resetMessage();
    createListDataObjectIfNull();
    removeAllOfTheList();
    beginListFill();
    String message = getTranslation("TEXT_SEARCH_FOR");
    message += " " + searchField.getText() + " ...";
    setMessage(message);
    // The query gets its row layout from getRowObjects and stops once a refresh is requested or
    // the listing is canceled; the non-short-circuit & evaluates both checks, with the same result
    // as &&.
    CatalogQuery cq = new CatalogQuery(doKataForListing, Global.getInstance(),
                                       new WeightedQuery.RowInfoProvider()
                                       {
                                         public Object[] getRowPresentation()
                                         {
                                           return getRowObjects();
                                         }
                                       },
                                       new AliveConfirmer()
                                           {
                                             public boolean isToRun()
                                             {
                                               return !listIsToRefresh & !isCurrentListingCanceled();
                                             }                                           
                                           });
    // The count returned by search is what the status line reports, even if fewer hits are added
    // because the listing was canceled.
    int anzahl = cq.search(2000, searchField.getText(), getWhereConditionObject());
    for(WeightedQuery.Hit hit : cq.hits)
    {
      if((isCurrentListingCanceled())) break;
      selectTableModel.addIndexedRow(hit.rowPresentation, hit.id);
    }
    // The fill is completed only for an uninterrupted run, so a canceled or superseded listing
    // never finishes.
    if (!listIsToRefresh & !isCurrentListingCanceled())
    {
      completeListFill();
    }
    setMessageToKeep(anzahl + getTranslation("TEXT_ENTRIES"));
    // Scrolls back to the top so a new result does not open at the previous scroll position.
    listScrollPane.getViewport().setViewPosition(new Point());
  }
  else
  {
    super.fillList();
  }
}

/**
 * Must include every column that getRowObjects reads (MedArtKb, KlasseAnto, Autor, Titel, RAKkurz)
 * plus each additional column; KlarSystNi is only selected when the "K" concept is active.
 */
public String getSelectionFields()
{
  String s = "KatalogNi, MedArtKb, SortFolge, RAKkurz, ISBN, Autor, Titel, SystemId, SignFort, SignTeil3, System2Id, System3Id, SperrKatNi, KlasseAnto";
  if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)))
  {
    s = s + ", KlarSystNi";
  }
  for(int i = 0; i < additionalColumns.length; i++)
  {
    s = s + ", " + additionalColumns[i];
  }
  return s;
}
  
public String getWhereCondition()
{
  return getWhereConditionObject().toString();
}

/**
 * Turns the form into a KataWhereCondition. Empty text fields add nothing. The author field is
 * first rewritten with the corrected author text, so the user sees the corrected form. Requires
 * doKataForListing to exist, which createListDataObjects ensures.
 */
public KataWhereCondition getWhereConditionObject()
{
  tfAutor.setText(doKataForListing.correctAuthor(tfAutor.getText()));
  KataWhereCondition whereCondition = new KataWhereCondition(getListDataObject(), !GlobalInWui.getInstance().getCurrentUser().isLenderOnly() );
  if(!(tfTitel.getText().equals("")))
    whereCondition.appendTitleSearch(tfTitel.getText(), fragTit.getSelectedKey(), cbUB.isSelected());
  if(!(tfAutor.getText().equals("")))
    whereCondition.appendAuthorSearch(tfAutor.getText(), fragAut.getSelectedKey(), cbNE.isSelected());
    
  // Called whenever the text-field variant exists, even with empty text, leaving the empty case to
  // appendSystemIdSearch.
  if(tfSignatur != null)
    whereCondition.appendSystemIdSearch(tfSignatur.getText(), cbUntergeordnete.isSelected());
    
  if(classi != null)
    whereCondition.consider(classi.getSelectedInternalNumber(), cbUntergeordnete.isSelected());
    
  if(!(tfSchlagwort.getText().equals("")))
  {
    // Each catchword separated by ';' or a newline becomes one bracketed group. Example: "Katze;
    // Hund" gives two groups, each matching the word in SchlagwSF or any of its synonyms.
    StringTokenizer stz = new StringTokenizer(tfSchlagwort.getText(), ";\n", false);
    while(stz.hasMoreTokens())
    {
      whereCondition.openBracket();
      String schlagw = stz.nextToken().trim();
      whereCondition.append(WhereCondition.getEntireWordCondition("SchlagwSF", StringFunctions.getSearchValue(schlagw), " ;\n", getListDataObject()));
      // The synonym object is created once and reused; its query is closed after each catchword so
      // the next select starts fresh.
      if(doSynonyme == null) doSynonyme = new DoSynonyme();
      WhereCondition wc = new WhereCondition(doSynonyme);
      wc.append(WhereCondition.getEntireWordCondition("Synonyme", schlagw, " ;\n", getListDataObject()));
      doSynonyme.select("*", wc);
      while(doSynonyme.nextRow())
      {
        // A synonym row may list several synonyms separated by ';' or newlines; each one becomes
        // an OR alternative inside the current bracket.
        StringTokenizer synst = new StringTokenizer(doSynonyme.getText("Synonyme"), ";\n", false);
        while(synst.hasMoreTokens())
        {
          String synonym = synst.nextToken().trim();
          // The catchword itself is skipped here because it is already the first alternative of
          // the bracket.
          if(!synonym.equalsIgnoreCase(schlagw))
            whereCondition.append(" or " + WhereCondition.getEntireWordCondition("SchlagwSF", StringFunctions.getSearchValue(synonym), " ;\n", getListDataObject()));
        }
      }
      doSynonyme.closeQuery();
      whereCondition.closeBracket();
    }
  }
  
  if(!klasseAnto.getText().equals(""))
  {
	 // "*" matches any entry with a non-empty class. Other input is compared exactly, with single
	 // quotes doubled: "2" gives KlasseAnto = '2', and O'x gives 'O''x'.
	 if (klasseAnto.getText().startsWith("*")) 
	 {
		 whereCondition.append("KlasseAnto > ''");
	 }
	 else whereCondition.append("KlasseAnto = '" + klasseAnto.getText().replace("'", "''") + "'");
  }
  
  // Medium type and language are filtered only when the box's isSpecialChoice reports true.
  if(mediaTypeBox.isSpecialChoice())
    whereCondition.append("MedArtKb", mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
	  
  if(sprache != null && sprache.isSpecialChoice())
    whereCondition.append("SpracheNi", sprache.getSelectedIdentifier().getIntIdentifier());

  if(age != null && age.getIntValue() > 0)
    whereCondition.append("AltEmpf >= " + age.getIntValue());

  Logger.getInstance().debug(getClass(), "whereCondition = " + whereCondition.toString());
  return whereCondition;
}

public String getOrderByFields()
  {
  return "SortFolge";
  }

/**
 * Builds one internal row in the order of getColumnNames; external rows are built separately in
 * endOfListThread.
 */
public Object[] getRowObjects()
{
  Vector<Object> eV = new Vector<>();
  // The class value is passed along so titles with a non-empty class can show the class icon
  // instead of the medium-type symbol.
  eV.add(getMedartObject(getListDataObject().getText("MedArtKb"), getListDataObject().getText("KlasseAnto")));
  if (antolin) eV.add(getListDataObject().getText("KlasseAnto"));
  if (authorTitle) eV.add(getListDataObject().getText("Autor"));
  // With separate author and title columns, the title column shows Titel; otherwise it shows
  // RAKkurz.
  if (authorTitle)
    eV.add(getListDataObject().getText("Titel"));
    else eV.add(getListDataObject().getText("RAKkurz"));
  eV.add(((DoKata)getListDataObject()).getSignatureMedium());
  if (showMedienEtik) eV.add(doKataForListing.getMedienEtikInfo());
  if (showRoom) eV.add(doKataForListing.getRaumInfo());
  for(int i = 0; i < additionalColumns.length; i++)
  {
    Object o;
    // A language number above 0 is shown as the language name loaded through a reused DoSprache; 0
    // or below gives an empty cell.
    if ("SpracheNi".equalsIgnoreCase(additionalColumns[i]))
    {
      int spn = getListDataObject().getInt(additionalColumns[i]);
      if (spn > 0)
      {
        if (doSprache == null) doSprache = new DoSprache();
        doSprache.load(spn);
        o = doSprache.getText("SpracheBz");
      }
      else
        o = "";
    }
    else o = getListDataObject().getObject(additionalColumns[i]);
    // The first time a date or timestamp value appears in an additional column, that column gets a
    // date renderer; rendererSet stops the renderer from being installed again on later rows.
    if ((o instanceof Date) || (o instanceof Timestamp))
    {
      // Additional columns sit directly before the availability column. Example: with 7 columns
      // and 2 additional ones, i=0 gives 7-2-1+0=4 and i=1 gives 5, while 6 is the availability
      // column.
      final int col = selectTable.getColumnModel().getColumnCount() - additionalColumns.length - 1 + i;
      if (!rendererSet[i])
      {
        selectTable.getColumnModel().getColumn(col).setCellRenderer(new DefaultDateCellRenderer());
        rendererSet[i] = true;
      }
    }
    eV.add(o);
  }
  // The availability text depends on the current user's group, and the Renderer colours the cell
  // from this text.
  eV.add(((DoKata)getListDataObject()).getLendStateCumulated(GlobalInWui.getInstance().getCurrentUser().getGroupId()));
  return eV.toArray();
}

/**
 * Used for external rows, which have no class, so the class-icon branch below is never taken for
 * them.
 */
private Object getMedartObject(String medArtKb)
{
	return getMedartObject(medArtKb, "");
}

/**
 * With the antolin flag on and a non-empty class, the class icon is returned, carrying the trimmed
 * medium code as its description; if the icon image failed to load, the regular medium-type object
 * is returned instead.
 */
private Object getMedartObject(String medArtKb, String antolinKlasse)
{
  ImageIcon icon = null;
  if (antolin && antolinKlasse.length() > 0)
  {
    icon = GlobalInWui.getInstance().getImageIcon("Antolin3.gif");
    if (icon.getImageLoadStatus() == MediaTracker.ERRORED)
    {
      icon = null;
    }
    else
    {
      icon.setDescription(medArtKb.trim());
    }
  }
  if (icon != null) return icon;
  return GlobalInWui.getInstance().getMedartObject(medArtKb.trim());
}

/**
 * Compares group ids as strings against "5", so "1" to "5" may modify and "6" may not.
 */
protected boolean isModificationAllowed()
{
  return GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0;
}

/**
 * After the internal list is built, this optionally queries an external MARC21 source and appends
 * its records as extra rows before the base class finishes the listing.
 */
@Override
protected void endOfListThread()
{
  // importSource is never created in this class, and stadtBib only when sru is true, so the null
  // check and the sru check keep both conditions false otherwise.
  if (importSource != null && importSource.isSelected() || sru && stadtBib.isSelected())
  {
    // Number of internal rows; it caps the external request and separates internal from external
    // counts in the status line.
    final int internal = selectTableModel.getRowCount();
    
    XMLMARC21CatalogDataSource importer = new XMLMARC21CatalogDataSource();
    String sBase = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN);
    // The base URL is the configured value up to its first '&'; without an '&' after position 0, a
    // fixed default URL is used.
    int i = sBase.indexOf("&");
    if (i > 0)
      importer.setBaseUrl(sBase.substring(0, i));
    else
      importer.setBaseUrl("http://sru.gbv.de/gvk?version=1.1");
    importer.setAuthor(tfAutor.getText());
    importer.setTitel(tfTitel.getText());
    importer.setSchlagwort(tfSchlagwort.getText());
    importer.setMedart(mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
    importer.setVolltext(globalSearchTextField.getText());
    // External records fill only the space left under MAX_ENTRIES. Example: a maximum of 500 with
    // 120 internal hits requests at most 380.
    importer.setMaxRecords(Parameter.getInstance().getValueAsInt(Parameter.MAX_ENTRIES) - internal);
    
      // Cleared before the countdown starts, because the countdown loop runs only while this is
      // null.
      currentExternalCatalogData = null;
      importer.setTimeout(10000);
      // counts down in the status line while the external search is running
      final ThreadPrivConn countdown = new ThreadPrivConn()
      {
        public void run()
        {
          // Counts from 10 down once per second, posting each value to the status line on the
          // event thread, and stops when external data has arrived or the count reaches 0.
          remaining = 10;
          while (currentExternalCatalogData == null && remaining > 0)
          {
            try
            {
              EventQueue.invokeLater(
                new Runnable()
                {
                  public void run()
                  {
                    // The decrement happens inside the posted runnable, so remaining drops only
                    // when the event thread runs it.
                    setMessage("Externe Recherche ... (" + remaining-- + ")");
                  }
                }
              );
              sleep(1000);
            }
            catch (InterruptedException ex)
            {
              Logger.getInstance().error(getClass(), ex);
            }
          }
        }
      };
      countdown.start();
      try
      {
        // The alive check returns false once the countdown reaches 0, so the countdown also limits
        // how long the import may run, alongside the 10000 ms timeout set above.
        currentExternalCatalogData = importer.get(new AliveConfirmer()
          {
            public boolean isToRun()
            {
              return remaining > 0;
            }
          }
        );
        // Pre-incremented, so the first external row gets index 0, matching its position in
        // currentExternalCatalogData for elementAt in present and copy.
        int externalIndex = -1;
        for(Iterator<CatalogData> it = currentExternalCatalogData.iterator(); it.hasNext();)
        {
          CatalogData catalogData = it.next();
          // When author and title share one column, the cell reads "author: title", or just the
          // title when the author is empty.
          String sTitle = catalogData.autor;
          if (sTitle.length() > 0) sTitle += ": ";
          sTitle += catalogData.titel;
          Vector<Object> objects = new Vector<>();
          objects.add(getMedartObject(catalogData.medArtKb));  
          if (antolin) objects.add("");
          if (authorTitle) objects.add(catalogData.autor);
          if (authorTitle) objects.add(catalogData.titel);
          else objects.add(sTitle);
          objects.add(catalogData.systemId);
          // Additional columns stay empty for external rows.
          for(int i2 = 0; i2 < additionalColumns.length; i2++)
          {
            objects.add("");
          }
          // The last cell starts with "ext.:" or the copy hint; the Renderer gives both the
          // foreign colour.
          if (sru) objects.add("ext.: " + catalogData.biblHinw);
          else objects.add(R.getString("zu_kopieren"));
          // The two-part identifier (sentinel, index) marks the row as external.
          selectTableModel.addIndexedRow(objects.toArray(), 
            new Identifier(new Object[] { Integer.valueOf(EXTERNAL_PSEUDO_NI), Integer.valueOf((++externalIndex)) }));
        }
        // The final counts are set on the event thread, since this method runs on the list thread.
        EventQueue.invokeLater(
          new Runnable()
          {
          public void run()
          {
            setMessageToKeep(internal + " Fundstellen intern, " + (selectTableModel.getRowCount() - internal) + " extern");
          }
          }
        );
      }
      catch (Exception ex)
      {
        // A failure is logged, and the status line shows the internal count with the exception
        // message in place of the external count.
        Logger.getInstance().error(getClass(), ex);
        EventQueue.invokeLater(
          new Runnable()
          {
          public void run()
          {
            setMessageToKeep(internal + " Fundstellen intern, extern: " + ex.getMessage());
          }
          }
        );
      }
  }
  super.endOfListThread();
}

/**
 * External rows open the stored catalog data in a detail window that is created once and reused;
 * all other rows use the normal presentation.
 */
protected void presentButtonAction() 
  {
  Identifier id = getSelectedIdentifier();
  if (id.getIntIdentifier(0) == EXTERNAL_PSEUDO_NI)
    {
    if (detailFrame == null)
      detailFrame = new FrKataDtCataData();
    detailFrame.present(currentExternalCatalogData.elementAt(id.getIntIdentifier(1)));
    }
  else
    {
    super.presentButtonAction();
    }
  }

/**
 * For an external row this starts a new record and pre-fills the property inlay from the external
 * data; the medium type is stored before newButtonAction runs, so getSelectedMedart can return it.
 */
protected void copyButtonAction() 
  {
  Identifier id = getSelectedIdentifier();
  if (id.getIntIdentifier(0) == EXTERNAL_PSEUDO_NI)
    {
    CatalogData currentData = currentExternalCatalogData.elementAt(id.getIntIdentifier(1));
    selectedMedart = currentData.medArtKb;
    newButtonAction();
    ((KataPropertyInlay)getAssociatedPropertyAdministrationInlay()).preAllocate(currentData);
    }
  else
    {
    super.copyButtonAction();
    }
  }

/**
 * For external rows, returns the type stored by copyButtonAction, since such rows have no catalog
 * record to read it from.
 */
protected String getSelectedMedart()
  {
  if (getSelectedIdentifier().getIntIdentifier(0) == EXTERNAL_PSEUDO_NI)
    return selectedMedart;
  else return super.getSelectedMedart();
  }

/**
 * Also closes the shared catchword window, if one was ever created, before the base class closes
 * this instance.
 */
public void closeInstance()
  {
  if (catchwordSelection != null) catchwordSelection.closeInstance();
  super.closeInstance();
  }
}
