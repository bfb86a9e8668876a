/*
 * Collects settings for importing catalog data from a file and runs the import in a background
 * thread. The constructor builds the form: a file chooser, three radio buttons for handling
 * existing entries, two identification checkboxes and a call-number import choice. isInputAccepted
 * checks that a file name is given and that the file exists, and stores it in importFile for act
 * to hand to CatalogDataImport. The radio buttons are enabled only while at least one
 * identification checkbox is ticked. The imported count or the error message goes to the owner
 * frame when that frame is a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.io.MustFile;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadPrivConn;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.ParameterDialogWithStorage;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import lib.common.CatalogDataImport;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

public final class FrSbCatalogDataImport extends ParameterDialogWithStorage {

	/**
	 * A new one is created on each act call; its controller frame shows progress and receives the
	 * done signal.
	 */
	private GenericInterruptibleThread thread;

	private ButtonGroup bgExistent = new ButtonGroup();
	private FileSpecification fileSpec;
	private JRadioButton rbLeave = new JRadioButton(R.getString("Katalog-Eintrag_belassen"), false);
	private JRadioButton rbComplete = new JRadioButton(R.getString("fehlende_Angaben_ergaenzen"), true);
	private JRadioButton rbOverride = new JRadioButton(R.getString("Angaben_ueberscheiben"), true);
	private MustCheckBox identifyByISBN;
	private MustCheckBox identifyByMAB001;

	/**
	 * Set by isInputAccepted and read later by act, so act depends on validation having passed
	 * first.
	 */
	private MustFile importFile;

	public FrSbCatalogDataImport(Frame frame) {
		super(frame, Parameter.getInstance());
		setTitle(R.getString("Mab-Import"));
		bgExistent.add(rbLeave);
		bgExistent.add(rbComplete);
		bgExistent.add(rbOverride);
		newPanel();
		currentAttributeList.appendTopic(R.getString("Importiert_Daten_im_MAB-Format,_z.B._von_der_ekz."));
		currentAttributeList.appendInfoLine(R.getString("Katalog-Eintraege_werden_ueber_ISBN_identifziert."));
		currentAttributeList.appendInfoLine(" ");
		// The default path points at PC2.MS5 in the directory from Global.getEigeneDateien().
		fileSpec = new FileSpecification(frame, Global.getEigeneDateien() + "/PC2.MS5");
		fileSpec.setFilter(
				new GenericFileFilter(new String[] { ".MS5", ".pmab", ".mab", ".mab2", ".adt", ".xml", ".dat" }));
		fileSpec.addTo(currentAttributeList, R.getString("Import-Datei"));
		currentAttributeList.appendInfoLine(" ");
		currentAttributeList.appendTopic(R.getString("Bestehende_Katalog-Eintraege") + ":");
		currentAttributeList.append("", rbLeave);
		currentAttributeList.append("", rbComplete);
		currentAttributeList.append("", rbOverride);
		// Both checkboxes are bound to Parameter keys, so their state is kept with the stored
		// dialog values.
		identifyByISBN = createCheckBox(R.getString("Erkennen_anhand"),
				Parameter.CATALOG_IDENTIFICATION_VIA_ISBN, R.getString("ISBN"));
		identifyByMAB001 = createCheckBox(Parameter.CATALOG_IDENTIFICATION_VIA_MAB001, R.getString("MAB-Nr._001"));
		identifyByISBN.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				controlDependencies();				
			}
		});
		identifyByMAB001.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				controlDependencies();
			}
		});		
		// The keys are stored under Parameter.IMPORT_SIGN; the empty key pairs with the "alle"
		// label and "N" with "keine".
		createRadioButtons(R.getString("Signatur-Import"), new String[] { "", "A", "S", "D", "N" },
				new String[] {R.getString("alle"), R.getString("nur_ASB"), R.getString("nur_SfB"), R.getString("nur_Dewey"), R.getString("keine") },
				Parameter.IMPORT_SIGN);
		creationEnding();
		// Runs once after the form is built so the radio buttons start in the right enabled state;
		// the two listeners above repeat it on each toggle.
		controlDependencies();
	}

	/**
	 * Enables the three handling options only when ISBN or MAB-Nr. 001 identification is ticked;
	 * with both cleared they are greyed out.
	 */
	private void controlDependencies() {
		boolean identifying = identifyByISBN.isSelected() || identifyByMAB001.isSelected(); 
		rbLeave.setEnabled(identifying);
		rbComplete.setEnabled(identifying);
		rbOverride.setEnabled(identifying);		
	}

	@Override
	protected boolean isInputAccepted() {
		if (fileSpec.getFileName().length() == 0) {
			setMessageToKeep(R.getString("Datei_muss_angegeben_werden"));
			return false;
		}
		importFile = new MustFile(fileSpec.getFileName());
		if (!importFile.exists()) {
			setMessageToKeep(R.getString("Datei_nicht_zugaenglich"));
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void act() {
		// Saved first, before any background work starts.
		saveValues();
		thread = new GenericInterruptibleThread(R.getString("Mab-Import"));
		final CatalogDataImport catalogDataImport = new CatalogDataImport(thread);
		// Only .adt files switch off ASCII encoding on the importer; every other extension keeps
		// the importer's default.
		if (importFile.getName().toLowerCase().endsWith(".adt")) {
			catalogDataImport.setAsciiEncoded(false);
		}
		catalogDataImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
		Runnable m = new Runnable() {
			@Override
			public void run() {
				try {
					// Mode starts at 2 for overwrite; "complete" gives 1 and "leave" gives 0, so
					// with rbComplete selected the mode becomes 1.
					int mode = 2;
					if (rbComplete.isSelected()) mode = 1;
					if (rbLeave.isSelected()) mode = 0;
					catalogDataImport.setMode(mode, 
							identifyByISBN.isSelected(), identifyByMAB001.isSelected());
					catalogDataImport.importData(importFile);
					// Completion is signalled only on success; the catch blocks instead put the
					// exception message into the status line.
					thread.getThreadControllerFrame().taskIsDone();
					informAboutResult(catalogDataImport.getImportAmount() + R.getString("_Titel_importiert."));
				} catch (FileNotFoundException fnfe) {
					Logger.getInstance().error(this.getClass(), fnfe);
					thread.getThreadControllerFrame().setStatusInformation(fnfe.getMessage());
					informAboutResult(fnfe.getMessage());
				} catch (IOException ioe) {
					Logger.getInstance().error(this.getClass(), ioe);
					thread.getThreadControllerFrame().setStatusInformation(ioe.getMessage());
					informAboutResult(ioe.getMessage());
				}
			}
		};
		// The import runs on a separate ThreadPrivConn thread, so super.act() follows without
		// waiting for it to finish.
		new ThreadPrivConn(m).start();
		super.act();
	}

	protected void informAboutResult(String message) {
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(message);
		}
	}
}
