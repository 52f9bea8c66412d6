/*
 * Keeps a replaceable map from HTTP header names to lists of values, tied to the GUClient given at
 * construction.
 */
package com.vd.gu.client.impl;

import java.util.LinkedHashMap;
import java.util.List;

/** 
 * dynamic settings for a NetworkInterceptor
 *
 */
class GUClientNetworkInterceptorSettings {

	@SuppressWarnings("unused")
	private final GUClient restClient;
	
	/**
	 * Starts empty; the setter swaps in the caller's map, and the getter hands back that same
	 * instance.
	 */
	private LinkedHashMap<String, List<String>> httpHeaders = new LinkedHashMap<>();
	
	public GUClientNetworkInterceptorSettings(GUClient restClient) {
		this.restClient = restClient;
	}

	public void setHttpHeaders(LinkedHashMap<String, List<String>> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	public LinkedHashMap<String, List<String>> getHttpHeaders() {
		return httpHeaders;
	}
}
