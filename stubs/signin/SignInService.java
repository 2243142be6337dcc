// Stands in for the sign-in servers of Facebook, Twitter, Tumblr and Sina Weibo, which can't be
// reached here: a plain in-memory service that signs accounts in by name and password and issues
// their access tokens.
package signin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SignInService {
	/** How long an issued token lasts: 60 days. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Account> tokens = new HashMap<String, Account>();
	private static long lastUid = 100000;

	/** An account of one service, with the token of its last sign-in. */
	public static final class Account {
		public final String service, uid, name;
		private final String password;
		public String token, secret;
		public long expires;

		Account(String service, String uid, String name, String password) {
			this.service = service;
			this.uid = uid;
			this.name = name;
			this.password = password;
		}
	}

	private SignInService() {
	}

	/**
	 * Signs the named account of the service in and issues it a new token and secret; the first
	 * sign-in of a name opens its account.
	 */
	public static synchronized Account signIn(String service, String name, String password) throws IOException {
		if (name.trim().length() == 0 || password.length() == 0) {
			throw new IOException("name and password are required");
		}
		Account account = accounts.get(service + "/" + name);
		// Unlike the real services, which reject a name they don't know, an unknown name here
		// opens a new account with the given password and signs it in.
		if (account == null) {
			account = new Account(service, String.valueOf(++lastUid), name, password);
			accounts.put(service + "/" + name, account);
		} else if (!account.password.equals(password)) {
			throw new IOException("wrong password");
		}
		account.token = account.uid + "-" + UUID.randomUUID().toString().replace("-", "");
		account.secret = UUID.randomUUID().toString().replace("-", "");
		account.expires = System.currentTimeMillis() + TOKEN_LIFETIME;
		tokens.put(account.token, account);
		return account;
	}

	/** The account of the service a token was issued to, or null for an unknown token. */
	public static synchronized Account forToken(String service, String token) {
		Account account = tokens.get(token);
		return account != null && account.service.equals(service) ? account : null;
	}

	/** The accounts of the service, in the order they were opened. */
	public static synchronized List<Account> accounts(String service) {
		List<Account> list = new ArrayList<Account>();
		for (Account account : accounts.values()) {
			if (account.service.equals(service)) {
				list.add(account);
			}
		}
		return list;
	}
}
