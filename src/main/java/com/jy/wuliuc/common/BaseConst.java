/*
 * Holds process-wide mutable static values: location text fields that start empty, integer codes,
 * a quote count, and the key string that LocationTrueService passes into each request signature.
 */
package com.jy.wuliuc.common;

public class BaseConst {
	
	public static String BD_city = "";
	public static String BD_addr = "";
	public static String Bd_Street = "";
	public static String BD_Country = "";
	public static String BD_District = "";

	public static String BD_longitude = "";
	public static String BD_latitude = "";
	public static String BD_radius = "";
	public static int REQUESTCODE = 200;
	public static int ZDFREQUESTCODE = 300;
	public static int ZTLREQUESTCODE = 400;
	public static int logisticquoteSize = 4;
	public static String keyStr = "YOUR_SECRET_KEY";
}
