/*
 * Keeps Perpustakaan settings in property files through the standard base class; the second
 * constructor also passes a fallback file name. save hands the personal and default header texts
 * to saveProperties. The font size is read and written as an int entry whose default is 14.
 */
package lib.common;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.middle.ParametersFromPropertyFilesStd;

public class ParametersFromPropertyFiles extends ParametersFromPropertyFilesStd
{
	private final static String HEADER_PERS = "Perpustakaan persönliche Einstellungen";
	private final static String HEADER_DEFAULT = "Perpustakaan Einstellungen (Standardwerte)";
	
	public ParametersFromPropertyFiles(String filename)
	{
		super(filename);
	}

	public ParametersFromPropertyFiles(String filename, String filenameFallback)
	{
		super(filename, filenameFallback);
	}
	
	public void save()
	{
		saveProperties(HEADER_PERS, HEADER_DEFAULT);
	}

	//----------------------------------------
	
	// entries only for this class
	// ---------------------------
	
	private static final ParameterStore.Entry FONT_SIZE = new ParameterStore.Entry("FontSize", "Font size", 14);
	public int getFontSize()
	{
		return getValueAsInt(FONT_SIZE);
	}
	public void setFontSize(int anInt)
	{
		setValue(FONT_SIZE, anInt);
	}
	
	// ---------------------------
}
