/*
 * Lets a user scan an ISBN and a media barcode to queue pending catalogue entries, and runs a
 * background wizard that fetches catalogue data for those entries. listButtonAction checks both
 * fields through isInputAccepted, then reuses or creates a Katalog row, creates a Medien row
 * linked to it and saves a pending row holding both numbers. The inherited list refresh fills the
 * table through createListDataObjects, getWhereCondition and getRowObjects, using the
 * ForListThread data objects, while user actions use the separate ForUserInteraction objects.
 * WizardThread polls pending rows with StatImp up to 2, fetches data for each ISBN and sets the
 * status to 4 on success or 3 on failure; startOrStopWizardThread starts it or detaches it.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ThreadController;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.CleartextClassification;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lib.actions.LabelPrintAction;
import lib.common.ApplConst;
import lib.common.CatalogDataFetchThread;
import lib.common.Global;
import lib.common.ImageFetcher;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKatPending;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedArt;
import lib.data.DoMedien;

/**
 * Relabels the inherited list button to submit the scanned pair, and maps pending rows to their
 * catalogue identifiers in the selection methods except during a delete.
 */
public class KatPendingSearchListInlay extends KataSearchListInlayStd {
  /**
   * Counts Katalog rows; prepared once in initCalledByColumnDataListArea and run on each submit to
   * enforce the catalogue size limit; stays null if preparing fails.
   */
  private PreparedStatement stmt;
  /**
   * Current row of the list query, created by createListDataObjects and read by getRowObjects for
   * each listed row.
   */
  private DoKatPending doKatPendingForListThread;
  /**
   * Used for submits, selection lookups and property loads, kept apart from the ForListThread
   * objects that the list refresh moves row by row.
   */
  private DoKatPending doKatPendingForUserInteraction;
  private DoKata doKataForListThread;
  private DoKata doKataForUserInteraction;
  private DoMedien doMedienForListThread;
  private DoMedien doMedienForUserInteraction;
  private MustTextField tfSignatur;
  private CleartextClassification classi;
  private MustTextField raum;
  private MustTextField iSBN;
  private MustTextField medienEtik;
  private MustCheckBox cbRetry;
  private MustCheckBox cbRemove;
  private WizardThread wizardThread;
  /**
   * Loop flag of WizardThread, also returned by its controller's isToCancel; set by
   * startOrStopWizardThread and cleared when the wizard's sleep is interrupted.
   */
  private boolean isWizardToRun;
  private ImageFetcher imageFetcher;
  /**
   * Katalog number found by isInputAccepted for the entered ISBN, or 0; a positive value makes
   * listButtonAction add a copy to that entry instead of creating one.
   */
  private int enteredKatalogNi;
  /**
   * Medien number of an existing item with the entered barcode; isInputAccepted sets it and then
   * rejects the input.
   */
  private int enteredMedienNi;

  public KatPendingSearchListInlay(AbstractDataListInlay.Owner owner) {
    super(owner);
  }

