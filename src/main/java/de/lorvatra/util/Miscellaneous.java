package de.lorvatra.util;

public class Miscellaneous
{
	/**
	 * The text as HTML: &amp;, &lt;, &gt; and quotes escaped, German umlauts and sharp s as named
	 * entities, other non-ASCII characters as numeric ones.
	 */
	public static String getReplacement(String s)
	{
		if(s == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: appendNonAscii(b, s, i);
			}
			if(Character.isHighSurrogate(c))
			{
				i++;
			}
		}
		return b.toString();
	}

	private static void appendNonAscii(StringBuilder b, String s, int i)
	{
		char c = s.charAt(i);
		if(c < 128)
		{
			b.append(c);
			return;
		}
		switch(c)
		{
			case 'ä': b.append("&auml;"); return;
			case 'ö': b.append("&ouml;"); return;
			case 'ü': b.append("&uuml;"); return;
			case 'Ä': b.append("&Auml;"); return;
			case 'Ö': b.append("&Ouml;"); return;
			case 'Ü': b.append("&Uuml;"); return;
			case 'ß': b.append("&szlig;"); return;
			default: b.append("&#").append(s.codePointAt(i)).append(';');
		}
	}
}
