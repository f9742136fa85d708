package com.gv.card.service.features.verifier;

import java.util.regex.Pattern;

/**
 * Regular expressions for address checks.
 */
public final class RegexTool {
	/** A whole dotted address whose four octets are all zero, such as 0.0.0.0 or 000.0.00.0 */
	public static final Pattern IP_ZERO_REGEX_PATTERN = Pattern.compile("0{1,3}(\\.0{1,3}){3}");

	private RegexTool() {
	}
}
