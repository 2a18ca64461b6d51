/*
 * Pulls resultStatus and result out of a raw string of key={value}; pairs, leaving each null when
 * the input is null or its key is missing.
 */
package net.calvonia;

/** Alipay's answer, resultStatus={…};memo={…};result={…}, taken apart. */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	private static String value(String raw, String key) {
		String start = key + "={";
		int b = raw.indexOf(start);
		if (b < 0)
			return null;
		b += start.length();
		// A value ends at the first "};" after it; the last pair has none, so it ends at the final
		// "}".
		int e = raw.indexOf("};", b);
		if (e < 0)
			e = raw.lastIndexOf('}');
		return e < b ? null : raw.substring(b, e);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
