// STAND-IN (stubs/): replaces the RFID device library that cannot be had here; see the class comment.
package bibliochip;

import java.io.File;

/**
 * STAND-IN for the Bibliotheca RFID device library (bibliochip.BiblioChip), which is not
 * available here. It offers only the members that lib.wui.BibliothecaRFIDController calls and
 * talks to no device. It keeps the library's licence check: bibOpenReader() answers -1 ("could
 * not open licence file") because no licence file bibliochip.lic is present in the working
 * directory, and none is made. With such a file it answers 1 (no reader found).
 */
public class BiblioChip
{
	/** A value read from a transponder. */
	public static class Result
	{
		private final String data;

		public Result(String data)
		{
			this.data = data;
		}

		public String getResultData()
		{
			return data;
		}
	}

	/** 0 = reader open, -1 = licence file missing, other = no reader. */
	public int bibOpenReader()
	{
		return new File("bibliochip.lic").isFile() ? 1 : -1;
	}

	public void bibCloseReader()
	{
	}

	/** Number of transponders on the antenna. */
	public int bibInventory()
	{
		return 0;
	}

	/** 1 if the transponder is a reader's card. */
	public int bibGetIsUserCard(int index)
	{
		return 0;
	}

	public Result bibGetUserID(int index)
	{
		return new Result(null);
	}

	public Result bibGetItemID(int index)
	{
		return new Result(null);
	}

	public int bibGetItemPartsInPackage(int index)
	{
		return 1;
	}

	public int bibGetItemPartOfPackage(int index)
	{
		return 1;
	}

	public void bibInitItemLabel(int index)
	{
	}

	public void bibSetItemID(int index, String itemId)
	{
	}

	public void bibWriteChangedPages(int index)
	{
	}
}
