// Part of the server stand-in (stubs/server, see README): reads a multipart/form-data body - parts with a
// filename become files, the others text params.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Multipart {
	static void parse(byte[] data, String contentType, Map<String, String> params, List<byte[]> files) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter has no CRLF before it.
		int pos = indexOf(data, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		if (pos < 0) {
			return;
		}
		pos += delimiter.length - 2;
		while (pos + 2 <= data.length && !(data[pos] == '-' && data[pos + 1] == '-')) {
			pos += 2; // the CRLF after the delimiter
			int end = indexOf(data, delimiter, pos);
			if (end < 0) {
				return;
			}
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd >= 0 && headEnd < end) {
				String head = new String(data, pos, headEnd - pos, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(data, headEnd + 4, end);
				if (head.contains("filename=")) {
					files.add(content);
				} else if (head.contains("name=\"")) {
					int at = head.indexOf("name=\"") + 6;
					params.put(head.substring(at, head.indexOf('"', at)), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + delimiter.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
