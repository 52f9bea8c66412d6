/*
 * Holds the settings a client is built from: the server URL, connect, read and write timeouts, and
 * a media type that defaults to application/json, all fixed at construction. It also holds a set
 * of OkHttp interceptors and an optional Logging callback, both of which may be changed
 * afterwards. setHeaders and BasicAuthInterceptor both work by adding interceptors that rewrite
 * each outgoing request before passing it on down the chain.
 */
package com.vd.gu.client.impl;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GUClientConfiguration {
	private final URL url;
	private final Integer timeoutConnect;
	private final Integer timeoutRead;
	private final Integer timeoutWrite;
	private final String mediaType;

	/**
	 * A HashSet, so an interceptor equal to one already present is not added again, and the order
	 * in which interceptors were added is not kept.
	 */
	private HashSet<Interceptor> interceptors = new HashSet<>();
	private Logging logging;

	public GUClientConfiguration(URL url, Integer timeoutConnect, Integer timeoutRead, Integer timeoutWrite,
			String mediaType) {
		super();
		this.url = url;
		this.timeoutConnect = timeoutConnect;
		this.timeoutRead = timeoutRead;
		this.timeoutWrite = timeoutWrite;
		this.mediaType = mediaType;
	}

	public GUClientConfiguration(URL url, Integer timeoutConnect, Integer timeoutRead, Integer timeoutWrite) {
		// Uses application/json as the media type when none is given.
		this(url, timeoutConnect, timeoutRead, timeoutWrite, "application/json");
	}

	public URL getUrl() {
		return url;
	}

	public Integer getTimeoutConnect() {
		return timeoutConnect;
	}

	public Integer getTimeoutRead() {
		return timeoutRead;
	}

	public Integer getTimeoutWrite() {
		return timeoutWrite;
	}

	public String getMediaType() {
		return mediaType;
	}

	/**
	 * Returns false when an equal interceptor is already in the set.
	 */
	public boolean addInterceptors(Interceptor element) {
		return getInterceptors().add(element);
	}

	public boolean removeInterceptors(Interceptor element) {
		return interceptors.remove(element);
	}

	public HashSet<Interceptor> getInterceptors() {
		return interceptors;
	}

	/**
	 * Does nothing in this class; being public and non-final, it can be overridden in a subclass.
	 */
	public void customizeOkHttpClientBuilder(OkHttpClient.Builder builder) {

	}

	/**
	 * Adds an interceptor that sets the given headers on every request.
	 * @param headers
	 */
	public void setHeaders(Map<String, String> headers) {
		// HeaderInterceptor does not override equals, so each call adds another interceptor
		// instead of replacing the one from an earlier call.
		this.addInterceptors(new HeaderInterceptor(headers));
	}

	/**
	 * a callback implementation for debugging, or any other purpose you need.
	 */
	public static interface Logging {
		void log(String message);
	}

	public void setLogging(Logging logging) {
		this.logging = logging;
	}

	public Logging getLogging() {
		return logging;
	}

	/**
	 * Basic Auth support for the client.
	 */
	public static class BasicAuthInterceptor implements Interceptor {

		private final String credentials;

		public BasicAuthInterceptor(String user, String password) {
			// Encodes the credentials once, at construction, into a Basic scheme value, so every
			// request reuses the same string.
			credentials = Credentials.basic(user, password);
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();

			// header() replaces any Authorization value the request already had.
			Request authenticatedRequest = request.newBuilder().header("Authorization", credentials)
					.build();

			return chain.proceed(authenticatedRequest);
		}

	}

	/**
	 * Sets the given headers on the request, keeping its other headers.
	 */
	public static class HeaderInterceptor implements Interceptor {

		private final Map<String, String> headers;

		public HeaderInterceptor(Map<String, String> headers) {
			this.headers = headers;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();

			// Built on every request from the map held by this interceptor, so later changes to
			// that map show up in later requests.
			Headers headerNew = Headers.of(headers);

			Request.Builder builder = request.newBuilder();
			// builder.header replaces an existing header of the same name instead of adding a
			// second value.
			headerNew.names().forEach(name -> builder.header(name, headerNew.get(name)));

			return chain.proceed(builder.build());
		}

	}

}
