/*
 * Holds the GUClient passed to its constructor in a final field and offers no methods.
 */
package com.vd.gu.client.impl;

/** 
 * dynamic settings for an ApplicationInterceptor
 *
 */
class GUClientApplicationInterceptorSettings {

	@SuppressWarnings("unused")
	private final GUClient restClient;

	public GUClientApplicationInterceptorSettings(GUClient restClient) {
		this.restClient = restClient;
	}
}
