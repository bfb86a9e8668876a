/*
 * Builds the main window's menu bar, binding each item to a lambda that opens a window, a dialog,
 * a tab or a background job. The desk jobs (lending, return, prolongation, account) open as
 * separate windows when the FRAME_VARIANT parameter is "M". Otherwise they open as tabs in the
 * inherited tabbedPane, and an existing tab is reused. Messages received through MessageReceiver
 * go to the inherited statusLabel. Closing the window always goes through quit(), which ends the
 * batch threads, releases the global data objects, saves the property-file parameters and exits
 * the JVM.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.middle.ThreadDoneEvent;
import de.lorvatra.middle.ThreadDoneListener;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.WaitForFrame;
import de.lorvatra.wuic.WuicGlobal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import lib.actions.CatchwordBuildAction;
import lib.common.DbRepair;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.common.ReaderBookPrinting;
import lib.data.DoBedarfPl;
import lib.report.Austeilliste;
import lib.report.BedarfsermittlungsListe;
import lib.report.Bestellliste;

/**
 * The main window: a menu entry for every function, the lending tabs as inlays, the news in the tool bar.
 */
public class MainFrame extends MenuFrame implements MessageReceiver
{
	public MainFrame()
	{
		setTitle(R.getString("Perpustakaan") + " " + Main.getVersion());
		JMenuBar menuBar = new JMenuBar();

		JMenu file = menuBar.add(new JMenu(R.getString("Datei")));
		addItem(file, R.getString("Administrator-Parameter"), e -> new FrParam(this).setVisible(true));
		addItem(file, R.getString("Anwendungsparameter"), e -> new FrParamFachlich(this).setVisible(true));
		addItem(file, WuicGlobal.getInstance().getResourceString("TEXT_RESTORE"), e -> new FrSbRestore(this).setVisible(true));
		addItem(file, R.getString("Datenbank_reparieren"), e -> repairDatabase());
		addItem(file, R.getString("Schuljahreswechsel"), e -> shiftLoanGroup());
		addItem(file, R.getString("Beenden"), e -> quit());

		JMenu desk = menuBar.add(new JMenu(R.getString("Ausleihe")));
		addItem(desk, R.getString("Ausleihe"), e -> openAusleihe());
		addItem(desk, R.getString("Ruecknahme"), e -> openRuecknahme());
		addItem(desk, R.getString("Ruecknahme") + " (" + R.getString("nur_von_ausgewiesenem_Leser") + ")", e -> openRuecknahmeIndividual());
		addItem(desk, R.getString("Verlaengerung"), e -> openVerlaengerung());
		addItem(desk, R.getString("Konto"), e -> openKonto());
		addItem(desk, R.getString("Gruppenausleihe"), e -> publish(new GruppenausleiheInlay(this)));
		addItem(desk, R.getString("Fixes_Rueckgabedatum"), e -> FrLendDate.open(this));
		addItem(desk, R.getString("Aussergewoehnliche_Schliessungstage"), e -> FrClosed.getOrCreateMainInstance().setVisible(true));
		addItem(desk, R.getString("Beschaedigungen"), e -> FrBeschaedSl.openMainInstance(this));
		addItem(desk, R.getString("Tagesausleihliste"), e -> new FrSbLoanTodayList(this).setVisible(true));
		addItem(desk, R.getString("Projekt-Ausleihen"), e -> new FrSbProjectLoanList(this).setVisible(true));

		JMenu readers = menuBar.add(new JMenu(R.getString("Leser")));
		addItem(readers, R.getString("Leserauswahl"), e -> FrLeserSl.getOrCreateMainInstance().setVisible(true));
		addItem(readers, R.getString("Leser-Papierkorb"), e -> FrLeserAbgSl.openMainInstance(this));
		addItem(readers, R.getString("Rechnung"), e -> forChosenReader(leserNi -> new FrSbInvoiceSale(this).present(leserNi)));

		JMenu catalogue = menuBar.add(new JMenu(R.getString("Katalog")));
		addItem(catalogue, R.getString("Recherche"), e -> FrKareSl.getOrCreateMainInstance().setVisible(true));
		addItem(catalogue, R.getString("Katalog-Verwaltung"), e -> openCatalogueAdministration());
		addItem(catalogue, R.getString("Katalogisierungs-Wizard"), e -> FrKatPending.getOrCreateMainInstance().setVisible(true));
		addItem(catalogue, R.getString("Medien-Papierkorb"), e -> FrMedienAbgSl.openMainInstance(this));
		addItem(catalogue, R.getString("Systematikgruppen"), e -> FrSyst.getOrCreateMainInstance().open(null));
		addItem(catalogue, R.getString("Fachbereichsauswahl"), e -> new DlFachberSl(this).setVisible(true));
		addItem(catalogue, R.getString("Schlagwortliste_neu_aufbauen"), e -> new CatchwordBuildAction(this));
		addItem(catalogue, WuicGlobal.getInstance().getResourceString("TEXT_UI_TERM_REPLACEMENT"), e -> FrTermRepla.getOrCreateMainInstance().setVisible(true));

		JMenu imports = menuBar.add(new JMenu(R.getString("Import")));
		addItem(imports, R.getString("Mab-Import"), e -> new FrSbCatalogDataImport(this).setVisible(true));
		addItem(imports, R.getString("MedImp0"), e -> new FrSbMediaImport(this).setVisible(true));

		// The learning-aid menu is added only when Global says there is something to offer. Each
		// report gets the applicable identifier value of a fresh DoBedarfPl.
		if(Global.isLearnigAidStuffToOffer())
		{
			JMenu learningAids = menuBar.add(new JMenu(R.getString("Lernmittel")));
			addItem(learningAids, R.getString("Lernmittel-Entnahmeliste"), e -> forChosenReader(leserNi -> new ReaderBookPrinting(Global.getInstance(), leserNi, false).start()));
			addItem(learningAids, R.getString("Bedarfsplanung"), e -> startReport(() -> new BedarfsermittlungsListe(new DoBedarfPl().getApplicableIdentifierValueInt())));
			addItem(learningAids, R.getString("Bestellliste"), e -> startReport(() -> new Bestellliste(new DoBedarfPl().getApplicableIdentifierValueInt())));
			addItem(learningAids, R.getString("Austeilliste"), e -> startReport(() -> new Austeilliste(new DoBedarfPl().getApplicableIdentifierValueInt(), true)));
		}

		JMenu help = menuBar.add(new JMenu(R.getString("Hilfe")));
		addItem(help, R.getString("Informationen_ueber_Perpustakaan"), e -> new FrInfo(this).setVisible(true));

		setJMenuBar(menuBar);
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		getContentPane().add(toolBar, BorderLayout.NORTH);
		// The news check fills the tool bar unless the user has suppressed the news permanently.
		if(!Parameter.getInstance().getValueAsBoolean(Parameter.SUPPRESS_NEWS_PERMANENTLY))
			new InnovationCheck(toolBar);

		// Swing must not close the window by itself, so that the window listener can route closing
		// through quit() and its shutdown steps.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				quit();
			}
		});
		// The fixed default size applies only when isLaidOut() reports false, so that a size that
		// is already set is not overwritten.
		if(!isLaidOut())
			setSize(1000, 700);
	}

	private static void addItem(JMenu menu, String text, ActionListener action)
	{
		// JMenu.add returns the item it added, so the listener can be attached in the same
		// expression.
		menu.add(new JMenuItem(text)).addActionListener(action);
	}

	public void receive(String message)
	{
		statusLabel.setRemainStatus(message);
	}

	/** Lets the user choose a reader with the reader list and hands on the chosen LeserNi. */
	private void forChosenReader(IntConsumer job)
	{
		DlLeserSl dlLeserSl = GlobalInWui.getInstance().getDlLeserSl(this);
		// A null chosen identifier after the dialog returns means no reader was chosen, and then
		// the job is not run.
		dlLeserSl.setVisible(true, true);
		if(dlLeserSl.getChosenIdentifier() != null)
			job.accept(dlLeserSl.getChosenIdentifier().getIntIdentifier());
	}

	/**
	 * A separate interface rather than Supplier, because the report constructors may throw checked
	 * exceptions.
	 */
	private interface ReportCreator
	{
		InterruptibleBatchThread create() throws Exception;
	}

	private static void startReport(ReportCreator creator)
	{
		try
		{
			// The thread is started only if its creation succeeded. Any exception from creating or
			// starting it is logged and not shown to the user.
			creator.create().start();
		}
		catch(Exception e)
		{
			Logger.getInstance().error(MainFrame.class, e);
		}
	}

	private void openCatalogueAdministration()
	{
		// An anonymous subclass supplies the search-list inlay that this catalogue window shows.
		KataDataListFrame frame = new KataDataListFrame(this)
		{
			protected ColumnDataListInlay createInlay()
			{
				return new KataSearchListInlay(this);
			}
		};
		frame.setTitle(R.getString("Katalog-Verwaltung"));
		frame.setVisible(true);
	}

	/** Runs the database repair and shows its report. */
	void repairDatabase()
	{
		DbRepair dbRepair = new DbRepair(R.getString("Datenbank_reparieren"));
		// The listener is registered before start(), so the end of the repair cannot be missed.
		// Its report is shown split into one line per newline.
		dbRepair.addThreadDoneListener(new ThreadDoneListener()
		{
			public void threadDone(ThreadDoneEvent event)
			{
				StandardDialog.presentText(MainFrame.this, dbRepair.getReport().split("\n"), R.getString("Datenbank_reparieren"));
			}
		});
		dbRepair.start();
	}

	/** After the user's confirmation, moves every loan group and reader one school year on. */
	private void shiftLoanGroup()
	{
		// Without confirmation nothing changes. Otherwise the result of shiftLoanGroup is appended
		// to the message shown.
		if(StandardDialog.generalConfirme(this, R.getString("Schuljahreswechsel"), new String[] { R.getString("Schuljahreswechsel") + "?" }))
			StandardDialog.presentText(this, new String[] { R.getString("Schuljahreswechsel") + ": " + Global.getInstance().getDataManager().shiftLoanGroup() });
	}

	/** True for the window concept "M": each desk job in a window of its own instead of a tab. */
	private static boolean isFrameVariantM()
	{
		// "M".equals also copes with a missing parameter value, which then means tabs.
		return "M".equals(Parameter.getInstance().getValue(Parameter.FRAME_VARIANT));
	}

	/** Selects the open tab of the job, or publishes a new one. */
	private void openTab(PublishableContainer open, Supplier<PublishableContainer> creator)
	{
		// The known tab is reused only while it is still in tabbedPane. Example: after the user
		// has closed it, indexOfComponent gives -1, and creator builds a new tab.
		publish(open != null && tabbedPane.indexOfComponent(open) >= 0 ? open : creator.get());
	}

	public void openAusleihe()
	{
		if(isFrameVariantM())
			FrAuslSl.open(this, false);
		else
			openTab(AusleiheTabInlay.getInstance(), () -> new AusleiheTabInlay(this, new AusleiheTabInlay.ReactivationVariant()));
	}

	public void openRuecknahme()
	{
		if(isFrameVariantM())
			FrRunaSl.open(this);
		else
			openTab(RuecknahmeTabInlay.getInstance(), () -> new RuecknahmeTabInlay(this, false));
	}

	private void openRuecknahmeIndividual()
	{
		// Unlike the other desk jobs, the individual return always publishes a new tab and never
		// reuses one.
		if(isFrameVariantM())
			FrRunaSlIndiv.open(this);
		else
			publish(new RuecknahmeTabInlay(this, true));
	}

	public void openVerlaengerung()
	{
		if(isFrameVariantM())
			FrVerlSl.open(this);
		else
			openTab(VerlaengerungTabInlay.getInstance(), () -> new VerlaengerungTabInlay(this));
	}

	private void openKonto()
	{
		if(isFrameVariantM())
			FrAccountSl.open(this);
		else
			openTab(AccountTabInlay.getInstance(), () -> new AccountTabInlay(this));
	}

	/**
	 * The program shuts down: asks the running batch threads to end (those that need the user's word
	 * get a cancel button) and shows WaitForFrame while they run.
	 */
	void endBatchThreads()
	{
		// The shutdown flag is set first, so threads can see it before they are asked to
		// terminate.
		GlobalStd.setShutdownRequested(true);
		// The loop walks over a copy of the thread list, so it is not disturbed if terminating a
		// thread changes the list.
		for(InterruptibleBatchThread thread : new Vector<InterruptibleBatchThread>(InterruptibleBatchThread.getThreads()))
			if(!thread.requiresUserConfirmationToTerminate())
				thread.terminate();
		// The modal wait window holds the shutdown here until the remaining threads are done.
		if(InterruptibleBatchThread.areAnyThreadsRunning())
		{
			WaitForFrame waitForFrame = new WaitForFrame();
			waitForFrame.setModal(true);
			waitForFrame.waitFor();
		}
	}

	public void quit()
	{
		// Threads end before the global data objects are destroyed and the parameters are saved,
		// so no running job is left using released data. System.exit then ends the JVM.
		endBatchThreads();
		GlobalInWui.getInstance().destroyGlobalDataObjects();
		Global.getInstance().getParametersFromPropertyFiles().save();
		dispose();
		System.exit(0);
	}
}
