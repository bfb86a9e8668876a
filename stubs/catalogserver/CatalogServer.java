/*
 * STAND-IN (stubs/), not part of the program: a small local HTTP server that takes the place of
 * the outside catalogue hosts for tests and tries. It answers, from its own record file
 * (records.txt beside this file):
 *  - the SRU search (any path with a "query" parameter naming an ISBN or ISSN, e.g.
 *    /gvk?version=1.1&operation=searchRetrieve&query=pica.isb%3D978-3-16-148410-0): MARCXML records;
 *  - the ZACK gateway /zack/cgi/nph-z (attribute 1=7 ISBN, 1=8 ISSN; f=mab or f=usmarc): MAB2 or
 *    MARC text lines, empty when nothing matches;
 *  - cover images /opac/mvb/cover?isbn=...: a blank placeholder PNG for an ISBN of its records;
 *  - the update-check file /ppklneu1.txt (served from ppklneu1.txt beside this file).
 * Requests in proxy form (absolute URL) are answered the same way, so the program's proxy setting
 * can route the fixed-URL hosts here. Start: java catalogserver.CatalogServer PORT [DIR].
 */
package catalogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CatalogServer {

	private final List<Map<String, List<String>>> records = new ArrayList<>();
	private final File dir;

	private CatalogServer(File dir) throws IOException {
		this.dir = dir;
		Map<String, List<String>> record = null;
		for (String line : Files.readAllLines(new File(dir, "records.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#"))
				continue;
			int colon = line.indexOf(':');
			if (line.trim().isEmpty() || colon < 0) {
				record = null;
				continue;
			}
			if (record == null)
				records.add(record = new LinkedHashMap<>());
			record.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
		}
	}

	/** Starts the server on the loopback address with the files of stubs/catalogserver. */
	public static HttpServer start(int port) throws IOException {
		return start(port, new File("stubs/catalogserver"));
	}

	public static HttpServer start(int port, File dir) throws IOException {
		CatalogServer catalog = new CatalogServer(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", catalog::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/catalogserver"));
		System.out.println("Catalogue stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/ppklneu1.txt")) {
				send(exchange, 200, "text/plain; charset=UTF-8", Files.readAllBytes(new File(dir, "ppklneu1.txt").toPath()));
			} else if (path.startsWith("/zack/")) {
				zack(exchange, query);
			} else if (path.equals("/opac/mvb/cover")) {
				cover(exchange, query.getOrDefault("isbn", ""));
			} else if (query.containsKey("query")) {
				sru(exchange, query.get("query"));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parameters(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** Records whose ISBN (issn false) or ISSN equals the number, hyphens and blanks ignored. */
	private List<Map<String, List<String>>> find(String number, boolean issn) {
		List<Map<String, List<String>>> found = new ArrayList<>();
		String wanted = norm(number);
		for (Map<String, List<String>> record : records) {
			for (String value : record.getOrDefault(issn ? "issn" : "isbn", List.of())) {
				if (wanted.length() > 0 && norm(value).equals(wanted))
					found.add(record);
			}
		}
		return found;
	}

	/** Digits and X; an ISBN-10 becomes its ISBN-13 form, so both forms match. */
	private static String norm(String number) {
		String s = number.toUpperCase().replaceAll("[^0-9X]", "");
		if (s.length() == 10 && s.matches("[0-9]{9}[0-9X]")) {
			String body = "978" + s.substring(0, 9);
			int sum = 0;
			for (int i = 0; i < 12; i++)
				sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
			s = body + (10 - sum % 10) % 10;
		}
		return s;
	}

	private static String first(Map<String, List<String>> record, String key) {
		List<String> values = record.get(key);
		return values == null ? "" : values.get(0);
	}

	private void sru(HttpExchange exchange, String query) throws IOException {
		Matcher m = Pattern.compile("\\b(isb|iss|isbn|issn)\\s*=\\s*\"?([0-9Xx][0-9Xx -]*)", Pattern.CASE_INSENSITIVE).matcher(query);
		// Only a query naming an isb, iss, isbn or issn index finds records here; a query on any
		// other index gets zero records instead of being searched as a real catalogue would.
		List<Map<String, List<String>>> found = m.find() ? find(m.group(2).trim(), m.group(1).toLowerCase().startsWith("iss")) : List.of();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<zs:searchRetrieveResponse xmlns:zs=\"http://www.loc.gov/zing/srw/\">\n<zs:version>1.1</zs:version>\n");
		sb.append("<zs:numberOfRecords>").append(found.size()).append("</zs:numberOfRecords>\n<zs:records>\n");
		int position = 0;
		for (Map<String, List<String>> r : found) {
			sb.append("<zs:record>\n<zs:recordSchema>marcxml</zs:recordSchema>\n<zs:recordPacking>xml</zs:recordPacking>\n<zs:recordData>\n");
			// The leader is one fixed string whose record length and base address are zeros,
			// unlike real MARC records, where these leader positions hold the actual values.
			sb.append("<record xmlns=\"http://www.loc.gov/MARC21/slim\" type=\"Bibliographic\">\n<leader>00000nam a2200000 c 4500</leader>\n");
			sb.append("<controlfield tag=\"001\">").append(xml(first(r, "id"))).append("</controlfield>\n");
			for (String isbn : r.getOrDefault("isbn", List.of()))
				field(sb, "020", "  ", "a", isbn.replace("-", ""), "9", isbn);
			for (String issn : r.getOrDefault("issn", List.of()))
				field(sb, "022", "  ", "a", issn);
			field(sb, "100", "1 ", "a", first(r, "author"));
			field(sb, "245", "10", "a", first(r, "title"), "b", first(r, "subtitle"));
			field(sb, "260", "  ", "a", first(r, "place"), "b", first(r, "publisher"), "c", first(r, "year"));
			field(sb, "300", "  ", "a", first(r, "extent"));
			for (String subject : r.getOrDefault("subject", List.of()))
				field(sb, "650", " 7", "a", subject);
			sb.append("</record>\n</zs:recordData>\n<zs:recordPosition>").append(++position).append("</zs:recordPosition>\n</zs:record>\n");
		}
		sb.append("</zs:records>\n</zs:searchRetrieveResponse>\n");
		send(exchange, 200, "application/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A datafield with its non-empty subfields (code, value, code, value ...), one line each. */
	private static void field(StringBuilder sb, String tag, String ind, String... subfields) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < subfields.length; i += 2) {
			if (subfields[i + 1].length() > 0)
				lines.append("<subfield code=\"").append(subfields[i]).append("\">").append(xml(subfields[i + 1])).append("</subfield>\n");
		}
		if (lines.length() > 0)
			sb.append("<datafield tag=\"").append(tag).append("\" ind1=\"").append(ind.charAt(0)).append("\" ind2=\"")
					.append(ind.charAt(1)).append("\">\n").append(lines).append("</datafield>\n");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** z is like: @attr 5=100 @attr 1=7 %22978-3-16-148410-0%22 (the quotes encoded twice). */
	private void zack(HttpExchange exchange, Map<String, String> query) throws IOException {
		String z = URLDecoder.decode(query.getOrDefault("z", ""), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("1=(7|8)\\s+\"([^\"]*)\"").matcher(z);
		boolean marc = "usmarc".equals(query.get("f"));
		StringBuilder sb = new StringBuilder();
		for (Map<String, List<String>> r : m.find() ? find(m.group(2), m.group(1).equals("8")) : List.<Map<String, List<String>>>of()) {
			// the record marker: its character at index 27 tells MAB2 (h) from MARC (0)
			sb.append("### ").append(String.format("%-23s", "00000nM2.0  00000")).append(marc ? "0" : "h").append('\n');
			if (marc) {
				line(sb, "001   ", first(r, "id"));
				for (String isbn : r.getOrDefault("isbn", List.of()))
					line(sb, "020   $a", isbn);
				for (String issn : r.getOrDefault("issn", List.of()))
					line(sb, "022   $a", issn);
				line(sb, "100 1 $a", first(r, "author"));
				line(sb, "245 10$a", first(r, "title") + (first(r, "subtitle").isEmpty() ? "" : "$b" + first(r, "subtitle")));
				line(sb, "260   $a", first(r, "place") + "$b" + first(r, "publisher") + "$c" + first(r, "year"));
				line(sb, "300   $a", first(r, "extent"));
				for (String subject : r.getOrDefault("subject", List.of()))
					line(sb, "650  7$a", subject);
			} else {
				line(sb, "001 ", first(r, "id"));
				line(sb, "100 ", first(r, "author"));
				line(sb, "331 ", first(r, "title"));
				line(sb, "335 ", first(r, "subtitle"));
				line(sb, "410 ", first(r, "place"));
				line(sb, "412 ", first(r, "publisher"));
				line(sb, "425 ", first(r, "year"));
				line(sb, "433 ", first(r, "extent"));
				for (String isbn : r.getOrDefault("isbn", List.of()))
					line(sb, "540a", "ISBN " + isbn);
				for (String subject : r.getOrDefault("subject", List.of()))
					line(sb, "710 ", subject);
			}
			sb.append('\n');
		}
		send(exchange, 200, "text/plain; charset=ISO-8859-1", sb.toString().getBytes(Charset.forName("ISO-8859-1")));
	}

	private static void line(StringBuilder sb, String head, String value) {
		if (value.length() > 0)
			sb.append(head).append(value).append('\n');
	}

	private void cover(HttpExchange exchange, String isbn) throws IOException {
		if (find(isbn, false).isEmpty()) {
			send(exchange, 404, "text/plain", "no cover".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 90);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0, 0, 59, 89);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
