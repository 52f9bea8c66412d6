package com.vd.gu.client.impl;

/** 
 * dynamic settings for a LoggingInterceptor
 *
 */
class GUClientLoggingInterceptorSettings {

	private final GUClient restClient;

	public GUClientLoggingInterceptorSettings(GUClient restClient) {
		this.restClient = restClient;
	}

	/**
	 * Read on each request, so a Logging set after the client was built is used too.
	 */
	public GUClientConfiguration.Logging getLogging() {
		// getConfiguration() must not be null here, or every request through the logging
		// interceptor fails.
		return restClient.getConfiguration().getLogging();
	}
}
