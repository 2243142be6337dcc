package backend;

// Stand-in for the Twitter REST API (api.twitter.com/1.1), which can't be reached here: the routes the app's
// twitter4j calls are answered from the accounts the plain sign-in service holds. twitter4j is pointed at it by
// the system property twitter4j.restBaseURL (<server>/twitter/1.1/).

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import signin.SignInService;

class TwitterApi {

	private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	/** GET friends/ids.json: the ids of the other Twitter accounts, in one page, for the OAuth token's account. */
	static Object route(Call c) throws UnsupportedEncodingException {
		Matcher m = TOKEN.matcher(String.valueOf(c.headers.getFirst("Authorization")));
		SignInService.Account me = m.find() ? SignInService.forToken("twitter", URLDecoder.decode(m.group(1), "UTF-8")) : null;
		// Errors come back as {"error": code, "message": ...} here, unlike Twitter's API, which
		// wraps them as {"errors": [{"code": 89, "message": ...}]}.
		if (me == null) throw new Fail(401, "89", "Invalid or expired token");
		if (c.method.equals("GET") && c.path.equals("/twitter/1.1/friends/ids.json")) {
			ObjectNode o = BackendServer.M.createObjectNode();
			ArrayNode ids = o.putArray("ids");
			for (SignInService.Account a : SignInService.accounts("twitter")) {
				if (a != me) ids.add(Long.parseLong(a.uid));
			}
			o.put("next_cursor", 0);
			o.put("next_cursor_str", "0");
			o.put("previous_cursor", 0);
			o.put("previous_cursor_str", "0");
			return o;
		}
		throw new Fail(404, "34", "Sorry, that page does not exist");
	}
}
