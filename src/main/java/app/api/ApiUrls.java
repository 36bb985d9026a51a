/*
 * Chooses the base URLs that the API clients and web links use. Each call checks the override
 * property first, then picks a production or demo host from the AppSettings flag. getWebUrl is the
 * one getter that ignores the override.
 */
package app.api;

import ir.lanveto.kowsarnet.app.AppSettings;

public class ApiUrls {
	public static boolean directBuild = true;
	public static boolean myketBuild = false;
	public static boolean debugMode = false;
	public static boolean playBuild = false;
	public static boolean bazaarBuild = false;
	private static boolean isProduction() {
		// This is read on every call, so a change to the AppSettings flag applies to the next URL
		// lookup.
		return AppSettings.getInstance().isKowsarnet();
	}

	/**
	 * When the system property kowsarnet.api.url holds an API base URL such as
	 * http://127.0.0.1:8080/api/, both clients call that server instead of the hosts below.
	 */
	private static String server() {
		return System.getProperty("kowsarnet.api.url");
	}

	public static String getApiUrl() {
		if (server() != null)
			return server();
		if(isProduction()) {
			return "https://portal.vendor.example/api/";
		} else {
			return "http://demo.portal.vendor.example/api/";
		}
	}

	public static String getAccountApiUrl() {
		if (server() != null)
			return server();
		if(isProduction()) {
			return "https://account.vendor.example/api/";
		} else {
			return "http://demo.account.vendor.example/api/";
		}
	}

	public static String getApiV1Url() {
		if (server() != null)
			return server() + "v1/";
		if(isProduction()) {
			return "https://portal.vendor.example/api/v1/";
		} else {
			return "http://demo.portal.vendor.example/api/v1/";
		}
	}

	public static String getV1ApiUrl() {
		// As in getApiV1Url, v1/ is appended to the override exactly as given.
		if (server() != null)
			return server() + "v1/";
		if(isProduction()) {
			return "https://portal.vendor.example/api/v1/";
		} else {
			return "http://demo.portal.vendor.example/api/v1/";
		}
	}

	public static String getWebUrl() {
		// There is no override check here, so the web URL follows the production flag even when
		// the API calls go to a local server.
		if(isProduction()) {
			return "https://portal.vendor.example/";
		} else {
			return "http://demo.portal.vendor.example/";
		}
	}
}
