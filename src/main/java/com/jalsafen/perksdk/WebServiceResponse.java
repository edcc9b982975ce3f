package com.jalsafen.perksdk;

/**
 * One answer of the SDK's server: the body (or error text) and the HTTP status code.
 */
public class WebServiceResponse {

	public String responseString;
	public int responseStatusCode;
}
