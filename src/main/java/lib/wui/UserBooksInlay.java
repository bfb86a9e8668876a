/*
 * Shows, for the reader in Global's identifiedReader, the name, lending group, grade and branch,
 * followed by the catalog entries from DataManager's user book list. An entry is marked "OK" and
 * coloured green when one of its media is lent to the reader or a Kauf row exists for it. It is
 * also coloured when the reader's stored decision is own initiative. The view is rebuilt whenever
 * the identified reader changes, the preview checkbox is toggled, or this thread changes Ausleihe
 * or Kauf. The data objects are shared fields that are reloaded row by row, and destroy
 * unregisters both listeners before freeing them.
 */
package lib.wui;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.wuic.ComponentModificationListener;
import de.lorvatra.wuic.ComponentModifiedEvent;
import de.lorvatra.wuic.DataPresentationForInlay;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.DataTextCheck;
import de.lorvatra.wuic.MustCheckBox;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import lib.common.ApplConst;
import lib.common.DataManager;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoKauf;
import lib.data.DoLeser;
import lib.data.DoLeserBuchInfo;
import lib.data.DoMedien;

public class UserBooksInlay extends DataPresentationInlay {

    /**
     * Binds a text check to one reader/catalog row of DoLeserBuchInfo and writes every change
     * straight to storage.
     */
    class ImmediateSaveTextCheck extends DataTextCheck {
        private DoLeserBuchInfo doLeserBuchInfo;
        private int leserNi;
        private int katalogNi;
        
        public ImmediateSaveTextCheck(DoLeserBuchInfo doLeserBuchInfo,
                int leserNi, int katalogNi,
                String textFieldName,
                KeyValuePair[] validTextFieldContents) {
            super(doLeserBuchInfo, textFieldName, validTextFieldContents);
            this.doLeserBuchInfo = doLeserBuchInfo;
            this.leserNi = leserNi;
            this.katalogNi = katalogNi;
            // When no row exists yet, a new one is prepared with both keys set, so the first save
            // creates the row for this pair.
            if (!doLeserBuchInfo.load(leserNi, katalogNi)) {
                doLeserBuchInfo.newRow();
                doLeserBuchInfo.setInt(A.LESER_NI, leserNi);
                doLeserBuchInfo.setInt(A.KATALOG_NI, katalogNi);
            }
            this.loadValue();
            this.addComponentModificationListener(
                    new ComponentModificationListener() {
                        public void componentModified(ComponentModifiedEvent e) {
                            // saveValue copies the component value into the data object before the
                            // save, and the reload afterwards refreshes the object from the stored
                            // row.
                            saveValue();
                            doLeserBuchInfo.save();
                            doLeserBuchInfo.load();
                        }
                    });
        }
        
    }
    
    private DoLeser doLeser;
    private DoAusl doAusl = new DoAusl();
    private DoAuslGru doAuslGru;
    private DoKauf doKauf = new DoKauf();
    private DoMedien doMedien;

    private DoKata doKata = new DoKata();
    private DoLeserBuchInfo doLeserBuchInfo = new DoLeserBuchInfo();

    private DataSelectionListener currentReaderSelectionListener;
    private DataChangeListener lendChangeListener;
    private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The year is computed once, at construction.
     */
    private int currentYear = new DateString().getYearAsInt();

    private MustCheckBox preview;
    /**
     * A dark green, RGB 0/150/0, used for rows whose book the reader already has or has decided
     * on.
     */
    private Color okColor = new Color(0,150,0);

