package com.dranodex.gifboom.util;

/**
 * logLevel 3 leaves only warnEnabled true (3 < 4). verbose, debug and info are false.
 */
public class AppConfig {

	//log configuration
	public static int logLevel = 3;
	public static final String logTag = null;
	
	/**
	 * Computed once at class load; changing logLevel later does not update these flags.
	 */
	public static boolean verboseEnabled = logLevel < 1;
	public static boolean debugEnabled = logLevel < 2;
	public static boolean infoEnabled = logLevel < 3;
	public static boolean warnEnabled = logLevel < 4;
	
	
	//request codes
	public static int firstRequestCode = 20000;
	/**
	 * Request codes are consecutive, 20000 to 20004.
	 */
	public static int secondRequestCode = 20001;
	public static int thirdRequestCode = 20002;
	public static int fourthRequestCode = 20003;
	public static int fifthRequestCode = 20004;	

	/**
	 * Item type extra that opens the plain item screen (ItemFragment). Feed rows, grid cells and
	 * links pass no type at all; Q&A rows pass their item's type and get ItemDetailFragment.
	 */
	public static final String ITEM_TYPE_LOG = null;
	
	
}
