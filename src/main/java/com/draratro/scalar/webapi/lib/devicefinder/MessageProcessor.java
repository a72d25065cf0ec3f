package com.draratro.scalar.webapi.lib.devicefinder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MessageProcessor {
	/**
	 * Fixed head of every M-SEARCH: request line, SSDP multicast group and port, and MAN; MX and
	 * ST are added per call.
	 */
	private static final String FIXED_MESSAGE = "M-SEARCH * HTTP/1.1\r\n"
			+ String.format("HOST: %s:%d\r\n", "239.255.255.250", Integer.valueOf(1900)) + "MAN: \"ssdp:discover\"\r\n";
	private static final String TAG = MessageProcessor.class.getSimpleName();

	private MessageProcessor() {}

	static byte[] createMessage(int mx, String st) throws UnsupportedEncodingException {
		// The header must end with a blank line; mx 3 and st "ssdp:all" add "MX: 3\r\nST:
		// ssdp:all\r\n\r\n".
		String message = FIXED_MESSAGE + "MX: " + mx + "\r\n" + "ST: " + st + "\r\n\r\n";
		DFLogger.v("message: " + message);
		return message.getBytes("UTF-8");
	}
	
	/**
	 * Keys match ignoring case; returns the first value of the first matching key, or null. Lists
	 * built by parseMessageHeaderFields always hold at least one value.
	 */
	static String findFirstValue(Map<String, List<String>> headerFields, String key) {
		for (Map.Entry<String, List<String>> headerField : headerFields.entrySet() ) {
			String headerFieldKey = headerField.getKey();
			
			if (headerFieldKey.equalsIgnoreCase(key)) {
				List<String> values = headerField.getValue();
				return values.get(0);
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 for null, a missing leading "max-age=" (any case) or a non-integer rest:
	 * "max-age=1800" gives 1800, "max-age = 1800" gives -1.
	 */
	static int findMaxAgeFromCacheControl(String value) {
		final String MAX_AGE = "max-age=";
		
		int ret = -1;
		if (value != null && value.toLowerCase(Locale.US).startsWith(MAX_AGE)) {
			String maxAgeValue = value.substring(MAX_AGE.length());
			try {
				ret = Integer.parseInt(maxAgeValue);
			} catch (NumberFormatException e) {
				DFLogger.w("Number format exception: " + value);
			}
		}
		
		return ret;
	}
	
	static String findUuidFromUSN(String usn) {
		final String UUID_TAG = "uuid:";
				
		String ret = null;
		
		if (usn != null && usn.toLowerCase(Locale.US).startsWith(UUID_TAG)) {
			// USN: ^uuid:<device-uuid>(::.*)?$
			String[] uuids = usn.split("::");
			if (uuids != null && uuids.length != 0) {
				ret = uuids[0];
			}
		}
		return ret;
	}
	
	/**
	 * Parses the message and converts the header field to the map.
	 * There are below rules.
	 * <ul>
	 * <li> Insert the all lines after the first "\r\n" and before "\r\n\r\n" to the map.
	 * <li> Values of "LOCATION" and "location" are same in the map.
	 * <li> Lines that start from a space or a tab are merged into the preceding field.
	 * <li> Return null when the message is null, an empty map when the message has no valid header block.
	 * <li> Invalid lines are ignored.
	 * </ul>
	 * <p>Each line should begin with a space or with "field name + :". 
	 * Each characters before ":" is used as a Key and after ":" is used as a Value.
	 * The key value is converted to the lower case.
	 * @param txt the SSDP message
	 * @return map of header. Key is field key and Value is array
	 */
	static Map<String, List<String>> parseMessageHeaderFields(final String txt) {
		if (txt == null) { return null; }
		
		Map<String, List<String>> container = new HashMap<String, List<String>>();
		final int startPos = txt.indexOf("\r\n");
		final int endPos = txt.indexOf("\r\n\r\n");

		// When the first line break already starts the blank line, the header block is empty and
		// so is the map.
		if (startPos < 0 || endPos < 0 || endPos < startPos + 2) {
			// Illegal format
			return container;
		}
		
		// Only lines between the first line and the blank line are parsed; any body after it is
		// ignored.
		String[] lines = txt.substring(startPos + 2, endPos).split("\r\n");
		String key = null;
		StringBuilder sb = new StringBuilder();
		for(String line: lines) {
			// A field is stored only once a non-continuation line arrives, so folded lines are
			// joined with "\r\n" first.
			if (key != null) {
				if (line.startsWith(" ") || line.startsWith("\t") ) {
					// Continue line
					sb.append("\r\n").append(line);
					continue;
				}
				// Append sb to header container
				appendToHeaderContainer(key, sb.toString(), container);

				sb.setLength(0);
				key = null;
			}
			
			if (line.startsWith(" ") || line.startsWith("\t") ) {
				// Continuation line without a preceding field is ignored
				continue;
			}

			int splitPos = line.indexOf(":");
			// Rejects lines without a colon and lines starting with one, which would give an empty
			// name.
			if (splitPos <= 0) {
				DFLogger.d(TAG, "Ignore invalid line - " + line);
				continue;
			}

			key = line.substring(0, splitPos).toLowerCase(Locale.US);
			// Leading whitespace of the value is kept here and trimmed when stored.
			sb.append(line.substring(splitPos + 1));
		}

		if (key != null) {
			appendToHeaderContainer(key, sb.toString(), container);
		}
	
		return container;
	}
	
	/**
	 * Repeated keys accumulate in order: "ST: a" then "st: b" give st -> [a, b].
	 */
	private static void  appendToHeaderContainer(String key, String line, Map<String, List<String>> container) {	
		List<String> contents = container.get(key);
		if (contents == null) {
			contents = new ArrayList<String>();
			container.put(key, contents);
		}
		contents.add(line.trim());
	}
}
