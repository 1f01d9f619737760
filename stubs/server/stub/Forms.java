/*
 * Part of the stand-in for the company's backend: reads the fields of a posted form, url-encoded
 * or multipart (a file part's bytes are kept as ISO-8859-1 text under its field name).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Forms {

	static Map<String, String> read(HttpExchange exchange) throws Exception {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(bytes.toString("ISO-8859-1"), type.substring(type.indexOf("boundary=") + 9), form);
		} else {
			query = query == null ? bytes.toString("UTF-8") : query + "&" + bytes.toString("UTF-8");
		}
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].length() > 0) {
					form.put(Backend.decode(kv[0]), kv.length > 1 ? Backend.decode(kv[1]) : "");
				}
			}
		}
		return form;
	}

	private static void multipart(String body, String boundary, Map<String, String> form) {
		for (String part : body.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.length() - 2);
			boolean file = part.substring(0, head).contains("filename=");
			form.put(key, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8));
		}
	}
}
