/*
 * Lists catalogue entries (media type and short RAK line) that match a SQL where-condition built
 * from the search fields. getWhereCondition tries the rules in a fixed order: a media barcode
 * first, then a purchase code, then an ISBN, and otherwise an AND of the title, author,
 * classification and group filters. After a barcode search that yields exactly one row,
 * completeListFill selects that row and opens the property view on the scanned medium. The new
 * button shows a popup of media kinds, and actionPerformed sets currentMedartKb and
 * newCatalogEntry before delegating to the inherited creation logic.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;
import de.lorvatra.wuic.AbstractDataListFrame;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.ChoiceManagerByDataObject;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMandant;
import lib.data.DoMedArt;
import lib.data.DoMediAbh;
import lib.data.DoMedien;
import lib.data.DoSprache;
import lib.data.KataWhereCondition;

public class KataSearchListInlay extends KataSearchListInlayStd
{
  /**
   * kaufcode is only consulted in getWhereCondition when it is non-null.
   */
  private MustTextField tfMedienEtik, kaufcode, tfISBN, tfSignatur;
  /**
   * Exactly one of classi and tfSignatur is created in initCalledByColumnDataListArea, depending
   * on the SYSTEMID_CONCEPT parameter, so both are null-checked before use.
   */
  private CleartextClassification classi;
  private MustTextField tfTitel, tfAutor;
  private MustCheckBox cbNE;
  /**
   * fachbereich and mandant may stay null; mandant is only created when at least one DoMandant row
   * exists.
   */
  private HalfDataComboBox mediaTypeBox, sprache, fachbereich, mandant;
  /**
   * Built on the first press of the new button and reused afterwards.
   */
  private MustPopupMenu mustPopupMenu;

  /**
   * Selects the ORDER BY column returned by getOrderByFields.
   */
  private static final int
    LIST_BY_RAKkurz = 0,
    LIST_BY_ISBN = 1;

  private int listMode = LIST_BY_RAKkurz;

  /**
   * Set to true by every media-creation command in actionPerformed and reset to false at the start
   * of each action.
   */
  private boolean newCatalogEntry;
  /**
   * doMedien1 and doMediAbh are created lazily and shared by getWhereCondition and
   * completeListFill to resolve a barcode to a catalogue number.
   */
  private DoMedien doMedien1;
  private DoMediAbh doMediAbh;


  public KataSearchListInlay(AbstractDataListInlay.Owner owner)
  {
    super(owner);
  }



  /**
   * Two columns, in the same order as the two values returned by getRowObjects.
   */
  @Override
  protected String[] getColumnNames()
  {
    return new String[] {R.getString("MA"), R.getString("Titel")};
  }



  @Override
  protected void initCalledByColumnDataListArea()
  {
    setHelpContext("Cataladm");
    super.initCalledByColumnDataListArea();

    // 35 and 300 pixels for the media-type and title columns; the media-type column is capped at
    // 50.
    setPreferredColumnWidth(new int[] {35, 300});
    setMaxColumnWidth(0, 50);
    if (owner.getFrame() instanceof AbstractDataListFrame)
      selectTable.setPreferredScrollableViewportSize(new Dimension(200, 200));


    // With automatic filling off, the list stays empty until the user starts a search.
    setAutoInitialListFill(false);
    newPanel(R.getString("Nummern"));

    tfMedienEtik = createTextField(R.getString("Medien-Barcode"), 15);
    tfMedienEtik.setOnSelectAllOnFocusGained();

    tfISBN = createTextField(R.getString("ISBN"), 17);
    tfISBN.setOnSelectAllOnFocusGained();


    // With concept "K" the classification is chosen from a KlarSyst list; otherwise it is typed as
    // a signature, with a button that opens the classification tree.
    if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)))
      classi = createCleartextClassification(R.getString("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3);
    else
    {
      tfSignatur = createTextField(R.getString("Systematikgruppe"), 15);
      // Font size 16 or above switches to the larger 24-pixel icon.
      String buttonImageName = "Open16.gif";
      if (Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16)
        buttonImageName = "Open24.gif";

      MustButton mustButton = MustButton.create(buttonImageName, "...");
      mustButton.setToolTipText(R.getString("Stellt_die_Systematik_in_einem_Baum_dar"));
      mustButton.setPreferredSize(new Dimension(30, 20));
      append(mustButton);
      mustButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          generalActionBeginnung();
          // The tree window is handed tfSignatur as its target field.
          FrSyst.getOrCreateMainInstance().open(tfSignatur);
        }
      });
    }

    newPanel(R.getString("Recherche"));

    tfTitel = createTextField(R.getString("Titel(fragment)"), 25);
    tfAutor = createTextField(R.getString("Autor(fragment)"), 20);
    // Ties tfAutor to the Autor column of DoKata; the manager is not kept in a field.
    new ChoiceManagerByDataObject(tfAutor, new DoKata(GlobalInWui.getInstance()), "Autor");

    cbNE = new MustCheckBox(R.getString("NE"));
    currentAttributeList.append(cbNE);
    cbNE.setToolTipText(R.getString("Name_auch_in_Nebeneintraegen_suchen"));
    // Preselected, so by default an author search also covers NebenEintr and Herausgeb in
    // getWhereCondition.
    cbNE.setSelected(true);

    createTextFieldForGlobalSearch(R.getString("Globale_Suche"), 40);

    newPanel(R.getString("Gruppen"));

    mediaTypeBox = createComboBox(R.getString("Medienart"), new DoMedArt(), "MedArtBz", "MedArtBz", R.getString("<alle>"));
    mediaTypeBox.setFilterCondition("verbergen", false);
    sprache = createComboBox(R.getString("Sprache"), new DoSprache(), "SpracheBz", "position, SpracheBz", R.getString("<alle>"));
    // Probe query: the mandator box is only added if at least one DoMandant row exists, and the
    // query is closed before the box is created.
    DoMandant mandantCheck = new DoMandant();
    mandantCheck.select("*");
    boolean createMandatorBox = mandantCheck.nextRow();
    mandantCheck.closeQuery();
    if (createMandatorBox)
      mandant = createComboBox(R.getString("Mandant"), new DoMandant(), "MandantBz");

    createBREButton();

    // A user whose mandator limitation is -2 cannot create new media.
    buttonNew.setEnabled(GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation() != -2);
    buttonNew.setText(R.getString("Neues_Medium"));

    // When RFID is available, the frame is registered as a suspender with the RFID controller.
    if (GlobalInWui.getInstance().gotRFID())
      GlobalInWui.getInstance().getRFIDController().addSuspender(getFrame());
  }



  /**
   * Global search also matches entries whose classification name contains the text, for example
   * "Kunst" gives KlarSystBz like '%Kunst%'; the text passes through sqlSecure first.
   */
  @Override
  protected String getAdditionalWhereConditionForGlobalSearch()
  {
    return "KlarSystNi in (select KlarSystNi from KlarSyst where " +
      "KlarSystBz like '%" + getListDataObject().sqlSecure(globalSearchTextField.getText()) + "%')";
  }



  /**
   * Loads the row's catalogue record into the reusable doKata2 and joins media type, first RAK
   * line and ISBN with " / ".
   */
  @Override
  public String getItem(int row)
  {
    if (doKata2 == null)
      doKata2 = new DoKata(GlobalInWui.getInstance());

    doKata2.load(selectTableModel.getIdentifier(row));

    return doKata2.getText("MedArtKb") +
      " / " + doKata2.getRAKline1() + " / " + doKata2.getText("ISBN");
  }





	/**
	 * With several rows selected, deletion goes straight to the superclass. With one row, the
	 * superclass deletes it if isDeletionAllowed agrees; otherwise every medium of that entry is
	 * collected and handed to the media deletion dialog.
	 */
	protected void deleteButtonAction()
	{
		if (getSelectedItems().length > 1)
		{
			super.deleteButtonAction();
			return;
		}

		Vector selectedIdentifierAsVector = getSelectedIdentifierAsVector();
		if (getListDataObject().isDeletionAllowed((Identifier) selectedIdentifierAsVector.firstElement()))
			super.deleteButtonAction();
		else
		{
			DoMedien doMedien = new DoMedien(Global.getInstance());
			Identifier identifier;
			Vector identifierVector = new Vector();
			for (java.util.Iterator iteratorIdentifier = selectedIdentifierAsVector.iterator();
				iteratorIdentifier.hasNext(); )
			{
				identifier = (Identifier) iteratorIdentifier.next();
				// Selects the MedienNi of every medium that belongs to this catalogue number; the
				// query is closed before the next identifier reuses doMedien.
				doMedien.select("MedienNi", "KatalogNi = " + identifier.getIntIdentifier());
				while (doMedien.nextRow())
					identifierVector.add(new Identifier(doMedien.getIdentifyValueInt()));
				doMedien.closeQuery();
			}

			DlMedienDelConf dlDelete = new DlMedienDelConf(getFrame(), GlobalInWui.getInstance());

			// The selection is cleared and the message is kept only when the dialog reports
			// success.
			if (dlDelete.present(identifierVector))
			{
				clearSelection();
				setMessageToKeep(getTranslation("TEXT_ENTRY_DELETED"));
			}
		}
	}



  /**
   * Closes each inherited frame and destroys each inherited property inlay that was created, then
   * calls super.free last.
   */
  @Override
  protected void free()
  {
    closeDestroy(frKataPrBk);
    closeDestroy(frKataPrNp);
    closeDestroy(frKataPrSc);
    closeDestroy(frKataPrEs);
    closeDestroy(frKataPrGm);
    closeDestroy(frKataPrVideo);
    closeDestroy(frKataPrOt);
    if (kpiBk != null)
      kpiBk.destroy();
    if (kpiNp != null)
      kpiNp.destroy();
    if (kpiSc != null)
      kpiSc.destroy();
    if (kpiGm != null)
      kpiGm.destroy();
    if (kpiEs != null)
      kpiEs.destroy();
    if (kpiVideo != null)
      kpiVideo.destroy();
    if (kpiOt != null)
      kpiOt.destroy();
    super.free();
  }



  @Override
  protected void delayedInititialActions()
  {
    // The barcode field gets the first focus, so a scan can be entered right away.
    tfMedienEtik.requestFocus();
  }



  @Override
  protected DataObject createListDataObjects(Connection connection)
  {
    return new DoKata(connection, GlobalInWui.getInstance());
  }



  /**
   * SortFolge and ISBN serve getOrderByFields; MedArtKb and RAKkurz serve getRowObjects and
   * getItem.
   */
  @Override
  public String getSelectionFields()
  {
    return "KatalogNi"
      + ", " + "MedArtKb"
      + ", " + "SortFolge"
      + ", " + "RAKkurz"
      + ", " + "ISBN";
  }



  /**
   * Returns as soon as one rule applies, so a barcode overrides every other field and an ISBN
   * overrides the combined filters.
   */
  @Override
  public String getWhereCondition()
  {
    // The barcode is looked up as a medium barcode first, then as a DoMediAbh barcode whose
    // MedienNi leads to the medium; if neither is found, katalogNi stays -1.
    if (!(tfMedienEtik.getText().trim().equals("")))
    {
      if (doMedien1 == null)
        doMedien1 = new DoMedien(GlobalInWui.getInstance());

      if (doMediAbh == null)
        doMediAbh = new DoMediAbh();

      int katalogNi = -1;

      if (doMedien1.loadByBarcode(tfMedienEtik.getText()))
        katalogNi = doMedien1.getInt("KatalogNi");
      else if (doMediAbh.loadByBarcode(tfMedienEtik.getText()))
        if (doMedien1.load(doMediAbh.getInt("MedienNi")))
          katalogNi = doMedien1.getInt("KatalogNi");

      return "KatalogNi = " + katalogNi;
    }

    // Exact purchase-code match.
    if (kaufcode != null && !(kaufcode.getText().trim().equals("")))
      return "KaufCode = '" + getListDataObject().sqlSecure(kaufcode.getText()) + "'";

    if (!(tfISBN.getText().trim().equals("")))
    {
      // Matches ISBN exactly, or EAN against the input with hyphens removed.
      String whereCondition = "ISBN = '" + getListDataObject().sqlSecure(tfISBN.getText()) + "'" +
        " or EAN = '" + getListDataObject().sqlSecure(removeHyphen(tfISBN.getText())) + "'";

      // Hyphenated ISBN-13: "978-3-16-148410-0" loses "978-" and is cut to 12 characters,
      // "3-16-148410-", so a hyphenated ISBN-10 with any check digit matches.
      if (tfISBN.getText().startsWith("978-") || tfISBN.getText().startsWith("979-"))
      {
        String truncatedIsbn = tfISBN.getText().substring(4);
        if (truncatedIsbn.length() > 12)
          truncatedIsbn = truncatedIsbn.substring(0, 12);
        whereCondition += " or ISBN like '" + getListDataObject().sqlSecure(truncatedIsbn) + "%'";
      }
      else if (tfISBN.getText().startsWith("978") || tfISBN.getText().startsWith("979"))
      {
        // ISBN-13 without hyphens. For example, "9783161484100" loses "978" and the check digit,
        // "316148410", so a stored ISBN-10 matches with or without hyphens.
        String truncatedIsbn = removeHyphen(tfISBN.getText()).substring(3);
        if (truncatedIsbn.length() > 9)
          truncatedIsbn = truncatedIsbn.substring(0, 9);
        whereCondition += " or REPLACE(ISBN, '-', '') like '" + getListDataObject().sqlSecure(truncatedIsbn) + "%'";
      }
      else
      {
        // Any other input is treated as an ISBN-10: "3-16-148410-0" becomes "978-3-16-148410-0"
        // and is cut to 16 characters, "978-3-16-148410-", so it finds the stored ISBN-13.
        String newSearchString = "978-" + tfISBN.getText();
        if (newSearchString.length() > 16)
          newSearchString = newSearchString.substring(0, 16);
        whereCondition += " or ISBN like '" + getListDataObject().sqlSecure(newSearchString) + "%'";
      }
      Logger.getInstance().debug(getClass(), "whereCondition = " + whereCondition);
      return whereCondition;
    }

    // The second argument is true unless the current user is lender-only.
    KataWhereCondition condition = new KataWhereCondition(getListDataObject(), !GlobalInWui.getInstance().getCurrentUser().isLenderOnly());

    // Title and author fragments are normalised by getSearchValue and wrapped in % for a substring
    // match.
    if (!tfTitel.getText().equals(""))
      condition.append("TitelSF", "%" + StringFunctions.getSearchValue(tfTitel.getText()) + "%");
    if (!tfAutor.getText().equals(""))
    {
      // When NE is checked, the author, NebenEintr and Herausgeb terms are bracketed together, so
      // their ORs do not escape the surrounding AND terms; the last two use the raw text without
      // normalisation.
      if (cbNE.isSelected())
        condition.openBracket();

      condition.append("AutorSF", "%" + StringFunctions.getSearchValue(tfAutor.getText()) + "%");
      if (cbNE.isSelected())
      {
        condition.appendOr("NebenEintr", "%" + tfAutor.getText() + "%");
        condition.appendOr("Herausgeb", "%" + tfAutor.getText() + "%");
        condition.closeBracket();
      }
    }
    if (tfSignatur != null && !tfSignatur.getText().equals(""))
    {
      condition.appendSystemIdSearch(tfSignatur.getText(), true);
    }

    if (classi != null && classi.getSelectedInternalNumber() > 0)
    {
      // selected classification plus up to two levels of subordinate classifications
      int systematikIdentifier = classi.getSelectedInternalNumber();
      // With classification 5 selected, this matches KlarSystNi 5, any entry whose parent
      // KlarSyUeNi is 5, and any entry whose parent's parent is 5, all inside one bracket.
      condition.openBracket();
      condition.append("KlarSystNi", systematikIdentifier);
      condition.append(" or KlarSystNi > 0" +
        " and KlarSystNi in (select KlarSystNi" +
          " from KlarSyst where KlarSyUeNi = " + systematikIdentifier + ")");
      condition.append(" or KlarSystNi > 0" +
        " and KlarSystNi in (select KlarSystNi" +
          " from KlarSyst where KlarSyUeNi > 0" +
          " and KlarSyUeNi in (select KlarSystNi" +
            " from KlarSyst where KlarSyUeNi = " + systematikIdentifier + "))");
      condition.closeBracket();
    }

    // Each group box adds a condition only when isSpecialChoice is true; fachbereich and mandant
    // are also skipped when null.
    if (mediaTypeBox.isSpecialChoice())
      condition.append("MedArtKb", mediaTypeBox.getSelectedIdentifier().getStringIdentifier());
    if (sprache.isSpecialChoice())
      condition.append("SpracheNi", sprache.getSelectedIdentifier().getIntIdentifier());
    if (fachbereich != null && fachbereich.isSpecialChoice())
      condition.append("FachberNi", fachbereich.getSelectedIdentifier().getIntIdentifier());
    if (mandant != null && mandant.isSpecialChoice())
      condition.append("MandantNi", mandant.getSelectedIdentifier().getIntIdentifier());

    return condition.toString();
  }



  private String removeHyphen(String value)
  {
    return StringFunctions.replaceAll(value, "-", "");
  }



  /**
   * Any unknown listMode yields an empty ORDER BY field list.
   */
  public String getOrderByFields()
  {
    switch (listMode)
    {
      case LIST_BY_RAKkurz:
        return "SortFolge";

      case LIST_BY_ISBN:
        return "ISBN";
    }
    return "";
  }



  /**
   * The media-type display object is looked up by the trimmed MedArtKb; RAKkurz fills the title
   * column.
   */
  public Object[] getRowObjects()
  {
    return
      new Object[]
        {
          GlobalInWui.getInstance().getMedartObject(
            getListDataObject().getText("MedArtKb").trim()),
            getListDataObject().getText("RAKkurz")
        };
  }



  /**
   * After a barcode search with exactly one hit, the row is selected and its property view opens.
   * For a user with a positive mandator limitation, the barcode is resolved again and the method
   * returns early if the entry belongs to another mandator.
   */
  protected void completeListFill()
  {
    super.completeListFill();

    if (tfMedienEtik.getText().length() > 0 && selectTableModel.getRowCount() == 1)
    {
      selectTable.setRowSelectionInterval(0, 0);

      if (GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation() > 0)
      {
        if (doKata2 == null)
          doKata2 = new DoKata(GlobalInWui.getInstance());
        if (doMedien1 == null)
          doMedien1 = new DoMedien(GlobalInWui.getInstance());
        if (doMediAbh == null)
          doMediAbh = new DoMediAbh();

        int katalogNi = -1;

        if (doMedien1.loadByBarcode(tfMedienEtik.getText()))
          katalogNi = doMedien1.getInt("KatalogNi");
        else if (doMediAbh.loadByBarcode(tfMedienEtik.getText()))
          if (doMedien1.load(doMediAbh.getInt("MedienNi")))
            katalogNi = doMedien1.getInt("KatalogNi");

        // An unresolved barcode leaves katalogNi at -1, which is loaded as is.
        doKata2.load(katalogNi);
        if (doKata2.getInt("MandantNi") != GlobalInWui.getInstance().getCurrentUser().getMandatorLimitation())
          return;
      }

      propertyButtonAction();
      // Queued on the event thread, so showMedium runs after the current event handling that
      // includes propertyButtonAction.
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          ((KataPropertyInlay) getAssociatedPropertyAdministrationInlay()).showMedium(tfMedienEtik.getText());
        }
      });
    }
  }



	/**
	 * The command strings given here are the ones matched in actionPerformed.
	 */
	protected void newButtonAction()
	{
		if (mustPopupMenu == null)
		{
			mustPopupMenu = new MustPopupMenu(this, buttonNew);
			mustPopupMenu.addMenuItem(R.getString("Buch"), "NewBook");
			mustPopupMenu.addMenuItem("eBook", "NewEbook");
			mustPopupMenu.addMenuItem("eAudio", "NewEaudio");
			mustPopupMenu.addMenuItem(R.getString("Zeitschrift"), "NewNp");
			mustPopupMenu.addMenuItem("ePaper", "NewEpaper");
			mustPopupMenu.addMenuItem(R.getString("Tontraeger"), "NewSc");
			mustPopupMenu.addMenuItem("eMusic", "newEmusic");
			mustPopupMenu.addMenuItem("DVD", "NewDvd");
			mustPopupMenu.addMenuItem("Blue-ray disc", "NewBd");
			mustPopupMenu.addMenuItem("eVideo", "NewEvi");
			mustPopupMenu.addMenuItem(R.getString("Spiel"), "NewGm");
			mustPopupMenu.addMenuItem(R.getString("Aufsatz"), "NewEs");
			mustPopupMenu.addMenuItem(R.getString("Sonstige_Medienart"), "NewOt");
		}
		mustPopupMenu.setVisible(true);
	}



	/**
	 * Each media command records the media type in currentMedartKb. Print kinds go through
	 * super.newButtonAction, while electronic kinds and Blu-ray go through newButtonActionSpecial
	 * with an index. For example, NewEpaper uses description 10 and index 10, but NewEbook uses
	 * description 0 with index 6.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// Reset first, so any command that is not a media creation leaves the flag false.
		newCatalogEntry = false;

		String actionCommand = ev.getActionCommand();
		if (actionCommand.equals("NewBook"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[0];
			super.newButtonAction();
		}
		else 	if (actionCommand.equals("NewEbook"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[0];
			newButtonActionSpecial(6);
		}
		else 	if (actionCommand.equals("NewEaudio"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[0];
			newButtonActionSpecial(7);
		}
		else if (actionCommand.equals("NewNp"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[1];
			super.newButtonAction();
		}
		else if (actionCommand.equals("NewEpaper"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[10];
			newButtonActionSpecial(10);
		}
		else if (actionCommand.equals("NewSc"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[2];
			super.newButtonAction();
		}
		else 	if (actionCommand.equals("newEmusic"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[8];
			newButtonActionSpecial(8);
		}
		else if (actionCommand.equals("NewGm"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[4];
			super.newButtonAction();
		}
		else if (actionCommand.equals("NewEs"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[5];
			super.newButtonAction();
		}
		else if (actionCommand.equals("NewDvd"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[11];
			super.newButtonAction();
		}
		else if (actionCommand.equals("NewBd"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[12];
			newButtonActionSpecial(12);
		}
		else 	if (actionCommand.equals("NewEvi"))
		{
			newCatalogEntry = true;
			currentMedartKb = DoMedArt.StaticShortDescriptions[9];
			newButtonActionSpecial(9);
		}
		else if (actionCommand.equals("NewOt"))
		{
			newCatalogEntry = true;
			currentMedartKb = "other";
			super.newButtonAction();
		}
		else if ("mergeAction".equals(ev.getActionCommand()))
		{
			generalActionBeginnung();
			// The merge of the selected entries runs only after the user confirms the warning
			// dialog; generalActionEnding runs either way.
			if (StandardDialog.generalConfirme(getFrame(),
				new String[] { R.getString("Zusammenfuehrung_EZ1"),
				R.getString("Zusammenfuehrung_EZ2"),
				R.getString("Zusammenfuehrung_EZ3"),
				R.getString("Zusammenfuehrung_EZ4"),
				"",
				R.getString("Wollen_Sie_fortfahren")}))
				Global.getInstance().getDataManager().mergeMedia(getSelectedIdentifiers(), GlobalInWui.getInstance());
			generalActionEnding();
		}
		else
			super.actionPerformed(ev);
	}



	/**
	 * medartIndex is set on the property inlay before the inherited creation starts, so that logic
	 * already has the value.
	 */
	protected void newButtonActionSpecial(int medartIndex)
	{
		((KataPropertyInlay) getAssociatedPropertyAdministrationInlay()).medartIndex = medartIndex;
		super.newButtonAction();
	}

}
