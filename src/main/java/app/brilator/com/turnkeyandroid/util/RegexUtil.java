package app.brilator.com.turnkeyandroid.util;

import app.brilator.com.turnkeyandroid.models.LoginResponse;

import java.util.regex.Pattern;

/**
 * Builds one case-insensitive, whole-word pattern from the restricted and warn lists.
 */
public class RegexUtil {

	/**
	 * Returns null when there are no keywords at all, lists present but empty included. Terms
	 * are joined as raw regex, for example ["a","b"] and ["c"] give (?i)\b(a|b|c)\b.
	 */
	public static Pattern compileComplianceRegex(LoginResponse.Keywords keywords) {
		Pattern pattern = null;
		if(keywords != null) {
			if ((keywords.WARN != null && !keywords.WARN.isEmpty())
					|| (keywords.RESTRICTED_TURNKEY != null && !keywords.RESTRICTED_TURNKEY.isEmpty())) {
				StringBuilder regexBuilder = new StringBuilder("(?i)\\b(");
				if (keywords.RESTRICTED_TURNKEY != null)
					for (int i = 0; i < keywords.RESTRICTED_TURNKEY.size(); i++) {
						if (i != 0)
							regexBuilder.append("|");
						regexBuilder.append(keywords.RESTRICTED_TURNKEY.get(i));
					}
				if (keywords.WARN != null)
					for (int i = 0; i < keywords.WARN.size(); i++) {
						// A separator goes before the first warn term only if restricted terms
						// came before it, so no empty alternative is produced.
						if (i != 0 || (keywords.RESTRICTED_TURNKEY != null && !keywords.RESTRICTED_TURNKEY.isEmpty()))
							regexBuilder.append("|");
						regexBuilder.append(keywords.WARN.get(i));
					}
				regexBuilder.append(")\\b");
				pattern = Pattern.compile(regexBuilder.toString());
			}
		}
		return pattern;
	}
}
