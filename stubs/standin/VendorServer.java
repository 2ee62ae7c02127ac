// Stand-in for the vendor's server, which cannot be had: a small HTTP server on this machine that
// speaks the app's protocols as its request builders write them and its parsers read them.
//   /av        the antivirus protocol: update check (11), which file (12), the file (13),
//              card charge (2), install referrer (19), and any other command's periodic connect
//   /cloud     the cloud protocol: app lists (31, 16), protection lists (13), rate (12),
//              apk query (15), protection report (32)
//   /urlcheck  the URL check
//   /upload    suspicious apps the cloud asked for
// It works from its own data: the signature file it serves as the database update and the lists
// in lists.txt, both in stubs/standin. Billing answers unpaid and membership is always refused,
// unless a test's own call sets `paid`.
package standin;

import com.jallaren.codec.Compressor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

public class VendorServer {
	private static final File DATA = new File("stubs/standin");

	/** The newest virus-database version; the update file holds its signatures. */
	public volatile String latestVirusVersion = "20261210";
	/** Billing: false answers every purchase and paid update as unpaid. */
	public volatile boolean paid = false;

	public final Map<String, Set<String>> lists = new HashMap<String, Set<String>>();
	/** The bodies of the uploads, and the commands of the requests, in the order they came. */
	public final List<byte[]> uploads = new CopyOnWriteArrayList<byte[]>();
	public final List<String> commands = new CopyOnWriteArrayList<String>();

	private final HttpServer http;
	private int scanId;

