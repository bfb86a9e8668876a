/*
 * Lists deleted reader records from a trash table and lets the user search them, restore selected
 * entries as reader records, or purge everything up to a date. The overridden hooks supply the
 * list frame with its data object, filter, sort order and the two cells of each row.
 * createListDataObjects stores the data object in a field that getRowObjects and both button
 * handlers reuse, so a click only works once that method has run. The list is not filled on
 * opening, so nothing shows until a search is run.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Calendar;

import javax.swing.JLabel;

import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoLeser;
import lib.data.DoLeserAbg;
import lib.data.DoLeserGru;

public class FrLeserAbgSl extends ColumnDataListFrame {
   /**
    * Holds the trash data object. It is assigned only in createListDataObjects and is read by
    * getRowObjects, the purge handler and the restore handler; it is null until
    * createListDataObjects has run.
    */
   private DoLeserAbg doLeserAbgforListing;

   public static void openMainInstance(java.awt.Frame newOwnerFrame) {
      FrLeserAbgSl.getOrCreateMainInstance(newOwnerFrame).open();
   }

   public static FrLeserAbgSl getOrCreateMainInstance(java.awt.Frame newOwnerFrame) {
      return (FrLeserAbgSl) getOrCreateMainInstance(FrLeserAbgSl.class, newOwnerFrame);
   }

   /**
    * Target record for restores; the restore loop calls newRow on it before each copy, so every
    * restored entry becomes a new row rather than overwriting the previous one.
    */
   private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());

   private MustTextField tfNachname, tfVorname, tfInstitut, tfAusweisId;
   private HalfDataComboBox leserGruBox, auslGru, religion, fremdSpr1, fremdSpr2, fremdSpr3, fremdSpr4;
   /**
    * Upper bound for the purge; the constructor presets it and the purge handler reads it on each
    * click.
    */
   protected MustDateField toDate = new MustDateField();
   private DataPresentation statInfo;
   private DoAusl doAusl;

   public FrLeserAbgSl() {
      this(null);
   }

   public FrLeserAbgSl(java.awt.Frame newOwnerFrame) {
      // The two header strings give the column order, deletion date then reader, which
      // getRowObjects has to keep.
      super(newOwnerFrame, new String[] { R.getString("geloescht"), R.getString("Leser") });

      setPreferredColumnWidth(new int[] { 80, 300 });

      setTitle(R.getString("Leser-Papierkorb"));
      // With the initial fill off, the list stays empty until the user starts a search.
      setAutoInitialListFill(false);
      // No property window is attached, and New, Copy and Properties are hidden below, so trash
      // entries can only be restored or purged here.
      setAssociatedPropertyAdministration((DataPropertyAdministration) null);

      // The text fields created here are read by getWhereCondition, and each one that is left
      // empty adds no condition.
      newPanel(R.getString("Namen"));
      tfAusweisId = createTextField(R.getString("Ausweis-Nr"), 15);
      tfNachname = createTextField(R.getString("Nachname"), 20);
      tfVorname = createTextField(R.getString("Vorname"), 20);
      tfInstitut = createTextField(R.getString("Institution"), 20);
      createTextFieldForGlobalSearch(R.getString("Global"), 20);

      newPanel(R.getString("Gruppen"));
      leserGruBox = createComboBox(R.getString("Lesergruppe"), new DoLeserGru(), "LeserGruBz");
      auslGru = createComboBox(R.getString("Ausleihgruppe"), new DoAuslGru(), "AuslGruBz");

      creationEnding();
      buttonNew.setVisible(false);
      buttonCopy.setVisible(false);
      buttonProperties.setVisible(false);

      // The default position and size apply only when isLaidOut reports no existing layout.
      if (!isLaidOut()) {
         setLocation(300, 100);
         setSize(500, 450);
      }

      panelSelectButtons.add(new JLabel("   " + R.getString("Papierkorb") + " " + R.getString("bis") + " "));
      panelSelectButtons.add(toDate);
      MustButton leerenButton = new MustButton(R.getString("Leeren"));
      leerenButton.setToolTipText(R.getString("Leeren_TTT"));

      // preset: December 31st two years ago
      java.util.Calendar preset = java.util.Calendar.getInstance();
      // For a current year Y, the preset becomes December 31 of Y minus 2. December always has 31
      // days, so day 31 is valid.
      preset.set(java.util.Calendar.YEAR, preset.get(java.util.Calendar.YEAR) - 2);
      preset.set(java.util.Calendar.MONTH, Calendar.DECEMBER);
      preset.set(java.util.Calendar.DAY_OF_MONTH, 31);
      toDate.setDate(MustCalendar.getSqlDate(preset));

      panelSelectButtons.add(leerenButton);
      leerenButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // An empty or unparsable date gives no purge; the handler moves focus back to the
            // field and keeps an error message instead.
            if (toDate.isContentValid() && toDate.getSqlDate() != null) {
               // Nothing is deleted unless the user confirms the dialog, which shows three message
               // lines.
               boolean precaution = StandardDialog.generalConfirme(getFrame(),
                     getTranslation("TEXT_CONFIRM_DELETION"),
                     new String[] { R.getString("Leeren_conf1"), R.getString("Leeren_conf2"),
                           R.getString("Leeren_conf3") });
               if (precaution) {
                  // After the purge the status is set and the list reloads, so the removed rows
                  // disappear from view.
                  doLeserAbgforListing.deleteUpTo(toDate.getSqlDate());
                  statusLabel.setRemainStatus(getTranslation("TEXT_ENTRY_DELETED"));
                  refreshList();
               } else {
                  statusLabel.setRemainStatus(getTranslation("TEXT_DELETION_UNCOMPLETED"));
               }
            } else {
               toDate.requestFocus();
               setMessageToKeep(R.getString("Bis-Datum_ungueltig"));
            }
         }
      });

      MustButton buttonWiederherstellen = new MustButton(R.getString("Wiederherstellen"));
      buttonWiederherstellen.setToolTipText(R.getString("Wiederherstellen_L_TTT"));
      buttonWiederherstellen.setSelectDependence(selectTable, true);
      // Index 0 puts the restore button in front of the panel's other buttons.
      panelButtons.add(buttonWiederherstellen, 0);
      buttonWiederherstellen.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {

            generalActionBeginnung();

            Iterable<Identifier> selectedIdentifiers = getSelectedIdentifiers();
            for (Identifier resultKey : selectedIdentifiers) {

               // For each selected entry, the trash row is loaded and copied into a fresh reader
               // row. The trash row is deleted only after the save, so if the save throws, the
               // entry stays in the trash. An entry already restored or purged is skipped.
               if (!doLeserAbgforListing.load(resultKey))
                  continue;
               doLeser.newRow();
               // Copies the loaded trash row into the new reader row. The trash row was selected
               // with "*", so all of its columns are available for the copy.
               DataUtil.moveCorr(doLeserAbgforListing, doLeser);
               doLeser.save();
               doLeserAbgforListing.delete(resultKey);
            }
            // The list reloads once after the loop rather than once per entry.
            refreshList();
         }
      });

   }

   protected void setAssociatedPropertyAdministration() {
      setAssociatedPropertyAdministration(FrKataPrBk.class);
   }

   @Override
   protected DataObject createListDataObjects(Connection connection) {
      // A new data object is built for each connection passed in, and it replaces the one held in
      // the field.
      doLeserAbgforListing = new DoLeserAbg(connection, GlobalInWui.getInstance());
      return doLeserAbgforListing;
   }

   @Override
   public String getSelectionFields() {
      // All columns are selected because the restore copies the whole trash row and getRowObjects
      // reads several columns.
      return "*";
   }

   @Override
   public String getWhereCondition() {
      // Each non-empty field adds one condition. For example, Nachname "Mei" becomes "Mei%" and
      // Institut "Uni" becomes "%Uni%". AusweisId is compared without wildcards.
      WhereCondition whereCondition = createWhereCondition();

      if (!tfNachname.getText().equals("")) {
         whereCondition.append("Nachname", tfNachname.getText() + "%");
      }
      if (!tfVorname.getText().equals("")) {
         whereCondition.append("Vorname", tfVorname.getText() + "%");
      }
      if (!tfInstitut.getText().equals("")) {
         whereCondition.append("Institut", "%" + tfInstitut.getText() + "%");
      }
      if (!tfAusweisId.getText().equals("")) {
         whereCondition.append("AusweisId", tfAusweisId.getText());
      }

      // The group filters apply only when isSpecialChoice is true for the box; otherwise no group
      // condition is added.
      if (leserGruBox.isSpecialChoice()) {
         whereCondition.append("LeserGruNi", leserGruBox.getSelectedIdentifier().getIntIdentifier());
      }
      if (auslGru.isSpecialChoice()) {
         whereCondition.append("AuslGruNi", auslGru.getSelectedIdentifier().getIntIdentifier());
      }
      // These combo boxes are checked for null first and count only when an index above 0, past
      // the first entry, is selected.
      if (religion != null && religion.getSelectedIndex() > 0) {
         whereCondition.append("ReligionId", religion.getSelectedIdentifier().getStringIdentifier(0));
      }
      if (fremdSpr1 != null && fremdSpr1.getSelectedIndex() > 0) {
         whereCondition.append("FrSpra1Id", fremdSpr1.getSelectedIdentifier().getStringIdentifier(0));
      }
      if (fremdSpr2 != null && fremdSpr2.getSelectedIndex() > 0) {
         whereCondition.append("FrSpra2Id", fremdSpr2.getSelectedIdentifier().getStringIdentifier(0));
      }
      if (fremdSpr3 != null && fremdSpr3.getSelectedIndex() > 0) {
         whereCondition.append("FrSpra3Id", fremdSpr3.getSelectedIdentifier().getStringIdentifier(0));
      }
      if (fremdSpr4 != null && fremdSpr4.getSelectedIndex() > 0) {
         whereCondition.append("FrSpra4Id", fremdSpr4.getSelectedIdentifier().getStringIdentifier(0));
      }
      return whereCondition.toString();
   }

   @Override
   public String getOrderByFields() {
      return "Nachname, Vorname";
   }

   @Override
   public Object[] getRowObjects() {
      // Builds the reader cell from the titled full name, adding " / " and the institution when
      // there is one, for example "name / Uni". An empty institution leaves just the name.
      String result = doLeserAbgforListing.getTitledFullName();

      String institut = doLeserAbgforListing.getText("Institut");
      if (!institut.equals("")) {
         result = result + " / " + institut;
      }

      // The deletion date comes first, to match the first column header.
      return new Object[] { doLeserAbgforListing.getDate("LoeschDat"), result, };

   }

}
