// Stands in for the Facebook Android SDK's Facebook class and the Graph API behind it (not
// reachable here): Graph requests are answered from the accounts the plain sign-in service holds.
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import signin.SignInService;

public class Facebook {
	/** The objects each account liked (og.likes), by account id. */
	private static final Map<String, List<String>> likes = new HashMap<String, List<String>>();

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		// A null id is stored as it is, unlike the SDK, whose constructor throws
		// IllegalArgumentException.
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers "me", "me/friends" (the other accounts of the service) and "me/og.likes" (GET lists,
	 * POST adds the "object" parameter) with Graph-style JSON text; errors come back as Graph error
	 * objects.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		try {
			// Answered in the process with no HTTP call, unlike the SDK, which sends the path and
			// token to the Graph API.
			SignInService.Account me = SignInService.forToken("facebook", accessToken);
			if (me == null || (accessExpires != 0 && accessExpires < System.currentTimeMillis())) {
				return error("OAuthException", "Invalid OAuth access token.");
			}
			if (graphPath.equals("me")) {
				return user(me).toString();
			}
			if (graphPath.equals("me/friends")) {
				JSONArray data = new JSONArray();
				// Every other account counts as a friend, unlike the Graph API, which lists only
				// the user's real friends.
				for (SignInService.Account account : SignInService.accounts("facebook")) {
					if (account != me) {
						data.put(user(account));
					}
				}
				return new JSONObject().put("data", data).toString();
			}
			if (graphPath.equals("me/og.likes")) {
				synchronized (likes) {
					List<String> liked = likes.get(me.uid);
					if (liked == null) {
						liked = new ArrayList<String>();
						likes.put(me.uid, liked);
					}
					if (httpMethod.equals("POST")) {
						liked.add(parameters.getString("object"));
						return new JSONObject().put("id", me.uid + "_" + liked.size()).toString();
					}
					JSONArray data = new JSONArray();
					for (int i = 0; i < liked.size(); i++) {
						data.put(new JSONObject().put("id", me.uid + "_" + (i + 1))
								.put("application", new JSONObject().put("id", appId))
								.put("data", new JSONObject().put("object", new JSONObject().put("url", liked.get(i)))));
					}
					return new JSONObject().put("data", data).toString();
				}
			}
			return error("GraphMethodException", "Unsupported " + httpMethod + " request to " + graphPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject user(SignInService.Account account) throws JSONException {
		return new JSONObject().put("id", account.uid).put("name", account.name);
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}
}
