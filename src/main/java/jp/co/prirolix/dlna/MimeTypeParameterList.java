package jp.co.prirolix.dlna;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of a MIME type (";name=value" pairs). Names are kept in lower case, so a
 * lookup ignores their case; values keep theirs and lose surrounding quotes.
 */
public class MimeTypeParameterList {

	private static final String TSPECIALS = "()<>@,;:/[]?=\\\"";

	private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

	public MimeTypeParameterList() {
	}

	/**
	 * Parses a parameter list that starts with ';', for example ";rate=44100;channels=2".
	 */
	public MimeTypeParameterList(String parameterList) throws MimeTypeParseException {
		if (parameterList == null) {
			throw new IllegalArgumentException("parameterList == null");
		}
		for (String part : parameterList.split(";")) {
			String p = part.trim();
			if (p.length() == 0) {
				continue;
			}
			int eq = p.indexOf('=');
			if (eq <= 0) {
				throw new MimeTypeParseException("parameter has no value: " + p);
			}
			String value = p.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			set(p.substring(0, eq).trim(), value);
		}
	}

	public int size() {
		return mParameters.size();
	}

	public boolean isEmpty() {
		return mParameters.isEmpty();
	}

	public String get(String name) {
		return mParameters.get(name.trim().toLowerCase(Locale.ENGLISH));
	}

	public void set(String name, String value) {
		mParameters.put(name.trim().toLowerCase(Locale.ENGLISH), value);
	}

	public void remove(String name) {
		mParameters.remove(name.trim().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * ";name=value" for each parameter; a value with special characters is quoted.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParameters.entrySet()) {
			sb.append(';').append(e.getKey()).append('=').append(quote(e.getValue()));
		}
		return sb.toString();
	}

	private static String quote(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c <= 32 || c >= 127 || TSPECIALS.indexOf(c) >= 0) {
				return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			}
		}
		return value.length() == 0 ? "\"\"" : value;
	}
}
