/*
 * Writes two lines per exchange through the Logging its settings return: method, URL and headers
 * before the call, then status, message and URL after it. With no Logging set, the request just
 * proceeds.
 */
package com.vd.gu.client.impl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hands the request as sent and the response to the configuration's Logging, when one is set.
 */
class GUClientLoggingInterceptor implements Interceptor {

	private final GUClientLoggingInterceptorSettings settings;

	public GUClientLoggingInterceptor(GUClientLoggingInterceptorSettings settings) {
		this.settings = settings;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// Looked up on each request, so setting or clearing Logging later takes effect on the next
		// call.
		GUClientConfiguration.Logging logging = settings.getLogging();
		if (logging == null) {
			return chain.proceed(request);
		}
		logging.log("request: " + request.method() + " " + request.url() + "\n" + request.headers());
		Response response = chain.proceed(request);
		logging.log("response: " + response.code() + " " + response.message() + " " + response.request().url());
		return response;
	}
}
