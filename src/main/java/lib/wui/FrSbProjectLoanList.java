/*
 * Report dialog for project loans. The user picks a project or "Ohne_Angabe", and optionally a
 * reader through the reader selection dialog. getHTMLOutputThread then passes both as ids to
 * ProjectLoanList, and no input is rejected.
 */
package lib.wui;

import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.ReportParameterDialogNew;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lib.common.Parameter;
import lib.common.ProjectLoanList;
import lib.common.R;
import lib.data.DoLeser;
import lib.data.DoProjekt;

public final class FrSbProjectLoanList extends ReportParameterDialogNew {

	private HalfDataComboBox project;
	private MustCheckBox plusWithout;
	private MustTextField leserBz;

	/**
	 * Stays 0 until a reader is chosen in the selection dialog.
	 */
	private int leserNi = 0;
	private DoLeser doLeser;

	public FrSbProjectLoanList(Frame frame) {
		super(frame, Parameter.getInstance());
		setTitle(R.getString("Projekt-Ausleihen"));
		newPanel();
		project = createComboBox(R.getString("Projekt"), new DoProjekt(), "ProjektBz");
		project.setSpecialChoices(new String[] {R.getString("Ohne_Angabe")});
		leserBz = createTextField(R.getString("Leser"), 20); 
		// Read-only; it is filled only with the chosen reader's titled full name.
		leserBz.setEditable(false);
		MustButton selectReader = new MustButton(R.getString("Waehlen"));
		currentAttributeList.append(selectReader);
		selectReader.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DlLeserSl dlLeserSl = GlobalInWui.getInstance().getDlLeserSl(getFrame());
				dlLeserSl.setVisible(true, true);
				// A null identifier means the dialog closed without a choice, leaving leserNi and
				// the name field unchanged.
				if (dlLeserSl.getChosenIdentifier() != null) {
					leserNi = dlLeserSl.getChosenIdentifier().getIntIdentifier();
					if (doLeser == null) doLeser = new DoLeser();
					doLeser.load(leserNi);
					leserBz.setText(doLeser.getTitledFullName());
				}
	      	}
		});
		creationEnding();
	}

	@Override
	protected boolean isInputAccepted() {
		return true;
	}

	@Override
	protected HTMLOutputThread getHTMLOutputThread() {
		// Stays -1 unless a branch sets it: 0 for "Ohne_Angabe", otherwise the selected identifier
		// when isSpecialChoice() is true.
		int projektId = -1;
		if (R.getString("Ohne_Angabe").equals(project.getSelectedItem())) {
			projektId = 0;
		} else {
			if (project.isSpecialChoice()) {
				projektId = project.getSelectedIdentifier().getIntIdentifier();
			}
		}
		return new ProjectLoanList(leserNi, projektId);
	}
	
}
