package app.api;

import ir.lanveto.kowsarnet.app.AppSettings;

public class ApiUrls {
	public static boolean flagFive = true;
	public static boolean flagFour = false;
	public static boolean flagOne = false;
	public static boolean flagThree = false;
	public static boolean flagTwo = false;
	/**
	 * Read on every call, so a change in AppSettings affects the next URL requested.
	 */
	private static boolean isProduction() {
		return AppSettings.getInstance().isKowsarnet();
	}

	public static String getApiUrl() {
		if(isProduction()) {
			// Production hosts use https and demo hosts use http.
			return "https://portal.vendor.example/api/";
		} else {
			return "http://demo.portal.vendor.example/api/";
		}
	}

	public static String getAccountApiUrl() {
		if(isProduction()) {
			return "https://account.vendor.example/api/";
		} else {
			return "http://demo.account.vendor.example/api/";
		}
	}

	public static String getApiV1Url() {
		if(isProduction()) {
			return "https://portal.vendor.example/api/v1/";
		} else {
			return "http://demo.portal.vendor.example/api/v1/";
		}
	}

	/**
	 * Returns the same URLs as getApiV1Url() in both modes.
	 */
	public static String getV1ApiUrl() {
		if(isProduction()) {
			return "https://portal.vendor.example/api/v1/";
		} else {
			return "http://demo.portal.vendor.example/api/v1/";
		}
	}

	public static String getWebUrl() {
		if(isProduction()) {
			return "https://portal.vendor.example/";
		} else {
			return "http://demo.portal.vendor.example/";
		}
	}
}
