// Stands in for HoloEverywhere's Application and its Config (library not served): the subset the app calls.
package org.holoeverywhere.app;

/**
 * Holds the library settings the app chooses at start.
 */
public class Application extends android.app.Application {

	public static class Config {
		/** How preference screens keep their values. */
		public enum PreferenceImpl {
			JSON, XML
		}

		private PreferenceImpl preferenceImpl = PreferenceImpl.JSON;

		public void setPreferenceImpl(PreferenceImpl preferenceImpl) {
			this.preferenceImpl = preferenceImpl;
		}
	}

	private static final Config config = new Config();

	public static Config getConfig() {
		return config;
	}
}
