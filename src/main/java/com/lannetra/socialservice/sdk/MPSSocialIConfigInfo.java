/*
 * Static server addresses; the base address is joined from the new address and an API path when
 * the class loads.
 */
package com.lannetra.socialservice.sdk;

public class MPSSocialIConfigInfo {
	
	public static String OLD_SERVER_ADDRESS = "http://api.legacy-host.example";
	public static String NEW_SERVER_ADDRESS = "http://social.platform.example";
	public static String BASE_SERVER_ADDRESS = NEW_SERVER_ADDRESS+"/api/socialservice";

}
