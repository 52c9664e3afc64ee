package com.cyleza.http;

/**
 * Process-wide holder of the OAuth keys that sign every request (see AuthTool).
 */
public class GlobalData {

	private static GlobalData instance;
	private Auth auth;

	private GlobalData() {
		// Keys are fixed here and there is no setter; the token secret starts as null.
		auth = new Auth("haogu_android", "haogu_android_secret", null);
	}

	/**
	 * synchronized so two threads calling this first cannot each build their own instance.
	 */
	public static synchronized GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	public Auth getAuth() {
		return auth;
	}

	/**
	 * consumer_key is sent as "oauth_token"; consumer_secret and token_secret make the HMAC key.
	 */
	public static class Auth {
		private String oauth_consumer_key;
		private String oauth_consumer_secret;
		private String oauth_token_secret;

		public Auth(String consumerKey, String consumerSecret, String tokenSecret) {
			this.oauth_consumer_key = consumerKey;
			this.oauth_consumer_secret = consumerSecret;
			this.oauth_token_secret = tokenSecret;
		}

		public String getOauth_consumer_key() {
			return oauth_consumer_key;
		}

		public String getOauth_consumer_secret() {
			return oauth_consumer_secret;
		}

		public String getOauth_token_secret() {
			return oauth_token_secret;
		}
	}
}
