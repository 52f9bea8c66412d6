/*
 * An OkHttp interceptor that hands each request down the chain as it came and returns whatever
 * response the rest of the chain produces.
 */
package com.vd.gu.client.impl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Application interceptor of the client; passes each request on unchanged.
 */
class GUClientApplicationInterceptor implements Interceptor {

	@SuppressWarnings("unused")
	private final GUClientApplicationInterceptorSettings settings;

	public GUClientApplicationInterceptor(GUClientApplicationInterceptorSettings settings) {
		this.settings = settings;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request());
	}
}