    public UserBooksInlay(Owner owner) {
        super(owner);
        doLeser = new DoLeser();
        doAuslGru = new DoAuslGru();
        doMedien = new DoMedien();
        // The listener is kept in a field so that destroy can remove it again.
        Global.getInstance().identifiedReader.addDataSelectionListener(
                currentReaderSelectionListener = new DataSelectionListener() {
                    public void DataSelectionPerformed(DataSelectionEvent ev) {
                        present(Global.getInstance().identifiedReader.getIdentifier());
                    }
                });
        preview = new MustCheckBox(R.getString("Ausgabe_fuer_naechstes_Schuljahr"));
        // The initial state comes from the stored parameter, so the preview choice persists
        // between sessions.
        preview.setSelected(Parameter.getInstance().getValueAsBoolean(Parameter.PREVIEW_NEXT_SCHOOL_YEAR));
        preview.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Toggling stores the new value and re-presents, because the book list depends on
                // this flag.
                Parameter.getInstance().set(Parameter.PREVIEW_NEXT_SCHOOL_YEAR,
                        preview.isSelected());
                present(Global.getInstance().identifiedReader.getIdentifier());
            }
        });
        this.setMainDataObject(doLeser);
        // The view is presented at once only if a reader is already identified; otherwise the
        // selection listener triggers it later.
        if (Global.getInstance().identifiedReader.getIdentifier() != null) {
            this.present(Global.getInstance().identifiedReader.getIdentifier());
        }
        doAusl.addDataChangeListener(lendChangeListener = new DataChangeListener() {
            public void dataChangePerformed(DataChangedEvent pDce) {
                // Only Ausleihe or Kauf events raised on the current thread re-present the view;
                // all other events are ignored.
                if ((pDce.getEntityName().equals("Ausleihe")
                        || pDce.getEntityName().equals("Kauf"))
                        && pDce.getThread().equals(Thread.currentThread())) {
                    // Änderungen an Ausleihe oder Kauf aus dem eigenen Thread.
                    present(Global.getInstance().identifiedReader.getIdentifier());
                }
            }
        });
    }

    protected void initCalledByDataPresentationInlay() {
    }

    protected boolean okButtonToDisplay() {
        return getFrame() instanceof DataPresentationForInlay;
    }
    
    /**
     * Builds the title and attribute rows from doLeser, the main data object, then appends one row
     * per catalog entry of the reader's book list.
     */
    public void present() {
        String bookTitle = R.getString("Auszuhaendigende_Buecher_fuer")
            + " " + doLeser.getTitledFullName();
        String groupName = null;
        if (doAuslGru.load(doLeser.getInt("AuslGruNi"))) {
            groupName = doAuslGru.getText("AuslGruBz");
            bookTitle += ", " + groupName;
        }
        setTitle(bookTitle);
        append(R.getString("Name"), doLeser.getTitledFullName());
        // The group row appears only when the lending group loaded.
        if (groupName != null) {
            append(R.getString("Ausleihgruppe"), groupName);
        }
        String jahrgang = doLeser.getKlassenstufe();
        // The preview checkbox is offered only when the reader has a grade; with an empty grade
        // neither row is added.
        if (jahrgang.length() > 0) {
            append(R.getString("Jahrgang"), jahrgang);
            currentAttributeList.append(R.getString("Vorschau"), preview);
        }
        String zweigId = doLeser.getText("ZweigId");
        if (zweigId.length() > 0) {
            append(R.getString("Zweig")
                    , ApplConst.getDescription(ApplConst.ZWEIGE, zweigId));
        }
        currentAttributeList.appendInfoLine("");
        currentAttributeList.appendInfoLine(
                R.getString("Medien") + ":"
        );
        // The checkbox decides whether the list for the next school year is requested.
        boolean nextSchoolyear = preview.isSelected();
        DataManager.UserBookList.Book[] books = Global.getInstance().getDataManager().getUserBookList(
                doLeser.getIdentifyValueInt(),
                GlobalInWui.getInstance(),
                nextSchoolyear).getBooklist().toArray(new DataManager.UserBookList.Book[0]);
        for (DataManager.UserBookList.Book book : books) {
            doKata.load(book.getKatalogNi());
            // Entries whose catalog row has a non-zero SperrKatNi are left out of the list.
            if (doKata.getInt("SperrKatNi") != 0) {
                continue;
            }
            // The reader's stored decision to get the book on own initiative colours the row too.
            boolean decisionMade = doLeserBuchInfo.load(doLeser.getIdentifyValueInt(), book.getKatalogNi())
                    && ApplConst.DECISION_EIGENINITIATIVE.getKey().equals(doLeserBuchInfo.getText("EntscheiKL"));
            // A lent book gets the text "OK" and green. A book with only the own-initiative
            // decision gets empty text but is still green.
            boolean isMine = isOnLoan(book.getKatalogNi())
                    || isSold(book.getKatalogNi());
            currentAttributeList.append(book.getRakKurz(), isMine ? "OK" : "");
            if (isMine || decisionMade) {
                currentAttributeList.setRowColor(okColor);
            }
        }
   }

    /**
     * Walks all media of the catalog entry and loads the loan for each one, stopping at the first
     * loan whose LeserNi is this reader. closeQuery runs after the loop on both the break path and
     * the normal end.
     */
    private boolean isOnLoan(int katalogNi) {
        boolean result = false;
        doMedien.select("MedienNi", "KatalogNi = " + katalogNi);
        while (doMedien.nextRow()) {
            if (doAusl.load(doMedien.getInt("MedienNi"))
                    && doAusl.getInt("LeserNi") == doLeser.getIdentifyValueInt()) {
                result = true;
                break;
            }
        }
        doMedien.closeQuery();
        return result;
    }

    /**
     * True exactly when a Kauf row loads for this reader and catalog entry.
     */
    private boolean isSold(int katalogNi) {
        boolean result = false;
        if (doKauf.load(doLeser.getIdentifyValueInt(), katalogNi)) {
            result = true;
        }
        return result;
    }

    /**
     * Both listeners are removed first so that no event re-presents the view during teardown. Then
     * super.destroy runs, and only after that are doAusl and doMedien freed.
     */
    public void destroy() {
        Global.getInstance().identifiedReader.removeDataSelectionListener(
                currentReaderSelectionListener);
        doAusl.removeDataChangeListener(lendChangeListener);
        lendChangeListener = null;
        super.destroy();
        if (doAusl != null) doAusl.free();
        if (doMedien != null) doMedien.free();
    }

}
