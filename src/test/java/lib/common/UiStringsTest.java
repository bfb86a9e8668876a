/*
 * Scans every .java file below src/main/java with regular expressions, collects the literal keys
 * passed to R.getString, to getLabel in classes that forward to R.getString, and every quoted
 * TEXT_ literal. Each set is then checked against the English and German property files, loaded
 * alone without parent bundles, and every key must be present with a non-empty value. The scan
 * uses a relative path, so the test depends on running with the project root as working directory.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every literal key the sources look up (R.getString, framework TEXT_*) must exist in each language's bundle. */
class UiStringsTest
{
	/**
	 * The lookbehind rejects an R preceded by a letter, digit, underscore or dot, so calls such as
	 * x.R.getString or FooR.getString are not matched; the group captures the literal with its
	 * escapes still in it.
	 */
	private static final Pattern R_CALL = Pattern.compile("(?<![\\w.])R\\s*\\.\\s*getString\\s*\\(\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\)");
	/** getLabel("...") of the report classes whose getLabel(key) is R.getString(key) */
	private static final Pattern LABEL_CALL = Pattern.compile("(?<![\\w.])getLabel\\s*\\(\\s*\"([^\"]*)\"\\s*\\)");
	/**
	 * Matches any quoted literal of TEXT_ followed by capitals and underscores, wherever it
	 * appears in the source.
	 */
	private static final Pattern TEXT_KEY = Pattern.compile("\"(TEXT_[A-Z_]+)\"");

	@Test
	void everyLiteralKeyIsInBothBundles() throws IOException
	{
		Set<String> keys = scan(R_CALL);
		// A lower bound that fails when the scan found little or nothing, for example when run
		// from the wrong directory.
		assertTrue(keys.size() > 600, "scan found only " + keys.size() + " keys");
		check(keys, "/lib/common/UiStrings.properties");
		ResourceBundle de = check(keys, "/lib/common/UiStringsDe.properties");
		// a key that starts with "_" is appended to other text: its value must keep the leading space
		assertEquals(" Titel importiert.", de.getString("_Titel_importiert."));

		Set<String> texts = scan(TEXT_KEY);
		check(texts, "/de/lorvatra/wuic/WuicStrings.properties");
		check(texts, "/de/lorvatra/wuic/WuicStrings_de.properties");
	}

	/** Reads one file alone (no parent bundle), as PropertyResourceBundle does: UTF-8. */
	private static ResourceBundle check(Set<String> keys, String file) throws IOException
	{
		ResourceBundle rb;
		try (InputStream in = UiStringsTest.class.getResourceAsStream(file))
		{
			assertNotNull(in, file);
			// The InputStream constructor reads the file as UTF-8, and falls back to ISO-8859-1
			// when the bytes are not valid UTF-8.
			rb = new PropertyResourceBundle(in);
		}
		List<String> missing = new ArrayList<>();
		for (String k : keys)
			if (!rb.containsKey(k) || rb.getString(k).isEmpty()) missing.add(k);
		assertTrue(missing.isEmpty(), file + " lacks " + missing);
		return rb;
	}

	private static Set<String> scan(Pattern pattern) throws IOException
	{
		Set<String> keys = new TreeSet<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java")))
		{
			// The cast turns the stream's iterator into an Iterable, so the paths can be walked in
			// a for-each loop.
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
			{
				String src = Files.readString(p, StandardCharsets.UTF_8);
				Matcher m = pattern.matcher(src);
				while (m.find()) keys.add(unescape(m.group(1)));
				// getLabel keys are gathered only during the R_CALL scan and only from files that
				// contain the text "R.getString(key)"; they are added without unescaping.
				if (pattern == R_CALL && src.contains("R.getString(key)"))
					for (m = LABEL_CALL.matcher(src); m.find();) keys.add(m.group(1));
			}
		}
		return keys;
	}

	private static String unescape(String s)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c != '\\') { b.append(c); continue; }
			// Advances past the backslash to the escaped character, so the loop's own i++
			// continues after the escape.
			char n = s.charAt(++i);
			if (n == 'u')
			{
				while (s.charAt(i) == 'u') i++;
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 3;
			}
			else b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
		}
		return b.toString();
	}
}
