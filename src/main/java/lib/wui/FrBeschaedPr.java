package lib.wui;

import de.lorvatra.util.MustCalendar;
import de.lorvatra.wuic.DataDateField;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import javax.swing.JLabel;

import lib.common.R;
import lib.data.DoBeschaed;
import lib.data.DoLeser;
import lib.data.DoMedien;

/** Form of a damage record (Beschaed): the damage found on a medium returned by a reader. */
public class FrBeschaedPr extends DataPropertyAdministration
{
	private Inlay inlay;

	static class Inlay extends DataPropertyAdministrationInlay
	{
		private int medienNi, leserNi;
		private JLabel medium, reader;
		private DataDateField erkennDat;
		private DataTextField beschaedBz;

		Inlay(Owner owner)
		{
			super(owner);
		}

		protected void initCalledByDataPropertyAdministrationInlay()
		{
			setMainDataObject(new DoBeschaed(GlobalInWui.getInstance()));
			newPanel(R.getString("Beschaedigung"));
			currentAttributeList.append(R.getString("Medien-Etikett") + ":", medium = new JLabel());
			currentAttributeList.append(R.getString("Leser") + ":", reader = new JLabel());
			erkennDat = createDateField(R.getString("Datum"), "ErkennDat");
			beschaedBz = createTextField(R.getString("Beschaedigung"), "BeschaedBz", 50);
			setRequired(true);
			setPreferredFocusField(beschaedBz);
		}

		/** A new record of the medium and the reader, found today. */
		void newInput(int medienNi, int leserNi)
		{
			this.medienNi = medienNi;
			this.leserNi = leserNi;
			newInput();
			DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
			medium.setText(doMedien.load(medienNi) ? doMedien.getText("MedienEtik") + "  " + doMedien.getTitle() : "");
			DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
			reader.setText(leserNi > 0 && doLeser.load(leserNi) ? doLeser.getTitledFullName() : "");
			erkennDat.setDate(MustCalendar.getTodaySqlDate());
		}

		/** A new record gets the medium, the reader and when and by whom it was entered. */
		protected void saveValues()
		{
			super.saveValues();
			if (getAdministrationMode() == MODE_NEW && mainDataObject.getMode() == 1)
			{
				mainDataObject.setInt("MedienNi", medienNi);
				mainDataObject.setInt("LeserNi", leserNi);
				mainDataObject.setText("ErfassAnw", GlobalInWui.getInstance().getCurrentUser().getUserName());
				mainDataObject.save();
			}
		}
	}

	public FrBeschaedPr()
	{
		setTitle(R.getString("Beschaedigung"));
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		return inlay = new Inlay(this);
	}

	/** Opens the form for a new damage record of the medium returned by the reader. */
	public void newInput(int medienNi, int leserNi)
	{
		inlay.newInput(medienNi, leserNi);
		setVisible(true);
		toFront();
	}
}
