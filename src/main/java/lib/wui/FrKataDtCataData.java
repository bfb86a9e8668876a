/*
 * Frame that shows one external catalogue record as a label-value list. Each present call builds a
 * new list, replaces the scroll pane's view with it, then shows and raises the frame.
 */
package lib.wui;

import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import lib.common.CatalogData;
import lib.common.R;

/**
 * Detail view of a title found in an external catalogue (not in the own database).
 */
public class FrKataDtCataData extends MustFrameWithStatusLabel
{
	private JScrollPane scrollPane = new JScrollPane();

	public FrKataDtCataData()
	{
		setTitle(R.getString("Katalog"));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		// The 450 by 500 default applies only when isLaidOut reports no layout yet.
		if (!isLaidOut())
			setSize(450, 500);
	}

	public void present(CatalogData data)
	{
		AttributeList list = new AttributeList();
		// Pairs of resource key and value. The year becomes text only when above zero, so 0 gives
		// an empty value that the loop skips.
		String[][] fields = { { "Medienart", data.medArtKb }, { "Autor", data.autor }, { "Titel", data.titel },
				{ "Untertitel", data.untTitel }, { "Band", data.bandangabe }, { "Nebeneintraege", data.nebenEintr },
				{ "Herausgeber", data.herausgeb }, { "Auflage", data.auflage }, { "Verlagsort", data.verlagsort },
				{ "Verlag", data.verlag }, { "Erscheinungsjahr", data.erschJahr > 0 ? String.valueOf(data.erschJahr) : "" },
				{ "Reihe", data.reihe }, { "Umfangsangabe", data.umfang }, { "ISBN", data.ISBN },
				{ "Signatur", data.systemId }, { "Schlagworte", data.schlagwort }, { "Annotation", data.annotation } };
		// Null or blank values get no row, and shown values are trimmed.
		for (String[] field : fields)
			if (field[1] != null && field[1].trim().length() > 0)
				list.append(R.getString(field[0]) + ":", field[1].trim());
		scrollPane.setViewportView(list);
		setVisible(true);
		toFront();
	}
}
