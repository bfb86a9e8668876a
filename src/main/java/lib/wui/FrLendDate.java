/*
 * Dialog that sets a fixed return date for all media returns. The date always goes into the
 * in-memory Global value, and into the stored Parameter only when the save box is ticked. The
 * fields are pre-filled from the current values. Input is checked for form and range before act
 * applies it.
 */
package lib.wui;

import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustDateField;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.WinContr;

import java.awt.Frame;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

/******************************************************************************
 Erlaubt es, alle Medienrueckgaben vorübergehend mit einem speziellen
 Rückgabedatum zu belegen.
 *****************************************************************************/
public final class FrLendDate extends ParameterDialog {

	/**
	 * Replaced by a new dialog on every call of open.
	 */
	private static FrLendDate mainInstance;
	
   public static void open(Frame ownerFrame) {
      mainInstance = new FrLendDate(ownerFrame);
      mainInstance.setVisible(true);
   }
   
	private MustDateField lendDate;
	private MustCheckBox save;

	public FrLendDate(Frame ownerFrame) {
		super(ownerFrame);
		setTitle(R.getString("Fixes_Rueckgabedatum"));
		newPanel();
		lendDate = createDateField(R.getString("Rueckgabe-Datum"));
		save = createCheckBox(R.getString("Speichern"), R.getString("Datum_fuer_alle_speichern"));
		creationEnding();

		// The date field is pre-filled from the in-memory value. The save box is ticked when a
		// stored value exists, and the two values can differ.
		if (Global.getInstance().specialLendDate != null) {
			lendDate.setDate(Global.getInstance().specialLendDate);
		}
		if (Parameter.getInstance().getSpecialLendDate() != null) {
			save.setSelected(true);
		}
		lendDate.selectAll();
		lendDate.requestFocus();
	}

	protected boolean isInputAccepted() {
		// The form of the date is checked first and the range second. Each failure selects the
		// field, focuses it and keeps the message in the status label.
		if (!lendDate.isContentValid()) {
  			lendDate.selectAll();
			lendDate.requestFocus();
			statusLabel.setRemainStatus(R.getString("Formal_ungueltig"));
			return false;
		}
		// The date must pass the field's range check with bounds 0.0 and 10.0.
		if (!lendDate.isInRange(0.0, 10.0)) {
  			lendDate.selectAll();
			lendDate.requestFocus();
			statusLabel.setRemainStatus(R.getString("Datum_ausserhalb_des_zulaessigen_Bereichs"));
			return false;
		}
		return true;
	}

	/***************************************************************************
	 Übernimmt das eingegebene Datum als Rückgabedatum.
	 **************************************************************************/
	protected void act() {
		// The in-memory value is set on every accept. The stored parameter is written only when
		// the box is ticked, and leaving it unticked leaves any stored value unchanged.
		Global.getInstance().specialLendDate = lendDate.getSqlDate();
		if (save.isSelected()) {
			Parameter.getInstance().setSpecialLendDate(lendDate.getSqlDate());
		}
		WinContr.getInstance().close(this);
	}
}