  @Override
  protected void initCalledByColumnDataListArea() {
    try {
      // If preparing fails the error is logged and stmt stays null.
      stmt = Global.getInstance().getMainConnection().prepareStatement("select count(*) from Katalog");
    } catch(SQLException e) {
      Logger.getInstance().error(getClass(), e);
    }
    setTitle(R.getString("ISBN_und_Medien_miteinander_verknuepfen") + ":");
    setHelpContext("Enquiry");

    doKatPendingForUserInteraction = new DoKatPending();
    doKatPendingForUserInteraction.setSilentUpdate(true);
    doKataForListThread = new DoKata(GlobalInWui.getInstance());
    doKataForUserInteraction = new DoKata(GlobalInWui.getInstance());
    doMedienForListThread = new DoMedien(GlobalInWui.getInstance());
    doMedienForUserInteraction = new DoMedien(GlobalInWui.getInstance());
    cbRetry = new MustCheckBox(R.getString("Neuer_Versuch"));
    cbRemove = new MustCheckBox(R.getString("Erledigte_entfernen"));

    doKatPendingForUserInteraction.setSilentUpdate(true);

    // Preferred widths in the order of the six columns from getColumnNames: ISBN 50, barcode 35,
    // status 10, title 100, signature 25, remark 35.
    Vector vector = new Vector();
    vector.add(Integer.valueOf(50));
    vector.add(Integer.valueOf(35));
    vector.add(Integer.valueOf(10));
    vector.add(Integer.valueOf(100));
    vector.add(Integer.valueOf(25));
    vector.add(Integer.valueOf(35));

    setPreferredColumnWidth(toIntArray(vector));
    
    // Entries come only from submitting a scanned pair, so the New and Copy buttons are removed
    // and the list button becomes the submit button.
    panelSelectButtons.remove(buttonNew);
    
    buttonList.setText(R.getString("Uebergeben"));
    panelButtons.remove(buttonCopy);
    
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));

    currentAttributeList = new AttributeList();
    panel.add(currentAttributeList);
    panel.add(new JLabel("           "));
    panel.add(new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage("bin/images/zauberer-22366.gif"))));
    
    JScrollPane pane = new JScrollPane();
    pane.getViewport().setView(panel);
    panelTop.add(pane, BorderLayout.CENTER);
    
    String iconName = "Open16.gif";
    // Under system concept K the group is picked from the classification list and stored as
    // KlarSystNi; otherwise it is typed as SystemId text, with a button that opens the
    // classification tree to fill the field.
    if("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
      classi = createCleartextClassification(R.getString("Systematikgruppe"), new DoKlarSyst(), "KlarSystBz", 3);
      classi.setToolTipText(R.getString("weist_allen_erfassten_Medien_diese_Signatur_zu"));
      currentAttributeList.append(R.getString("Optionale_Angabe"));
    } else {
      tfSignatur = createTextField(R.getString("Systematikgruppe"), 15);
      tfSignatur.setToolTipText(R.getString("weist_allen_erfassten_Medien_diese_Signatur_zu"));
      currentAttributeList.append(R.getString("Optionale_Angabe"));
      
      // Font sizes of 16 and above switch to the 24-pixel open icon.
      if(Global.getInstance().getParametersFromPropertyFiles().getFontSize() >= 16) {
        iconName = "Open24.gif";
      }
      MustButton button = MustButton.create(iconName, "...");
      button.setToolTipText(R.getString("Stellt_die_Systematik_in_einem_Baum_dar"));
      button.setPreferredSize(new Dimension(30, 20));
      append(button);
      button.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionevent) {
          generalActionBeginnung();
          FrSyst.getOrCreateMainInstance().open(tfSignatur);
        }
      });
    }
    raum = createTextField(R.getString("Raum"), 30);
    currentAttributeList.append(R.getString("Optionale_Angabe"));
    iSBN = createTextField(R.getString("ISBN"), 17);
    medienEtik = createTextField(R.getString("Medien-Barcode"), 20);    
    // The submit button and both wizard check boxes sit in the same attribute list as the input
    // fields.
    currentAttributeList.append("", buttonList);
    currentAttributeList.append("", cbRetry);
    currentAttributeList.append("", cbRemove);
    cbRetry.setToolTipText(R.getString("Erneuter_Versuch,_Daten_zu_beziehen"));

    panelTop.remove(panelSelectButtons);

    // Whenever the window regains focus, the cursor goes to the barcode field if the ISBN is
    // already valid, otherwise to the end of the ISBN text, so scanning can continue.
    getFrame().addWindowFocusListener(new WindowFocusListener() {
      public void windowLostFocus(WindowEvent windowevent) {
      }

      public void windowGainedFocus(WindowEvent windowevent) {
        if(Global.getInstance().isIsbnValid(iSBN.getText())) {
          medienEtik.requestFocus();
        } else {
          iSBN.requestFocus();
          if(iSBN.getText().length() > 0) {
            iSBN.setCaretPosition(iSBN.getText().length());
          }
        }
      }
    });
  }

  public String getDifferingIconName() {
    return "wizard16.png";
  }

  protected String[] getColumnNames() {
    Vector vector = new Vector();
    vector.add(R.getString("ISBN"));
    vector.add(R.getString("Medien-Barcode"));
    vector.add(R.getString("Status"));
    vector.add(R.getString("Titel"));
    vector.add(R.getString("Signatur"));
    vector.add(R.getString("Anmerkung"));
    return (String[])vector.toArray(new String[vector.size()]);
  }

  protected DataObject createListDataObjects(Connection anonConnection) {
    // Also kept in doKatPendingForListThread, which getRowObjects reads for the current row.
    return doKatPendingForListThread = new DoKatPending();
  }

  public String getSelectionFields() {
    return "*";
  }

  public String getWhereCondition() {
    // Built from the DoKata list object, not from the pending object being listed.
    return new WhereCondition(doKataForListThread).toString();
  }

  public String getOrderByFields() {
    // Groups by import status, then newest capture date and time first, then ISBN.
    return "StatImp, ErfassDat desc, ErfassZeit desc, ISBN";
  }

  public Object[] getRowObjects() {
    // Loads the catalogue and media rows the current pending row points to; StatImp is used as an
    // index into IMPORTSTATUUS, so it must lie within that array.
    doKataForListThread.load(doKatPendingForListThread.getInt("KatalogNi"));
    doMedienForListThread.load(doKatPendingForListThread.getInt("MedienNi"));
    return new Object[] { doKataForListThread.getText("ISBN"),
                          doMedienForListThread.getText("MedienEtik"),
                          ApplConst.IMPORTSTATUUS[doKatPendingForListThread.getInt("StatImp")],
                          doKataForListThread.getRAKline1(),
                          doKataForListThread.getSignature(),
                          doKatPendingForListThread.getText("Anmerkung") };
  }

  protected void delayedInititialActions() {
    iSBN.requestFocus();
  }

  protected void listButtonAction() {
    ResultSet resultset = null;
    try {
      // A SQLException here is only printed, and the submit then goes on without the limit check.
      resultset = stmt.executeQuery();
      // foreign data import is refused once the catalogue holds more than 100 entries
      if(resultset.next() && resultset.getInt(1) > 100) {
        StandardDialog.presentText(getFrame(), new String[] { R.getString("Die_maximale_Anzahl_von_Buechern_ist_erreicht.")
                                                            , R.getString("Fremddaten-Import_ist_nicht_mehr_moeglich.")
                                                            , R.getString("Perpustakaan_Standard_oder_Perpustakaan_Professional")
                                                            , ""
                                                            , R.getString("(Bestellformular_im_Menü_Hilfe.)")
                                                            }); 
        return;
      }
    } catch(SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if(resultset != null) {
          resultset.close();
        }
      } catch(SQLException e) {
        e.printStackTrace();
      }
    }
    
    if(isInputAccepted()) {
      // With RFID present, open and in write mode P, the barcode is first written to the tag as
      // item id with the default media type; if that write fails nothing is saved.
      if(GlobalInWui.getInstance().gotRFID() && GlobalInWui.getInstance().getRFIDController().isOpen() 
          && "P".equals(Parameter.getInstance().getValue(Parameter.RFID_WRITE))
          && ! GlobalInWui.getInstance().getRFIDController().writeItemId(medienEtik.getText(), DoMedArt.StaticShortDescriptions[0])) {
        return;
      }

      // Starts the pending row that links ISBN, barcode, catalogue number and media number.
      doKatPendingForUserInteraction.newRow();
      doKatPendingForUserInteraction.setText("ISBN", iSBN.getText());
      doKatPendingForUserInteraction.setText("MedienEtik", medienEtik.getText());
      // A positive enteredKatalogNi means the ISBN already exists for this mandator, so the row
      // gets status 4 and a copy remark at once; doKataForUserInteraction still holds that
      // catalogue row from isInputAccepted, which is what the label uses.
      if(enteredKatalogNi > 0) {
        doKatPendingForUserInteraction.setInt("KatalogNi", enteredKatalogNi);
        doKatPendingForUserInteraction.setInt("StatImp", 4);
        doKatPendingForUserInteraction.setText("Anmerkung", R.getString("Mehrfachexemplar"));
        printLabel(doKataForUserInteraction);
      } else {
        // Otherwise a placeholder catalogue row is saved with the default media type and the title
        // "ISBN " plus the number, e.g. "ISBN 9780000000000", for the wizard to fill later.
        doKataForUserInteraction.newRowWithNextIdentifierAllocation();
        int mandant = GlobalInWui.getInstance().getCurrentUser().getMandator();
        // A mandator of 0 or less leaves MandantNi unset.
        if(mandant > 0) {
          doKataForUserInteraction.setInt("MandantNi", mandant);
        }
        doKataForUserInteraction.setText("MedArtKb", DoMedArt.StaticShortDescriptions[0]);  //  Medienart 1 ist der Standard.
        doKataForUserInteraction.setText("ISBN", iSBN.getText());
        doKataForUserInteraction.setText("Titel", "ISBN "+iSBN.getText());
        if("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT))) {
          doKataForUserInteraction.setInt("KlarSystNi", classi.getSelectedInternalNumber());
        } else {
          doKataForUserInteraction.setText("SystemId", tfSignatur.getText());
        }
        doKataForUserInteraction.save();
        doKatPendingForUserInteraction.setInt("KatalogNi", doKataForUserInteraction.getIdentifyValueInt());
      }
      // The media row links to whichever catalogue row doKataForUserInteraction now holds, the
      // existing one or the new placeholder.
      doMedienForUserInteraction.newRowWithNextIdentifierAllocation();
      doMedienForUserInteraction.setInt("KatalogNi", doKataForUserInteraction.getIdentifyValueInt());
      doMedienForUserInteraction.setText("MedienEtik", medienEtik.getText());
      doMedienForUserInteraction.setText("RaumBez", raum.getText());
      doMedienForUserInteraction.save();
      doKatPendingForUserInteraction.setInt("MedienNi", doMedienForUserInteraction.getIdentifyValueInt());
      // Together with ErfassDat this time orders both the list and the wizard's queue.
      doKatPendingForUserInteraction.setTime("ErfassZeit", new Time(System.currentTimeMillis()));
      doKatPendingForUserInteraction.save();
      // Fields are cleared and focus returns to the ISBN for the next scan.
      iSBN.setText("");
      medienEtik.setText("");
      Global.getInstance().playGoodNbr();
      refreshList();
      iSBN.requestFocus();
      if(GlobalInWui.getInstance().gotRFID()) {
        GlobalInWui.getInstance().getRFIDController().addSuspender(getFrame());
      }
    }
  }

  private static int[] toIntArray(Vector vector) {
    int ai[] = new int[vector.size()];
    for(int i = 0; i < ai.length; i++) {
      ai[i] = ((Integer)vector.elementAt(i)).intValue();
    }

    return ai;
  }

  protected boolean isInputAccepted() {
    // Reset on every check so numbers from an earlier submit never reach listButtonAction.
    enteredKatalogNi = 0;
    enteredMedienNi = 0;

    if(iSBN.getText().length() == 0) {
      setMessageToKeep(R.getString("ISBN_muss_eingegeben_werden"), iSBN);
      Global.getInstance().playBadNbr();
      return false;
    } else if(!Global.getInstance().isIsbnValid(iSBN.getText())) {
      setMessageToKeep(R.getString("Formal_ungueltig"), iSBN);
      Global.getInstance().playBadNbr();
      return false;
    } else if(0 == medienEtik.getText().length()) {
      // An empty barcode right after an ISBN scan only moves focus to the barcode field, with no
      // error; from any other field it is reported.
      if(iSBN.hasFocus()) {
        medienEtik.requestFocus();
        return false;
      } else {
        setMessageToKeep(R.getString("Medien-Barcode_muss_eingegeben_werden"), medienEtik);
        Global.getInstance().playBadNbr();
        return false;
      }
    }
    // The ISBN lookup is limited to the current user's mandator; a match becomes the target
    // catalogue entry.
    if(doKataForUserInteraction.loadByISBN(iSBN.getText(), GlobalInWui.getInstance().getCurrentUser().getMandator())) {
      enteredKatalogNi = doKataForUserInteraction.getIdentifyValueInt();
    }
    // An existing barcode is rejected whether the ISBN is new or known.
    if(doMedienForUserInteraction.loadByBarcode(medienEtik.getText())) {
      enteredMedienNi = doMedienForUserInteraction.getIdentifyValueInt();
      setMessageToKeep(R.getString("Medien-Barcode_schon_vorhanden"), medienEtik);
      Global.getInstance().playBadNbr();
      return false;
    } 
    return super.isInputAccepted();
  }

  public void actionPerformed(ActionEvent event) {
    // For the properties action the selected pending row and its catalogue row are loaded first;
    // this requires a selected row.
    if(event.getSource().equals(buttonProperties) && selectTable.getSelectedRow() > -1) {
      doKatPendingForUserInteraction.load(selectTableModel.getIdentifier(selectTable.getSelectedRow()));
      doKataForUserInteraction.load(doKatPendingForUserInteraction.getInt("KatalogNi"));
    }
    // Marks whether the delete button caused this event; the selection methods then return the
    // pending rows' own identifiers instead of catalogue numbers.
    katPendingIdentifier = event.getSource().equals(buttonDelete);
    super.actionPerformed(event);
  }

  protected String getSelectedMedart() {
    // Needs a selected row; the media type comes from the catalogue entry of that pending row.
    doKatPendingForUserInteraction.load(selectTableModel.getIdentifier(selectTable.getSelectedRow()));
    doKataForUserInteraction.load(doKatPendingForUserInteraction.getInt("KatalogNi"));
    return doKataForUserInteraction.getText("MedArtKb");
  }

  public Identifier getSelectedIdentifier() {
    if(katPendingIdentifier) {
      return super.getSelectedIdentifier();
    }
    doKatPendingForUserInteraction.load(selectTableModel.getIdentifier(selectTable.getSelectedRow()));
    // A pending row without a catalogue number yields null.
    if(doKatPendingForUserInteraction.getInt("KatalogNi") == 0) {
      return null;
    }
    return new Identifier(doKatPendingForUserInteraction.getInt("KatalogNi"));
  }

  public Identifier[] getSelectedIdentifiers() {
    if(katPendingIdentifier) {
      return super.getSelectedIdentifiers();
    }
    // Each selected row maps to its KatalogNi; unlike getSelectedIdentifier, a 0 is not filtered
    // out and becomes an Identifier of 0.
    int selectedRows[] = selectTable.getSelectedRows();
    Identifier identifier[] = new Identifier[selectedRows.length];
    for(int i = 0; i < identifier.length; i++) {
      doKatPendingForUserInteraction.load(selectTableModel.getIdentifier(selectedRows[i]));
      identifier[i] = new Identifier(doKatPendingForUserInteraction.getInt("KatalogNi"));
    }
    return identifier;
  }

  public String getItem(int i) {
    // Joins the shown values of row i with " / ", skipping null cells, e.g. "A / B / C" for three
    // filled columns.
    String item = selectTableModel.getValueAsShownAt(i, 0).toString();
    for(int j = 1; j < selectTable.getColumnCount(); j++) {
      Object obj = selectTableModel.getValueAsShownAt(i, j);
      if(obj != null) {
        item = item + " / " + obj.toString();
      }
    }
    return item;
  }

  protected boolean delete(Identifier identifier) {
    boolean delete = super.delete(identifier);
    if(delete) {
      // After a successful delete, rows with that identifier are removed from the model directly,
      // so the table changes without a reload.
      for(int i = 0; i < selectTableModel.getRowCount(); i++) {
        if(selectTableModel.getIdentifier(i).equals(identifier)) {
          selectTableModel.removeRow(i);
          selectTable.fireSelectionChanged();
        }
      }
    }
    return delete;
  }

  protected boolean isModificationAllowed() {
    // Group ids compare as strings: "5", "05" and "1" pass, "6" and "50" fail, and "10" also
    // passes because its first character sorts before "5".
    return GlobalInWui.getInstance().getCurrentUser().getGroupId().compareTo("5") <= 0;
  }

  /**
   * Empty body, so no focus request goes to the list.
   */
  protected void requestListingFocus() {
  }

  /**
   * Has its own data objects, so its queries and saves leave the list and user rows where they
   * are; the one fetch object is reused for every ISBN and run synchronously in this thread.
   */
  class WizardThread extends InterruptibleBatchThread {
    private DoKatPending doKatPending2 = new DoKatPending();
    private DoKata doKata2 = new DoKata(GlobalInWui.getInstance());
    private DoMedien doMedien2 = new DoMedien(GlobalInWui.getInstance());
    private CatalogDataFetchThread thread;

    public WizardThread() {
      thread = new CatalogDataFetchThread();
      doKatPending2.setSilentUpdate(true);
    }

    protected void runCore() throws Exception {
      // One pass runs every two seconds for as long as isWizardToRun holds and this is still the
      // current wizard thread. The flag is cleared by startOrStopWizardThread(false) or by an
      // interrupt during the sleep; a restart replaces the thread, so an old one ends.
      while(isWizardToRun && wizardThread == this) {
        // Retry moves every failed entry (status 3) back to 2 so this pass picks it up; the box is
        // cleared after the pass.
        if(cbRetry.isSelected()) {
          doKatPending2.select("*", "StatImp = 3");
          while(doKatPending2.nextRow()) {
            doKatPending2.setInt("StatImp", 2);
            doKatPending2.save();
          }
          doKatPending2.closeQuery();
          refreshList();
        }
        // Removal happens once per tick of the box, which is cleared right away.
        if(cbRemove.isSelected()) {
          doKatPending2.removeDone();
          refreshList();
          cbRemove.setSelected(false);
        }
        // Statuses 0, 1 and 2 are still to be imported and are taken oldest first.
        int i = 2;
        doKatPending2.select("*", "StatImp <= "+i, "StatImp, ErfassDat, ErfassZeit");
        if(doKatPending2.nextRow()) {
          do {
            try {
              importViaISBN();
              refreshList();
              // The query is reissued after each import because importViaISBN changes or deletes
              // the current row; the loop then goes on with the first remaining candidate.
              doKatPending2.select("*", "StatImp <= "+i, "StatImp, ErfassDat, ErfassZeit");
            } catch(RuntimeException runtimeexception) {
              Logger.getInstance().error(getClass(), runtimeexception);
            }
          } while(isWizardToRun && wizardThread == this && doKatPending2.nextRow());
        }
        doKatPending2.closeQuery();
        cbRetry.setSelected(false);
        try {
          // Pauses two seconds between passes.
          Thread.sleep(2000);
        } catch(InterruptedException interruptedexception) {
          interruptedexception.printStackTrace();
          isWizardToRun = false;
        }
      }
    }

    public void importViaISBN() {
      // Status 0 becomes 1 and is saved before the fetch, so the list shows the change while it
      // runs.
      if(doKatPending2.getInt("StatImp") == 0) {
        doKatPending2.setInt("StatImp", 1);
        doKatPending2.save();
        refreshList();
      }
      // A pending row whose catalogue entry no longer exists is deleted.
      if(doKata2.load(doKatPending2.getInt("KatalogNi"))) {
        thread.setISBN(doKatPending2.getText("ISBN"));
        thread.run();
        if(thread.getSource() != null) {
          // Fetched data overwrite the placeholder catalogue row, which is saved and reloaded
          // before the label is printed; the source name goes into the remark.
          doKata2.set(thread.getCatalogData(), 1);
          doKata2.save();
          doKata2.load();
          doKatPending2.setInt("StatImp", 4);
          doKatPending2.setText("Anmerkung", R.getString("Quelle")+": "+thread.getSource());
          doKatPending2.save();
          printLabel(doKata2);
          if(!"N".equals(Parameter.getInstance().getValue(Parameter.IMPORT_IMAGE))) {
            importImage(doKatPending2.getText("ISBN"), doKata2.getIdentifyValueInt());
          }
        } else {
          doKatPending2.setInt("StatImp", 3);
          doKatPending2.save();
        }
      } else {
        doKatPending2.delete();
      }
      // A pending row whose media item no longer exists is deleted too, even after a successful
      // import.
      if(!doMedien2.load(doKatPending2.getInt("MedienNi"))) {
        doKatPending2.delete();
      }
      refreshList();
    }

    public void importImage(String iSBN, int katalogNi) {
      // Created on first use and kept in the outer instance for later images.
      if(imageFetcher == null) {
        imageFetcher = new ImageFetcher();
      }
      // The image path is the image directory plus M and the catalogue number, e.g. M42 for
      // KatalogNi 42.
      imageFetcher.fetchAndSave(iSBN, ParamLoc.getImageDirectoryPath()+"/M"+katalogNi);
    }
  }
  
  private void printLabel(DoKata doKata) {
    // Labels are printed only with automatic printing on and a non-empty signature; in buffered
    // mode the label is queued globally instead of printed at once.
    if(Parameter.getInstance().isAutomaticLabelPrint() && doKata.getSignature().length() > 0) {
      if(Parameter.getInstance().isBufferedLabelPrint()) {
        Global.getInstance().addLabel(doKata);
      } else {
        new LabelPrintAction(doKata, doKata.getIdentifier()).run();
      }  
    }
  }

  public synchronized void dataChangePerformed(DataChangedEvent datachangedevent) {
    // Only changes to Katalog refresh the list, and only while the connection is open.
    if(datachangedevent.getEntityName().equals("Katalog") && isConnectionOpen()) {
      refreshList();
    }
  }

  /**
   * Starting creates a thread only when none is attached; stopping clears the flag and detaches
   * the thread, whose loop then ends because it is no longer wizardThread. The controller passes
   * status text to the message line.
   */
  public void startOrStopWizardThread(boolean isToRun) {
    isWizardToRun = isToRun;
    if(isWizardToRun) {
      if(wizardThread == null) {
        wizardThread = new WizardThread();
        wizardThread.setThreadController(new ThreadController() {
          public void setCancelButtonEnabled(boolean flag) {
          }
          public void setStatusInformation(String s) {
            setMessage(s);
          }
          public boolean isToCancel() {
            return isWizardToRun;
          }
          public void taskIsDone() {
          }
        });
        wizardThread.start();
      }
    } else {
      isWizardToRun = false;
      wizardThread = null;
    }
  }
}
