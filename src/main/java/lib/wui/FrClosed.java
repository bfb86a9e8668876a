/*
 * Edits the table of extraordinary closing days, each row holding a start date, an optional end
 * date and a remark. The Import button reads an iCalendar file chosen by the user and stores every
 * event as a new closing-day row. It then reloads the table. Before saving, isInputAccepted checks
 * the date order of every row not marked for deletion and then defers to the base class check.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.ICalParser;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.DataTableAdministration;
import de.lorvatra.wuic.MustButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFileChooser;

import lib.common.Global;
import lib.common.R;
import lib.data.DoClosed;

/******************************************************************************
 Fenster zur Bearbeitung der außergewöhnlichen Schließungstage
 ******************************************************************************/
public final class FrClosed extends DataTableAdministration {

	/**
	 * Returns the shared main instance, creating it if needed.
	 */
	public static FrClosed getOrCreateMainInstance() {
		return (FrClosed) getOrCreateMainInstance(FrClosed.class);
	}

	/***************************************************************************
	 Konstruktor.
	 **************************************************************************/
	public FrClosed() {
		setTitle(R.getString("Aussergewoehnliche_Schliessungstage"));

      MustButton importButton = new MustButton(R.getString("Import"));
      // Index 0 places the import button first in the button panel.
      panelButtons.add(importButton, 0);

		importButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
      		generalActionBeginnung();
            JFileChooser jfc = new JFileChooser(Global.getInstance().getDownloadDir());
		      jfc.setDialogTitle(R.getString("Import-Datei-auswaehlen"));
		      // The chooser starts in the download directory and filters for .ics files.
		      jfc.setFileFilter(new GenericFileFilter(".ics"));
		      int returnVal = jfc.showOpenDialog(getFrame());
		      if (returnVal == JFileChooser.APPROVE_OPTION) {
					// The current row count is raised by one per imported event and then passed to
					// mainTableModel.init, so the table model is sized for the old rows plus the
					// new ones before loadValues refills it.
					int rowCount = mainTableModel.getRowCount();
      			setCursor(waitCursor);
                  ICalParser parser = new ICalParser();
                  // The file is read as UTF-8, and try-with-resources closes the reader on every
                  // path.
                  try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(jfc.getSelectedFile()), "UTF-8"))) {
                     Vector<ICalParser.Event> events = parser.getEvents(fileReader);
                     DoClosed doClosed = new DoClosed();
                     for (ICalParser.Event event : events) {
                        rowCount++;
                        // Each event gets a fresh row with the next allocated identifier and is
                        // saved at once, so events saved before an error stay stored.
                        doClosed.newRowWithNextIdentifierAllocation();
                        doClosed.setText("ClosedBz", event.description);
                        doClosed.setDate("DtClosed", event.begin);
                        doClosed.setDate("DtClosedTo", event.end);
                        doClosed.save();
                     }
                  	mainTableModel.init(rowCount);
	      				loadValues();
   						table.invalidate();
	   					table.repaint();
	      				setCursor(defaultCursor);
      			} catch(FileNotFoundException fnfe) {
						Logger.getInstance().error(this.getClass(), fnfe);
						statusLabel.setRemainStatus(R.getString("Datei_nicht_zugaenglich"));
      			} catch(IOException | RuntimeException ioe) {
						// A date the parser cannot read ends up here as well.
						Logger.getInstance().error(this.getClass(), ioe);
						statusLabel.setRemainStatus(R.getString("Fehler_beim_Import") + ": " + ioe.getMessage());
                  }
		      }
         	// Runs whether or not a file was chosen and whether or not the import failed.
         	generalActionEnding();
      	}
   	});
	}

	protected DataObject getAssignedDataObject() {
		return new DoClosed();
	}

	protected String[] getColumnLabels() {
		return new String[] {
				R.getString("Schl.tag"), R.getString("bis"),
				R.getString("Bemerkung") };
	}

   /**
    * The names pair with getColumnLabels by position. isInputAccepted relies on column 0 being the
    * start date and column 1 the end date.
    */
   protected String[] getColumnNames() {
      return new String[] { "DtClosed", "DtClosedTo", "ClosedBz" };
   }

	protected int[] getPreferedColumnSize() {
		return new int[] { 100, 100, 0 };
	}

	/***************************************************************************
	 Datenprüfung.
	 **************************************************************************/
	protected boolean isInputAccepted() {
		// Only rows that are not marked for deletion are checked.
		for (int i = 0; i < mainTableModel.getRowCount(); i++) {
         if (!mainTableModel.isMarkedForDeletion(i)) {
				String from = (String) mainTableModel.getValueAt(i, 0);
				String to = (String) mainTableModel.getValueAt(i, 1);
				// A row with an empty end date passes without further checks. With an end date,
				// the start date is required and must not be later than the end. Equal dates pass,
				// because only a positive compareTo result is rejected.
				if (!to.equals("")) {
					if (from.equals("")) {
						// The offending row is selected and the message stays in the status label,
						// and saving is refused.
						select(i);
						statusLabel.setRemainStatus(R.getString("Angabe_erforderlich"));
						return false;
					} else {
						DateString fromDateString = new DateString(from);
						DateString toDateString = new DateString(to);
						if (fromDateString.getSqlDate().compareTo(toDateString.getSqlDate()) > 0) {
							select(i);
							statusLabel.setRemainStatus(R.getString("Bis-Angabe_kleiner_als_Von-Angabe"));
							return false;
						}
					}
				}
			}
		}
		return super.isInputAccepted();
	}

	/**
	 * No closing day is ever reported as in use.
	 */
	protected boolean isInUse(Identifier id) {
		return false;
	}
}
