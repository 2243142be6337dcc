/*
 * The four HTTP verbs as constants.
 */
package com.dranodex.gifboom.util;

public enum HttpMethod {
	GET,
	
	POST,
	
	PUT,
	
	DELETE
}
