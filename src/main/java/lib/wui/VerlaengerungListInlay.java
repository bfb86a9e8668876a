/*
 * Handles prolonging loans by scanned media barcode. Pressing Enter in the barcode field either
 * handles one of the configured command keys or calls LendTransaction.prolong for the current
 * reader. The result of prolong sets the title, clears or selects the field, adds a row to the
 * four-column table, and shows messages, sounds and pending user messages. The table rows come
 * from book, not from a query: the where condition is empty and getRowObjects returns null. Focus
 * is steered back to the barcode field whenever the inlay gains focus and whenever run is called.
 */
package lib.wui;

import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.Transaction;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DefaultDateCellRenderer;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import lib.common.Global;
import lib.common.LendTransaction;
import lib.common.Parameter;
import lib.common.R;

public class VerlaengerungListInlay extends LoanStuffInlay
{
    private LendTransaction lendTransaction;

    private MustTextField mediaBarcode;

    private DataSelectionListener identifiedReaderSelectionListener;

    public VerlaengerungListInlay(Owner owner) {
        this(owner, new AbstractDataListInlay.Variant());
    }

    public VerlaengerungListInlay(Owner owner, Variant variant) {
        super(owner, variant);
    }
    
    /**
     * The column indexes follow getColumnNames: 0 is MA, 2 is Barcode and 3 is Rueckgabe, which
     * gets a date renderer. The select, copy and delete buttons are removed from this inlay.
     */
    protected void initCalledByColumnDataListArea() {
        lendTransaction = Global.getInstance().getLendTransaction(GlobalInWui.getInstance());
        setMaxColumnWidth(0, 40); // medienart
        setMaxColumnWidth(2, 150); // barcode
        setMaxColumnWidth(3, 90); // rückgabe
        selectTable.getColumnModel().getColumn(3).setCellRenderer(
                new DefaultDateCellRenderer(true));
        selectTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
        setTitle(R.getString("Verlaengerung"));
        this.panelTop.remove(panelSelectButtons);
        this.panelButtons.remove(buttonCopy);
        this.panelButtons.remove(buttonDelete);
        newPanel();
        mediaBarcode = createTextField(R.getString("Medien-Barcode"), 20);
        mediaBarcode.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Only Enter acts, and generalActionBeginnung and generalActionEnding bracket both
                // the command-key path and the prolong path.
                if (e.getKeyCode() != KeyEvent.VK_ENTER)
                    return;
                generalActionBeginnung();
                // A barcode that matches a command key is never passed to prolong.
                if (!cmdBarcode()) {
                    book();
                }
                generalActionEnding();
            }
        });
        addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {}
            public void focusGained(FocusEvent e) {
                Logger.getInstance().debug(getClass(), "got focus");
                mediaBarcode.requestFocus();
            }
        });
        mediaBarcode.requestFocus();
    }

    public String getDifferingIconName() {
        return "return16.png";
    }
    
    protected String[] getColumnNames() {
        return new String[] {
                R.getString("MA")
                , R.getString("Titel")
                , R.getString("Barcode")
                , R.getString("Rueckgabe")
        };
    }

    void clear() {
        setTitle(R.getString("Verlaengerung"));
        mediaBarcode.setText("");
        selectTableModel.removeAll();
        resetMessage();
    }
    
    /**
     * Compares the trimmed text with four parameter keys in this order: the lend key opens
     * Ausleihe, the prolong key only clears the field, the return key opens Ruecknahme, and the
     * account print key shows a notice. Any match clears the field and returns true; no match
     * returns false.
     */
    private boolean cmdBarcode() {
        if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getLendKey())) {
            mediaBarcode.setText("");
            Main.getMainMenu().openAusleihe();
            return true;
        }
        if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getProlKey())) {
            mediaBarcode.setText("");
            return true;
        }
        if (mediaBarcode.getText().trim().equals(Parameter.getInstance().getReturnKey())) {
            mediaBarcode.setText("");
            Main.getMainMenu().openRuecknahme();
            return true;
        }
        if (mediaBarcode.getText().trim()
                .equals(Parameter.getInstance().getValue(Parameter.ACCOUNT_PRINT_KEY))) {
            StandardDialog.presentText(getFrame(),
                    new String[] {
                        R.getString("Druck-Light-Einschraenkung")
            });
            mediaBarcode.setText("");
            return true;
        }
        return false;
    }
    
    /**
     * Sends the current reader and the barcode text to prolong. The certifier plays each
     * conversation matter's sound, if it has one, and then returns StandardDialog's decision for
     * it.
     */
    private void book() {
        LendTransaction.BookResult result =
            lendTransaction.prolong(
                    Global.getInstance().currentReader,
                    mediaBarcode.getText(),
                    null,
                    new ImmediateCertifier() {
                        public boolean handle(ConversationMatter cm) {
                            if (cm.getSoundToPlay() != null) {
                                Global.getInstance().playSoundConcerning(cm.getSoundToPlay());
                            }
                            return StandardDialog.handle(getFrame(), cm);
                        }
                    }
        );
        if (result.newTitle != null) {
            setTitle(result.newTitle);
        }
        // After success the field is cleared for the next scan. After failure the text is
        // selected, so the next scan overwrites it.
        if (result.booked) {
            mediaBarcode.setText("");
        } else {
            mediaBarcode.selectAll();
        }
        if (result.protocolToClear) {
            selectTableModel.removeAll();
        }
        if (result.visualItems != null) {
            // The first visual item arrives as a media-type string and is replaced by the object
            // that GlobalInWui returns for the trimmed string. The row is then added under the
            // result's identifier.
            result.visualItems[0] =
                    GlobalInWui.getInstance().getMedartObject(((String)result.visualItems[0]).trim());
            selectTableModel.addIndexedRow(
                    result.visualItems, result.identifier);
            selectTable.ensureIndexIsVisible(selectTable.getRowCount());
        }
        // The main message and the info messages are joined with " - ". For example, message "M"
        // with infos "A" and "B" gives "M - A - B", and a null message with info "A" gives "A".
        // Nothing is set when the joined text is empty, so the earlier message stays.
        String messageNow = "";
        if (result.message != null) {
            messageNow = result.message;
        }
        if (result.infoMessages != null) {
            for (Transaction.Message infoMessage: result.infoMessages) {
                if (messageNow.length() > 0) messageNow += " - ";
                messageNow += infoMessage.messageText;
            }
        }
        if (messageNow.length() > 0) {
            setMessageToKeep(messageNow);
        }
        if (result.soundToPlay != null) {
            Global.getInstance().playSoundConcerning(result.soundToPlay);
        }
        // When a message is pending for the reader, GlobalInWui presents it using result.leserId.
        if (result.messagePending) {
            GlobalInWui.getInstance().presentUserMessage(
                    getFrame(), result.leserId);
        }
    }
 
    public String getSelectionFields() {
        return "MedienNi, LeserNi, Rueckgabe";
    }

    public String getWhereCondition() {
        return "";
    }

    public String getOrderByFields() {
        return "Rueckgabe";
    }

    public Object[] getRowObjects() {
        return null;
    }

    public void run() {
        mediaBarcode.requestFocus();
    }

    /**
     * Rows without an identifier cannot be opened, so the user gets a message instead of the
     * property action.
     */
    protected void propertyButtonAction() {
        if (selectTableModel.getIdentifier(selectTable.getSelectedRow()) == null) {
          this.setMessageToKeep(R.getString("Nicht_waehlbar"));
        } else {
          super.propertyButtonAction();
        }
      }
    
    /**
     * Removes the listener from currentReader before the superclass teardown.
     */
    public void destroy() {
        Global.getInstance().currentReader.removeDataSelectionListener(
                identifiedReaderSelectionListener);
        super.destroy();
    }

}
