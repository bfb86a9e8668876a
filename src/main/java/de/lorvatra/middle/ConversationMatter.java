package de.lorvatra.middle;

/**
 * A question or notice a transaction puts to the user (e.g. "medium is reserved – lend
 * anyway?"), with an optional sound to play when it is shown.
 */
public class ConversationMatter
{
	private String title;
	private String[] lines;
	private String soundToPlay;

	public ConversationMatter(String title, String[] lines, String soundToPlay)
	{
		this.title = title;
		this.lines = lines;
		this.soundToPlay = soundToPlay;
	}

	public String getTitle()
	{
		return title;
	}

	public String[] getLines()
	{
		return lines;
	}

	/** The sound file name, null for none. */
	public String getSoundToPlay()
	{
		return soundToPlay;
	}
}
