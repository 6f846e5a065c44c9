/*
 * Server base address and port constants; the address prefixes relative image paths.
 */
package com.renvelor.aiyo.api;

public class Configuration {

	public static final String HTTP_SERVER_URL = "http://api.example/"; // ajax默认首地址
	public static final int HTTP_SERVER_PORT = 8080;

}
