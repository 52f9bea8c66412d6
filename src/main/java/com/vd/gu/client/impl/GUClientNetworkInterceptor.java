/*
 * Rebuilds each request so that every header named in the settings carries exactly the configured
 * values, then sends the rebuilt request on.
 */
package com.vd.gu.client.impl;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the headers of its settings on every request, replacing any header of the same name.
 */
class GUClientNetworkInterceptor implements Interceptor {

	private final GUClientNetworkInterceptorSettings settings;

	public GUClientNetworkInterceptor(GUClientNetworkInterceptorSettings settings) {
		this.settings = settings;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request.Builder builder = chain.request().newBuilder();
		for (Map.Entry<String, List<String>> header : settings.getHttpHeaders().entrySet()) {
			// Removing first drops any value set earlier under that name, such as an Accept from
			// the caller, so an entry with an empty list strips the header.
			builder.removeHeader(header.getKey());
			for (String value : header.getValue()) {
				builder.addHeader(header.getKey(), value);
			}
		}
		return chain.proceed(builder.build());
	}
}