	public VendorServer(int port) throws IOException {
		readLists();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The address the app's SdkConfig.server takes. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The list of a section of lists.txt: harmful-apps, wanted-apps, malicious-urls, ... */
	public Set<String> list(String name) {
		Set<String> list = lists.get(name);
		if (list == null) {
			list = new LinkedHashSet<String>();
			lists.put(name, list);
		}
		return list;
	}

	private void readLists() throws IOException {
		Set<String> current = null;
		for (String line : Files.readAllLines(new File(DATA, "lists.txt").toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				current = list(line.substring(1, line.length() - 1));
			} else if (!line.isEmpty() && !line.startsWith("#") && current != null) {
				current.add(line);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] request = read(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		try {
			if (path.equals("/av")) {
				reply = av(decode(request, 16));
			} else if (path.equals("/cloud")) {
				reply = Compressor.compress(cloud(request).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/urlcheck")) {
				reply = urlCheck(request).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/upload")) {
				uploads.add(request);
				reply = "OK".getBytes(StandardCharsets.UTF_8);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	// The antivirus protocol: 16-byte header, then the XML deflated and XOR-ed.

	private byte[] av(String xml) throws IOException {
		int command = Integer.parseInt(tag(xml, "Command"));
		commands.add("av " + command);
		String local = tag(xml, "LocalVirusVersion");
		StringBuilder reply = new StringBuilder("<Response>");
		switch (command) {
			case 11:
				if (latestVirusVersion.equals(local)) {
					reply.append("<Command>1</Command>");
				} else {
					reply.append("<Command>11</Command><IsBalanceAdequate>").append(paid ? "Y" : "N")
							.append("</IsBalanceAdequate>");
					if (!paid) {
						reply.append("<Prompt>The virus-database update needs a subscription.</Prompt>");
					}
				}
				reply.append("<LatestVirusVersion>").append(latestVirusVersion).append("</LatestVirusVersion>");
				break;
			case 12:
				reply.append("<Command>12</Command><LocalVirusFile name=\"").append(updateFileName(tag(xml, "TargetVirusVersion")))
						.append("\" version=\"").append(tag(xml, "TargetVirusVersion")).append("\" size=\"")
						.append(updateFile().length()).append("\" md5=\"\"/>");
				break;
			case 13:
				// The file itself, deflated but not framed.
				return deflate(Files.readAllBytes(updateFile().toPath()));
			case 2:
				reply.append("<Command>2</Command><IsCardChargeSuccess>").append(paid ? "Y" : "N")
						.append("</IsCardChargeSuccess><Message>")
						.append(paid ? "The card was charged." : "The card was refused.").append("</Message>");
				break;
			default:
				reply.append("<Command>").append(command).append("</Command>");
				break;
		}
		reply.append("<MemberInfo isMember=\"N\"/><NextConnectTime>1440</NextConnectTime></Response>");
		return encode(reply.toString());
	}

	private String updateFileName(String version) {
		return "virusdb_" + version.replaceAll("[^0-9A-Za-z]", "") + ".dat";
	}

	private File updateFile() {
		return new File(DATA, "virus-update.db");
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String decode(byte[] frame, int header) {
		return new String(Compressor.decompress(Arrays.copyOfRange(frame, header, frame.length)), StandardCharsets.UTF_8);
	}

	private static byte[] encode(String xml) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 5, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 });
		out.write(Compressor.compress(xml.getBytes(StandardCharsets.UTF_8)));
		return out.toByteArray();
	}

	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		return out.toByteArray();
	}

	// The cloud protocol: 16-byte header whose last int is the command, then the body deflated and
	// XOR-ed; the body starts with the XML's length.

	private String cloud(byte[] frame) {
		int command = frame[12] & 0xFF;
		commands.add("cloud " + command);
		byte[] body = Compressor.decompress(Arrays.copyOfRange(frame, 16, frame.length));
		String xml = command == 12 || command == 14 ? new String(body, StandardCharsets.UTF_8)
				: new String(body, 4, (body[0] & 0xFF) | (body[1] & 0xFF) << 8 | (body[2] & 0xFF) << 16 | (body[3] & 0xFF) << 24,
						StandardCharsets.UTF_8);
		StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Reply>");
		if (command == 31) {
			// One verdict per app: harmful (security 10) when listed, else safe (60); wanted="1"
			// asks for the app to be uploaded.
			Matcher apk = Pattern.compile("<Apk [^>]*>").matcher(xml);
			while (apk.find()) {
				String pkg = attribute(apk.group(), "pkgName");
				boolean harmful = list("harmful-apps").contains(pkg);
				reply.append("<Apk id=\"").append(attribute(apk.group(), "id")).append("\" serverId=\"").append(pkg.hashCode())
						.append("\" pkgName=\"").append(pkg).append("\" security=\"").append(harmful ? 10 : 60)
						.append("\" virusName=\"").append(harmful ? "Cloud.Listed.Threat" : "").append("\" wanted=\"")
						.append(list("wanted-apps").contains(pkg) ? 1 : 0).append("\" part=\"1/1\"/>");
			}
			reply.append("<Report url=\"").append(base()).append("/upload\"/><ScanInfo id=\"").append(++scanId).append("\"/>");
		} else if (command == 13) {
			appendList(reply, "PSoftwarelib", "PSoftware", "account-apps", "pkgName", " class=\"1\"");
			appendList(reply, "FSoftwarelib", "FSoftware", "finance-apps", "pkgName", " class=\"2\"");
			appendList(reply, "Furls", "Furl", "payment-urls", "value", "");
			reply.append("<ScanInfo id=\"").append(++scanId).append("\"/>");
		}
		return reply.append("</Reply>").toString();
	}

	private void appendList(StringBuilder reply, String list, String entry, String name, String attribute, String extra) {
		reply.append("<").append(list).append(" version=\"").append(latestVirusVersion).append("\">");
		for (String value : list(name)) {
			reply.append("<").append(entry).append(" ").append(attribute).append("=\"").append(value).append("\"").append(extra)
					.append("/>");
		}
		reply.append("</").append(list).append(">");
	}

	private static String attribute(String element, String name) {
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(element);
		return m.find() ? m.group(1) : "";
	}

	// The URL check: "url=" and the URL XOR-ed.

	private String urlCheck(byte[] body) {
		byte[] url = Compressor.toggleXor(Arrays.copyOfRange(body, 4, body.length));
		String address = new String(url, StandardCharsets.UTF_8);
		commands.add("urlcheck " + address);
		for (String listed : list("malicious-urls")) {
			if (address.contains(listed)) {
				return "result=1;cats=\"phishing\"";
			}
		}
		return "result=0";
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server on the port the app uses by default, 8917. */
	public static void main(String[] args) throws IOException {
		VendorServer server = new VendorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8917);
		System.out.println("Stand-in server at " + server.base());
	}
}
