package lib.wui;

import de.lorvatra.wuic.InfoDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;

import lib.common.R;

public final class FrInfo extends InfoDialog {

	public FrInfo(Frame ownerFrame) {
		super(ownerFrame);

		setTitle(R.getString("Informationen_ueber_Perpustakaan"));
      // The size check is case-insensitive because os.name is lower-cased first.
      if (System.getProperty("os.name").toLowerCase().indexOf("linux") != -1) {
	      setSize(new Dimension(440, 260));
      } else {
	      setSize(new Dimension(400, 250));
		}
		
		creationEnding();
	}

	protected void drawInfo(Graphics2D graphics2D) {
		graphics2D.setColor(Color.black);
		
		graphics2D.setFont(header1Font);
		// yPos starts at 50 for the title and moves 40 lower for the version line. The following
		// lines use fixed positions from 115 to 170.
		graphics2D.drawString(R.getString("Perpustakaan"), leftMargin, yPos = 50);
		graphics2D.setFont(header2Font);
		graphics2D.drawString(R.getString("Light-Version") + " " + Main.getVersion(), leftMargin, yPos += 40);
		graphics2D.setFont(header3Font);

		graphics2D.setFont(standardFont);
		graphics2D.drawString(R.getString("Kostenlose_Lizenz_-_für_bis_zu_2000_Medien_und_500_Leser"), leftMargin, 115);
		graphics2D.drawString(R.getString("Bezug_ausschließlich_von_www.lorvatra.de"), leftMargin, 130);
		graphics2D.drawString(R.getString("Weitergabe_an_Dritte_untersagt"), leftMargin, 145);

		graphics2D.drawString("(C) Copyright  Sample Vendor 1999-2017", leftMargin, 170);
	}

	protected String getNewVersionInfoLink() {
		return "http://www.vendor.example/en/libsoft.html";
	}

}
