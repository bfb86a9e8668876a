package lib.wui;

import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustPopupMenu;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import lib.actions.LabelPrintAction;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;

/**
 * Base of the catalogue lists. New, Properties and Copy open the form of the title's media type:
 * hosted by a catalogue list frame, each type has its own property frame (frKataPrXx with its
 * inlay kpiXx); any other owner supplies the form itself.
 */
public abstract class KataSearchListInlayStd extends ColumnDataListInlay implements DataChangeListener
{
	/** Media type of the form New, Properties and Copy work with; null: taken from the selected row. */
	protected String currentMedartKb;
	protected DoKata doKata2;
	/** true while an action works on the list's own identifiers instead of the linked titles. */
	protected boolean katPendingIdentifier;

	protected KataPropertyInlayBk kpiBk;
	protected KataPropertyInlayEs kpiEs;
	protected KataPropertyInlayGm kpiGm;
	protected KataPropertyInlayNp kpiNp;
	protected KataPropertyInlayOt kpiOt;
	protected KataPropertyInlaySc kpiSc;
	protected KataPropertyInlayVideo kpiVideo;
	protected FrKataPrBk frKataPrBk;
	protected FrKataPrEs frKataPrEs;
	protected FrKataProperty frKataPrGm;
	protected FrKataPrNp frKataPrNp;
	protected FrKataProperty frKataPrOt;
	protected FrKataProperty frKataPrSc;
	protected FrKataPrVideo frKataPrVideo;

	public KataSearchListInlayStd(AbstractDataListInlay.Owner owner)
	{
		super(owner);
		getListDataObject().addDataChangeListener(this);
	}

	protected void initCalledByColumnDataListArea()
	{
	}

	/** Hook for lists that follow changes of the data (e.g. the wizard list). */
	public void dataChangePerformed(DataChangedEvent event)
	{
	}

	/** The media type of the selected title, null if none is selected. */
	protected String getSelectedMedart()
	{
		Identifier id = getSelectedIdentifier();
		if (id == null)
			return null;
		if (doKata2 == null)
			doKata2 = new DoKata(GlobalInWui.getInstance());
		return doKata2.load(id) ? doKata2.getText("MedArtKb").trim() : null;
	}

	private static boolean isOneOf(String medart, String codes)
	{
		return (" " + codes + " ").contains(" " + medart + " ");
	}

	/** The form for currentMedartKb; a catalogue list frame opens the property frame of that type. */
	public DataPropertyAdministrationInlay getAssociatedPropertyAdministrationInlay()
	{
		if (!(owner instanceof KataDataListFrame))
			return super.getAssociatedPropertyAdministrationInlay();
		Frame f = getFrame();
		String m = currentMedartKb == null ? "Bk" : currentMedartKb.trim();
		if (isOneOf(m, "Bk eBk eAu"))
			return kpiBk = (KataPropertyInlayBk) (frKataPrBk = FrKataPrBk.getOrCreateMainInstance(f)).getKataPropertyInlay();
		if (isOneOf(m, "Np ePa"))
			return kpiNp = (KataPropertyInlayNp) (frKataPrNp = FrKataPrNp.getOrCreateMainInstance(f)).getKataPropertyInlay();
		if (isOneOf(m, "Es"))
			return kpiEs = (KataPropertyInlayEs) (frKataPrEs = FrKataPrEs.getOrCreateMainInstance(f)).getKataPropertyInlay();
		if (isOneOf(m, "DVD BD eVi Vi"))
			return kpiVideo = (KataPropertyInlayVideo) (frKataPrVideo = FrKataPrVideo.getOrCreateMainInstance(f))
					.getKataPropertyInlay();
		if (isOneOf(m, "CD MC eMu"))
			return kpiSc = (KataPropertyInlaySc) (frKataPrSc = FrKataProperty.open(FrKataProperty.Sc.class, f))
					.getKataPropertyInlay();
		if (isOneOf(m, "Gm"))
			return kpiGm = (KataPropertyInlayGm) (frKataPrGm = FrKataProperty.open(FrKataProperty.Gm.class, f))
					.getKataPropertyInlay();
		return kpiOt = (KataPropertyInlayOt) (frKataPrOt = FrKataProperty.open(FrKataProperty.Ot.class, f))
				.getKataPropertyInlay();
	}

	/** The form of currentMedartKb, or of the selected row's type if none was chosen. */
	protected void newButtonAction()
	{
		if (currentMedartKb == null)
			currentMedartKb = getSelectedMedart();
		super.newButtonAction();
	}

	protected void propertyButtonAction()
	{
		currentMedartKb = getSelectedMedart();
		super.propertyButtonAction();
	}

	protected void copyButtonAction()
	{
		currentMedartKb = getSelectedMedart();
		super.copyButtonAction();
	}

	public void actionPerformed(ActionEvent ev)
	{
		if ("mergeAction".equals(ev.getActionCommand()))
		{
			generalActionBeginnung();
			Identifier[] ids = getSelectedIdentifiers();
			if (ids.length > 1 && StandardDialog.generalConfirme(getFrame(), new String[] { R.getString("Zusammenfuehrung_EZ1"),
					R.getString("Zusammenfuehrung_EZ2"), R.getString("Zusammenfuehrung_EZ3"),
					R.getString("Zusammenfuehrung_EZ4"), "", R.getString("Wollen_Sie_fortfahren") }))
			{
				Global.getInstance().getDataManager().mergeMedia(ids, GlobalInWui.getInstance());
				refreshList();
			}
			generalActionEnding();
			return;
		}
		currentMedartKb = null;
		super.actionPerformed(ev);
	}

	/**
	 * The spine-label button (Buchruecken-Etikett) for the selected titles, and the table's context
	 * menu that merges the selected titles ("mergeAction").
	 */
	protected void createBREButton()
	{
		MustButton button = new MustButton(R.getString("Buchruecken-Etikett"));
		button.setSelectDependence(selectTable, true);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				generalActionBeginnung();
				printSpineLabels();
				generalActionEnding();
			}
		});
		panelButtons.add(button, 0);

		final MustPopupMenu popup = new MustPopupMenu(this, selectTable);
		popup.addMenuItem(R.getString("Zusammenfuehren"), "mergeAction");
		selectTable.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e) && selectTable.getSelectedRowCount() > 1)
					popup.show(selectTable, e.getX(), e.getY());
			}
		});
	}

	/** A label per selected title that has a signature (buffered if so set). */
	private void printSpineLabels()
	{
		DoKata doKata = new DoKata(GlobalInWui.getInstance());
		for (Identifier id : getSelectedIdentifiers())
		{
			if (!doKata.load(id) || doKata.getSignature().length() == 0)
				continue;
			if (Parameter.getInstance().isBufferedLabelPrint())
				Global.getInstance().addLabel(doKata);
			else
				new LabelPrintAction(doKata, id).run();
		}
	}

	protected void free()
	{
		getListDataObject().removeDataChangeListener(this);
		super.free();
	}
}
