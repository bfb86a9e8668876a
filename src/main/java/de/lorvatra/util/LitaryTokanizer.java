package de.lorvatra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text field (e.g. catchwords) into its single entries.
 */
public class LitaryTokanizer
{
	private String prefix;
	private String separator;

	/**
	 * Entries are separated by separator; only entries beginning with prefix are kept ("" keeps
	 * all).
	 */
	public LitaryTokanizer(String prefix, String separator)
	{
		this.prefix = prefix;
		this.separator = separator;
	}

	/** The trimmed, non-empty entries of text. */
	public String[] getWords(String text)
	{
		List<String> words = new ArrayList<String>();
		if(text != null)
		{
			int from = 0;
			while(from <= text.length())
			{
				int to = text.indexOf(separator, from);
				if(to < 0)
				{
					to = text.length();
				}
				String word = text.substring(from, to).trim();
				if(word.length() > 0 && word.startsWith(prefix))
				{
					words.add(word);
				}
				from = to + separator.length();
			}
		}
		return words.toArray(new String[0]);
	}
}
