/*
 * A fixed debug switch, off here, that AuthTool checks before logging, and a log method that
 * ignores its arguments.
 */
package com.cyleza.http;

public class LogConfig {
	
	private static final int MAX_TAG_LEN = 20;
	private final static boolean DEBUG = false;

	public static boolean isDebug() {
	    return DEBUG; 
	}

	public static void log(String tag, String msg){
	}
}
