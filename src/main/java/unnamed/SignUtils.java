package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Signs the parameters of a request.
 */
public class SignUtils {

	/**
	 * The pairs sorted by name, as name=value joined with "&", hashed with the app's verify key.
	 * The signature is added to the pairs as "Sign" and returned.
	 */
	public static String sign(List<NameValuePair> params) {
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : sorted) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(pair.getName()).append("=").append(pair.getValue() == null ? "" : pair.getValue());
		}
		String sign = StringUtils.buildVerifyString(sb.toString(), null);
		params.add(new BasicNameValuePair("Sign", sign));
		return sign;
	}
}
