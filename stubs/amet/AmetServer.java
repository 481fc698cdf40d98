// Stand-in for the AMET site's ticket look-up page, which can't be reached here: it answers the form's POST
// with a page in the shape of the site's ASP.NET page, from the tickets in a tab-separated data file.
// Run alone: java stubs/amet/AmetServer.java PORT [DATA_FILE]
package amet;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AmetServer {

	public static final String DATA = "stubs/amet/multas.tsv";
	private static final String CEDULA = "ctl00$ContentPlaceHolder1$Cedula";

	public static HttpServer start(int port, Path data) throws IOException {
		Map<String, List<String[]>> people = new LinkedHashMap<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				String[] f = line.split("\t");
				people.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String cedula = "";
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2 && CEDULA.equals(URLDecoder.decode(kv[0], StandardCharsets.UTF_8))) {
					cedula = URLDecoder.decode(kv[1], StandardCharsets.UTF_8).replace("-", "");
				}
			}
			byte[] page = render(people.getOrDefault(cedula, List.of())).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		return server;
	}

	private static String render(List<String[]> rows) {
		StringBuilder page = new StringBuilder("<html>\n<body>\n<form method=\"post\" action=\"./\" id=\"aspnetForm\">\n");
		List<String[]> tickets = rows.stream().filter(f -> f.length == 6).toList();
		if (tickets.isEmpty()) {
			page.append("<span id=\"ctl00_ContentPlaceHolder1_LabelError\">ERROR: cedula sin multas registradas</span>\n");
		} else {
			double total = 0;
			page.append("<span id=\"ctl00_ContentPlaceHolder1_LabelNombre\">").append(rows.get(0)[1]).append("</span>\n");
			StringBuilder table = new StringBuilder("<table id=\"ctl00_ContentPlaceHolder1_GridViewMultas\">\n")
					.append("<tr><th>Acta</th><th>Fecha</th><th>Infraccion</th><th>Monto</th></tr>\n");
			for (String[] t : tickets) {
				table.append("<tr><td>").append(t[2]).append("</td><td>").append(t[3]).append("</td><td>")
						.append(t[4]).append("</td><td>").append(t[5]).append("</td></tr>\n");
				total += Double.parseDouble(t[5]);
			}
			page.append("<span id=\"ctl00_ContentPlaceHolder1_LabelTotal\">Total a pagar: RD$ ")
					.append(String.format(Locale.US, "%,.2f", total)).append("</span>\n").append(table).append("</table>\n");
		}
		return page.append("</form>\n</body>\n</html>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : DATA));
		System.out.println("AMET stand-in at http://127.0.0.1:" + args[0] + "/");
	}
}
