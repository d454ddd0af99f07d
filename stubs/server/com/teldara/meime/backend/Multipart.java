/*
 * Part of the stand-in for the app's own backend (MeimeServer): reads the multipart POSTs that the app
 * sends to it.
 */
package com.teldara.meime.backend;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A multipart/form-data body split on its boundary bytes: parts without a filename become form
 * fields (decoded in the part's charset, UTF-8 when it names none), parts with one become files.
 */
class Multipart {

	static class Part {
		String filename;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)");

	static void parse(byte[] body, String contentType, Map<String, String> form, Map<String, Part> parts) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // past the boundary's CRLF ("--" after the last one)
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, blank, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				return;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // less the CRLF before the boundary
			Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
			Matcher type = Pattern.compile("(?im)^content-type:\\s*(.*)$").matcher(headers);
			String partType = type.find() ? type.group(1).trim() : null;
			if (name.find()) {
				if (filename.find()) {
					Part part = new Part();
					part.filename = filename.group(1);
					part.data = data;
					parts.put(name.group(1), part);
				} else {
					Matcher charset = partType == null ? null : CHARSET.matcher(partType);
					Charset cs = charset != null && charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
					form.put(name.group(1), new String(data, cs));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] sought, int from) {
		outer:
		for (int i = from; i <= data.length - sought.length; i++) {
			for (int j = 0; j < sought.length; j++) {
				if (data[i + j] != sought[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
