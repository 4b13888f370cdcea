/*
 * Stand-in for the mail upload server the app posts a shared passage to (ReaderCanvas2: the
 * eml_quran.php, eml_text.php and eml_foreign.php addresses, which can't be reached). It listens
 * on this machine and is reached as the JVM's HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=<port>), so the address in the app stays. It takes the multipart POST as the
 * app sends it (parts "s": sender, "t": recipient, "upload_field": the passage's bytes) and
 * answers with one character, which is what ReaderCanvas2 reads: '#' when the mail is accepted
 * and kept, '*' when it is refused (an address that is not name@domain.tld, or no text). Each
 * accepted mail is kept in the folder as mail-NNNN.txt: the lines "From:", "To:" and "Service:"
 * (the php name), a blank line, then the passage's bytes as sent (glyph codes from the chapter
 * text and translation screens, the phone's default encoding from the Unicode translation screen).
 * JDK only. Run: java -cp target/classes mailserver.MailServer [port [folder]] (defaults 8025,
 * "mail"; port 0 takes a free one).
 */
package mailserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class MailServer implements HttpHandler {

	private static final String ADDRESS = "[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+";

	private final File folder;
	private final HttpServer server;

	private MailServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on port (0: a free one) keeping its mails in folder. */
	public static MailServer start(int port, File folder) throws IOException {
		return new MailServer(port, folder);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
		File folder = new File(args.length > 1 ? args[1] : "mail");
		MailServer server = start(port, folder);
		System.out.println("mail stand-in on localhost:" + server.getPort() + ", mails in " + folder.getAbsolutePath());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String service = path.substring(path.lastIndexOf('/') + 1);
		if (!"POST".equals(exchange.getRequestMethod()) || !service.matches("eml_(quran|text|foreign)\\.php")) {
			answer(exchange, 404, "not here");
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, byte[]> parts = parts(body, exchange.getRequestHeaders().getFirst("Content-Type"));
		String sender = text(parts.get("s"));
		String recipient = text(parts.get("t"));
		byte[] passage = parts.get("upload_field");
		boolean accepted = sender.matches(ADDRESS) && recipient.matches(ADDRESS) && passage != null && passage.length > 0;
		if (accepted) {
			keep(sender, recipient, service, passage);
		}
		System.out.println("mail " + (accepted ? "kept" : "refused") + ": " + service + " from " + sender + " to " + recipient);
		answer(exchange, 200, accepted ? "#" : "*");
	}

	private synchronized void keep(String sender, String recipient, String service, byte[] passage) throws IOException {
		int n = 1;
		File file;
		while ((file = new File(folder, "mail-" + String.format("%04d", n) + ".txt")).exists()) {
			n++;
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(("From: " + sender + "\nTo: " + recipient + "\nService: " + service + "\n\n").getBytes("UTF-8"));
			out.write(passage);
		} finally {
			out.close();
		}
	}

	/** The parts of a multipart/form-data body by name; the delimiter is "--" plus the boundary. */
	private static Map<String, byte[]> parts(byte[] body, String contentType) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		byte[] delimiter = ("--" + contentType.substring(at + 9).trim()).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headers = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headers);
			int blank = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headers);
			if (next < 0 || blank < 0 || blank > next) {
				break;
			}
			String head = new String(body, headers, blank - headers, "ISO-8859-1");
			int name = head.indexOf("name=\"");
			if (name >= 0) {
				int end = next - 2;	// the CRLF before the next delimiter belongs to it
				byte[] value = new byte[Math.max(0, end - (blank + 4))];
				System.arraycopy(body, blank + 4, value, 0, value.length);
				parts.put(head.substring(name + 6, head.indexOf('"', name + 6)), value);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static String text(byte[] value) throws IOException {
		return value == null ? "" : new String(value, "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
