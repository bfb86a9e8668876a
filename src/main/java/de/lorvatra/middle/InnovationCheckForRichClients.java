package de.lorvatra.middle;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.InnovationPanelStd;

import java.awt.EventQueue;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Looks in the background for a newer version. The info file at infoUrl is a UTF-8 properties
 * file with the keys version, headline, text and releaseNote. If its version is newer than the
 * running one and not the one the user already closed, the panel made by createInnovationPanel
 * (with the icon in front) is added to parent. Without an answer nothing happens.
 */
public abstract class InnovationCheckForRichClients
{
	public InnovationCheckForRichClients(final JPanel parent, final String iconName, final String infoUrl, final String currentVersion, final String versionAlreadyClosed)
	{
		Thread check = new Thread("InnovationCheck")
		{
			public void run()
			{
				final Properties info = new Properties();
				try
				{
					URLConnection connection = new URL(infoUrl).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					try(InputStream in = connection.getInputStream())
					{
						info.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					}
				}
				catch(Exception e)
				{
					Logger.getInstance().debug(InnovationCheckForRichClients.class, "no version info from " + infoUrl + ": " + e);
					return;
				}
				final String version = info.getProperty("version", "").trim();
				if(version.length() == 0 || compareVersions(version, currentVersion) <= 0 || version.equals(versionAlreadyClosed))
				{
					return;
				}
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						InnovationPanelStd panel = createInnovationPanel(info.getProperty("headline", ""), info.getProperty("text", ""), version, info.getProperty("releaseNote", ""), version);
						panel.add(new JLabel(new GlobalInWuicStd().getImageIcon(iconName)), 0);
						parent.add(panel);
						parent.revalidate();
						parent.repaint();
					}
				});
			}
		};
		check.setDaemon(true);
		check.start();
	}

	/** The panel announcing the new version; closing it should store versionOffered as closed. */
	protected abstract InnovationPanelStd createInnovationPanel(String headLine, String text, String newVersion, String releaseNote, String versionOffered);

	/** Compares dotted version numbers part by part ("5.0.10" is newer than "5.0.07"). */
	private static int compareVersions(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for(int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			int da = i < pa.length ? toInt(pa[i]) : 0;
			int db = i < pb.length ? toInt(pb[i]) : 0;
			if(da != db)
			{
				return da < db ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s)
	{
		String digits = s.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
