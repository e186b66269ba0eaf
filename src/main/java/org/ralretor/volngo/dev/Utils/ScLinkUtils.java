/*
 * Pulls identifiers and tracking values out of incoming deep-link URIs. Most extractors build one
 * decoded string from the URI path plus its fragment, with the fragment's own query removed by
 * filterQueryParams. They then look for a fixed marker such as "event/detail/" and take what
 * follows it. Query values come separately through getQueryParams, which parses the full URI
 * string and trims any trailing "#..." from each value; getQueryParam and the UTM and activation
 * helpers build on it. All methods are static and keep no state between calls.
 */
package org.ralretor.volngo.dev.Utils;

import android.net.Uri;
import android.net.UrlQuerySanitizer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ScLinkUtils {
	
	public static final String PARAM_USER_ID = "user_id";
	public static final String PARAM_ACT_CODE = "actcode";
	public static final String PARAM_SOURCE = "source";

	public static final String UTM_SOURCE = "utm_source";
	public static final String UTM_MEDIUM = "utm_medium";
	private static final String UTM_CAMPAIGN = "utm_campaign";
	private static final String UTM_TERM = "utm_term";
	public static final String UTM_CONTENT = "utm_content";
	
	@Nullable
	public static String getEventId(@NonNull Uri uri) {
		// Host, scheme and query are left out, so only the path and fragment are searched; e.g.
		// path "/app" with fragment "/event/detail/123456789?ref=x" decodes to
		// "/app#/event/detail/123456789".
		String uriString = Uri.decode(new Uri.Builder().path(uri.getPath()).fragment(filterQueryParams(uri.getFragment())).toString());
		
		if (uriString.contains("event/detail/")) {
			String[] uriStrings = ScStringUtils.splitByWholeSeparator(uriString, "event/detail/");
			if (uriStrings.length > 1) {
				String uriString1 = uriStrings[1];
				StringBuilder metadataString = new StringBuilder();

				//Extract only the numeric part
				for(char c : uriString1.toCharArray()) {
					if(Character.isDigit(c)) {
						metadataString.append(c);
					} else {
						break;
					}
				}
				
				// Digits stop at the first non-digit, so "123456789-title" yields "123456789"; no
				// digits, or any count other than nine, gives null.
				return isValidEventId(metadataString.toString()) ? metadataString.toString() : null;
			}
		}
		
		return null;
	}

	@Nullable
	public static String getJobId(@NonNull Uri uri) {
		String uriString = Uri.decode(new Uri.Builder().path(uri.getPath()).fragment(filterQueryParams(uri.getFragment())).toString());

		if (uriString.contains("job/detail/")) {
			String[] uriStrings = ScStringUtils.splitByWholeSeparator(uriString, "job/detail/");
			if (uriStrings.length > 1) {
				String uriString1 = uriStrings[1];
				StringBuilder metadataString = new StringBuilder();

				//Extract only the numeric part
				for(char c : uriString1.toCharArray()) {
					if(Character.isDigit(c)) {
						metadataString.append(c);
					} else {
						break;
					}
				}

				// Same rule as events: the leading digits count only when there are exactly nine.
				return isValidJobId(metadataString.toString()) ? metadataString.toString() : null;
			}
		}

		return null;
	}
	
	public static String getSource(@NonNull Uri uri) {
		String host = uri.getHost().toLowerCase();
		
		// A host with a "c" label, e.g. "partner.c.host.tld", yields the label before it
		// ("partner"); other hosts fall back to the "source" query parameter.
		if (host.contains(".c.")) {
			String[] hosts = host.split("\\.");
			int cIndex = ScArrayUtils.indexOf(hosts, "c");
			
			return hosts[cIndex - 1];
		}
		
		return getQueryParam(uri, PARAM_SOURCE);
	}
	
	@Nullable
	public static String getClaimCode(@NonNull Uri uri) {
		String uriString = Uri.decode(new Uri.Builder().path(uri.getPath()).fragment(filterQueryParams(uri.getFragment())).toString());
		
		if (uriString.contains("claimcomplete/")) {
			String[] uriStrings = ScStringUtils.splitByWholeSeparator(uriString, "claimcomplete/");
			if (uriStrings.length > 1) {
				// The text after the marker is returned as is, including any further slashes.
				return uriStrings[1];
			}
		}
		
		return null;
	}
	
	@Nullable
	public static String[] getNgoProfileTypeAndUsername(@NonNull Uri uri) {
		String uriString = Uri.decode(new Uri.Builder().path(uri.getPath()).fragment(filterQueryParams(uri.getFragment())).toString());

		if (uriString.contains("ngo/")) {
			String[] uriStrings = ScStringUtils.splitByWholeSeparator(uriString, "ngo/");
			if (uriStrings.length > 1) {
				// E.g. "/ngo/org/alice" gives ["org", "alice"]; the caller must check the array
				// length itself.
				return ScStringUtils.splitByWholeSeparator(uriStrings[1], "/");
			}
		}
		
		return null;
	}
	
	public static HashMap<String, String> getActivationData(@NonNull Uri uri) {
		// The returned map is never null; it always holds the "source" key, whose value may be
		// null, plus only the activation keys actually found.
		HashMap<String, String> paramMap = new HashMap<>();
		
		//To handle /users/activate link
		String queryParam = getQueryParam(uri, PARAM_ACT_CODE);
		if (ScStringUtils.isNotEmpty(queryParam)) {
			paramMap.put(PARAM_ACT_CODE, queryParam);
		}
		
		//To handle /users/activate/{user_id} link
		String uriString = Uri.decode(new Uri.Builder().path(uri.getPath()).fragment(filterQueryParams(uri.getFragment())).toString());
		if (uriString.contains("users/activate/")) {
			String[] uriStrings = ScStringUtils.splitByWholeSeparator(uriString, "users/activate/");
			if (uriStrings.length > 1) {
				// Whatever follows "users/activate/" is stored whole as the user id.
				paramMap.put(PARAM_USER_ID, uriStrings[1]);
			}
		}
		
		paramMap.put(PARAM_SOURCE, getSource(uri));
		
		return paramMap;
	}
	
	@Nullable
	public static String getSupplierId(@NonNull Uri uri) {
		String uriString = Uri.decode(new Uri.Builder().path(uri.getPath()).fragment(filterQueryParams(uri.getFragment())).toString());

		if (uriString.contains("incentivemulti/")) {
			String[] uriStrings = ScStringUtils.splitByWholeSeparator(uriString, "incentivemulti/");
			if (uriStrings.length > 1) {
				return uriStrings[1];
			}
		}
		
		return null;
	}
	
	@Nullable
	public static HashMap<String, String> getUTMQueryParamsAsHashmap(@NonNull Uri uri) {
		// Only the five utm_ keys are copied; a repeated key keeps the last value seen.
		HashMap<String, String> utmMap = new HashMap<>();
		
		for (UrlQuerySanitizer.ParameterValuePair entry : getQueryParams(uri)) {
			switch (entry.mParameter) {
				case ScLinkUtils.UTM_SOURCE:
					utmMap.put(UTM_SOURCE, entry.mValue);
					break;
					
				case ScLinkUtils.UTM_MEDIUM:
					utmMap.put(UTM_MEDIUM, entry.mValue);
					break;
					
				case ScLinkUtils.UTM_CAMPAIGN:
					utmMap.put(UTM_CAMPAIGN, entry.mValue);
					break;
					
				case ScLinkUtils.UTM_TERM:
					utmMap.put(UTM_TERM, entry.mValue);
					break;
					
				case ScLinkUtils.UTM_CONTENT:
					utmMap.put(UTM_CONTENT, entry.mValue);
					break;
			}
		}
		
		// An empty map becomes null, so callers test for null rather than emptiness.
		return utmMap.size() > 0 ? utmMap : null;
	}
	
	private static List<UrlQuerySanitizer.ParameterValuePair> getQueryParams(@NonNull Uri uri) {
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uri.toString());
		List<UrlQuerySanitizer.ParameterValuePair> paramList = sanitizer.getParameterList();

		for (int i = 0; i < paramList.size(); i++) {
			UrlQuerySanitizer.ParameterValuePair value = paramList.get(i);
			// Values are cut at "#" so fragment text after the last parameter is not kept in its
			// value, e.g. "utm_source=mail#/event" gives "mail".
			if (value.mValue.contains("#")) {
				value.mValue = ScStringUtils.substringBefore(value.mValue, "#");
				paramList.set(i, value);
			}
		}

		return paramList;
	}
	
	@Nullable
	private static String getQueryParam(@NonNull Uri uri, String paramName) {
		for (UrlQuerySanitizer.ParameterValuePair entry : getQueryParams(uri)) {
			// Names match regardless of case and the first match wins, so "Source=a&source=b"
			// gives "a".
			if (ScStringUtils.equalsIgnoreCase(entry.mParameter, paramName)) {
				return entry.mValue;
			}
		}
		return null;
	}
	
	public static boolean isValidEventId(String string) {
		// Valid only when all digits and exactly nine characters long.
		return ScStringUtils.isNumeric(string) && string.length() == 9;
	}

	public static boolean isValidJobId(String string) {
		return ScStringUtils.isNumeric(string) && string.length() == 9;
	}
	
	@Nullable
	public static String getJobIdInStringIfExists(String jobsServiceOrEventUrlOrText) {
		String url = getFirstURLInStringIfExists(jobsServiceOrEventUrlOrText);
		return ScStringUtils.isNotEmpty(url) ? getJobId(Uri.parse(url)) : null;
	}
	
	@Nullable
	public static String getFirstURLInStringIfExists(String link) {
		// Tokens are tried in order; the first one java.net.URL accepts, meaning one with a
		// protocol it knows, is returned, and plain words are skipped. Text with no such token
		// gives null.
		String[] urls = link.split("\\s+");
		for (String uri : urls) {
			try {
				return new URL(uri).toString();
			} catch (MalformedURLException ignored) {
			}
		}
		return null;
	}
	
	private static String filterQueryParams(String fragment) {
		if (fragment == null) {
			return null;
		}
		// The fragment is itself parsed as a URI and rebuilt from its path and inner fragment
		// only, which drops a query written inside the fragment.
		Uri fragmentUri = Uri.parse(fragment);
		return new Uri.Builder().path(fragmentUri.getPath()).fragment(fragmentUri.getFragment()).toString();
	}
}
