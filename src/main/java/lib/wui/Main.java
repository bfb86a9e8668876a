/*
 * Starts the program in a fixed order: the global objects and parameters come first, because the
 * layout folder and the font size are read from them. The global data objects follow, and only
 * then is the main window built, on the Swing event thread.
 */
package lib.wui;

import de.lorvatra.wuic.GlobalInWuicStd;

import java.awt.Font;
import java.io.File;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import lib.common.Global;
import lib.common.Parameter;

/**
 * Starts the program: user data folder, database, personal settings, then the main window.
 */
public class Main
{
	private static MainFrame mainMenu;

	public static void main(String[] args)
	{
		Global.getInstance();
		Parameter.loadAtStart();
		GlobalInWuicStd.layoutStorageDir = Global.getPerpustakaanUserDataDir() + File.separator + "layout";
		// Creates the layout folder, with any missing parents, before any window can store its
		// layout there.
		new File(GlobalInWuicStd.layoutStorageDir).mkdirs();
		setFontSize(Global.getInstance().getParametersFromPropertyFiles().getFontSize());
		GlobalInWui.getInstance().createGlobalDataObjects();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				mainMenu = new MainFrame();
				mainMenu.setVisible(true);
			}
		});
	}

	/** Sets the font size of the personal settings for every Swing component. */
	private static void setFontSize(int size)
	{
		for(Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			if(UIManager.get(key) instanceof FontUIResource)
			{
				Font font = (Font)UIManager.get(key);
				// deriveFont with a float changes only the point size. Wrapping the result as
				// FontUIResource keeps it marked as a look-and-feel default.
				UIManager.put(key, new FontUIResource(font.deriveFont((float)size)));
			}
		}
	}

	public static String getVersion()
	{
		return "5.0.07";
	}

	public static MainFrame getMainMenu()
	{
		return mainMenu;
	}
}
