/*
 * Runs GUClient against a GeneratorServer that is started once on a free loopback port and shared
 * by the whole class, checking both the blocking and the callback form of each operation. Each
 * test builds its own client, and most get a fresh generation through loadedGeneration, so tests
 * share the server but no generation state. Error paths are checked through the typed exceptions:
 * several tests expect the message to start with "status:" and the HTTP code, and
 * getResponseCodeDefault to hold the server's error body. Callback results are gathered into a
 * CompletableFuture, so the test thread waits for them with a time limit.
 */
package com.vd.gu.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.vd.gu.TechnicalExceptionCreateGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionDeleteGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionLoadGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionTransformDefaultException;
import com.vd.gu.TechnicalExceptionTransformListDefaultException;
import com.vd.gu.TechnicalExceptionTransformListWithOldContentDefaultException;
import com.vd.gu.TechnicalExceptionTransformWithOldContentDefaultException;
import com.vd.gu.client.GUClientI;
import com.vd.gu.client.ResultForCreateGenerator;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import generatorserver.GeneratorServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GUClientTest {

	private static HttpServer server;
	/**
	 * Ends in "/", so tests join paths as base + "v1/...".
	 */
	private static String base;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the real one must be read back from the
		// server address.
		server = GeneratorServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stopServer() {
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		server.stop(0);
	}

	private static GUClientConfiguration configuration(String url) throws Exception {
		return new GUClientConfiguration(new URL(url), 5000, 5000, 5000);
	}

	/**
	 * A new client per call, so configuration changes in one test never reach another.
	 */
	private static GUClient client() throws Exception {
		return new GUClient(configuration(base));
	}

	private static OptionBean option(String name, String value) {
		OptionBean option = new OptionBean();
		option.setName(name);
		option.setValue(value);
		return option;
	}

	private static FileBean file(String path, String content) {
		FileBean file = new FileBean();
		file.setPath(path);
		file.setContent(content);
		return file;
	}

	/**
	 * Last path segment of the Location, e.g. ".../v1/generation/3f2a" gives "3f2a".
	 */
	private static String id(ResultForCreateGenerator created) {
		return created.getLocation().substring(created.getLocation().lastIndexOf('/') + 1);
	}

	/** A generation with the option name=World, loaded with a.txt and docs/b.txt. */
	private static String loadedGeneration(GUClient client) throws Exception {
		// With name=World, a.txt later transforms to "Hello World" and docs/b.txt to "Bye World".
		String id = id(client.createGenerator("hello", "1.0", Collections.singletonList(option("name", "World"))));
		client.loadGenerator(id, Arrays.asList(file("a.txt", "Hello ${name}"), file("docs/b.txt", "Bye ${name}")));
		return id;
	}

	@Test
	void createGeneratorAnswersTheLocationOfANewGeneration() throws Exception {
		GUClient client = client();
		ResultForCreateGenerator first = client.createGenerator("hello", "1.0", Collections.singletonList(option("name", "World")));
		// An empty option list must also be accepted.
		ResultForCreateGenerator second = client.createGenerator("hello", "1.0", new ArrayList<OptionBean>());

		assertTrue(first.getLocation().startsWith(base + "v1/generation/"), first.getLocation());
		assertFalse(id(first).isEmpty());
		// Two creates with the same arguments must still give distinct ids.
		assertFalse(id(first).equals(id(second)));

		// An option with a null name is rejected with status 400, and the body's message explains
		// why.
		TechnicalExceptionCreateGeneratorDefaultException e = assertThrows(TechnicalExceptionCreateGeneratorDefaultException.class,
				() -> client.createGenerator("hello", "1.0", Collections.singletonList(option(null, "x"))));
		assertTrue(e.getMessage().startsWith("status:400"), e.getMessage());
		assertEquals("an option has no name", e.getResponseCodeDefault().getMessage());
	}

	@Test
	void loadGeneratorAnswersTheReferencesAndNamesWhatFailed() throws Exception {
		GUClient client = client();
		String id = id(client.createGenerator("hello", "1.0", new ArrayList<OptionBean>()));

		assertEquals(Arrays.asList("a.txt"), client.loadGenerator(id, Arrays.asList(file("a.txt", "1"))).getReferences());
		// References build up across loads in first-load order: [a.txt] followed by a load of
		// [docs/b.txt, a.txt] gives [a.txt, docs/b.txt], with a.txt overwritten in place rather
		// than moved.
		assertEquals(Arrays.asList("a.txt", "docs/b.txt"),
				client.loadGenerator(id, Arrays.asList(file("docs/b.txt", "2"), file("a.txt", "3"))).getReferences());

		// An unknown id gives 404 with a load error body whose path is null, since no single file
		// is to blame.
		TechnicalExceptionLoadGeneratorDefaultException unknown = assertThrows(TechnicalExceptionLoadGeneratorDefaultException.class,
				() -> client.loadGenerator("unknown", Arrays.asList(file("a.txt", "1"))));
		assertTrue(unknown.getMessage().startsWith("status:404"), unknown.getMessage());
		assertEquals("unknown generation: unknown", unknown.getResponseCodeDefault().getMessage());
		assertNull(unknown.getResponseCodeDefault().getPath());

		// A file with null content fails the load, and the error's path names that file.
		TechnicalExceptionLoadGeneratorDefaultException noContent = assertThrows(TechnicalExceptionLoadGeneratorDefaultException.class,
				() -> client.loadGenerator(id, Arrays.asList(file("c.txt", null))));
		assertEquals("c.txt", noContent.getResponseCodeDefault().getPath());
	}

	@Test
	void transformPutsTheOptionIntoTheContent() throws Exception {
		GUClient client = client();
		String id = loadedGeneration(client);

		// The ${name} placeholder is replaced by the option value given at creation.
		assertEquals("Hello World", client.transform(id, "a.txt").getContent());
		assertEquals("Bye World", client.transform(id, "docs/b.txt").getContent());
		TechnicalExceptionTransformDefaultException e = assertThrows(TechnicalExceptionTransformDefaultException.class,
				() -> client.transform(id, "missing.txt"));
		assertEquals("unknown reference: missing.txt", e.getResponseCodeDefault().getMessage());
	}

	@Test
	void transformHeadAnswersTheHeadersOfTheContent() throws Exception {
		GUClient client = client();
		String id = loadedGeneration(client);

		Map<String, List<String>> headers = client.transformHead(id, "docs/b.txt");
		// The expected Content-Length is the size of the same bean serialized to JSON here, so
		// both sides must produce identical bytes.
		int length = new ObjectMapper().writeValueAsBytes(client.transform(id, "docs/b.txt")).length;
		// Header names are looked up in lower case in the returned map.
		assertEquals(Arrays.asList(Integer.toString(length)), headers.get("content-length"));
		assertEquals(Arrays.asList("application/json"), headers.get("content-type"));

		// HEAD answers carry no body, so a missing reference shows only as a RuntimeException
		// whose message mentions 404, not as a typed exception.
		RuntimeException e = assertThrows(RuntimeException.class, () -> client.transformHead(id, "missing.txt"));
		assertTrue(e.getMessage().contains("404"), e.getMessage());
	}

	@Test
	void transformWithOldContentTellsWhetherTheContentChanged() throws Exception {
		GUClient client = client();
		String id = loadedGeneration(client);

		// Old content equal to the generated text gives changed=false. The raw template "Hello
		// ${name}" differs from "Hello World", so it gives changed=true.
		TargetContentBean same = client.transformWithOldContent(id, "a.txt", file("a.txt", "Hello World"));
		TargetContentBean other = client.transformWithOldContent(id, "a.txt", file("a.txt", "Hello ${name}"));
		assertEquals("Hello World", same.getContent());
		assertFalse(same.isChanged());
		assertTrue(other.isChanged());
		// A missing reference fails the whole call even when old content is supplied.
		assertThrows(TechnicalExceptionTransformWithOldContentDefaultException.class,
				() -> client.transformWithOldContent(id, "missing.txt", file("missing.txt", "")));
	}

	@Test
	void transformListAnswersEachReferenceInTheOrderAsked() throws Exception {
		GUClient client = client();
		String id = loadedGeneration(client);

		Map<String, TargetContentBean> list = client.transformList(id, Arrays.asList("docs/b.txt", "a.txt"));
		// Result keys follow the order asked for (docs/b.txt first), not the order the files were
		// loaded.
		assertEquals(Arrays.asList("docs/b.txt", "a.txt"), new ArrayList<>(list.keySet()));
		assertEquals("Bye World", list.get("docs/b.txt").getContent());
		assertEquals("Hello World", list.get("a.txt").getContent());
		// One unknown reference among known ones fails the entire list call.
		TechnicalExceptionTransformListDefaultException unknown = assertThrows(TechnicalExceptionTransformListDefaultException.class,
				() -> client.transformList(id, Arrays.asList("a.txt", "missing.txt")));
		assertEquals("unknown reference: missing.txt", unknown.getResponseCodeDefault().getMessage());

		// A LinkedHashMap, so the later put of missing.txt goes to the end of the same map that
		// was sent before.
		Map<String, FileBean> old = new LinkedHashMap<>();
		old.put("a.txt", file("a.txt", "Hello World"));
		old.put("docs/b.txt", file("docs/b.txt", "Bye"));
		Map<String, TargetContentBean> withOld = client.transformListWithOldContent(id, old);
		assertFalse(withOld.get("a.txt").isChanged());
		// "Bye" differs from the generated "Bye World", so it counts as changed, yet the content
		// returned is still the generated text.
		assertTrue(withOld.get("docs/b.txt").isChanged());
		assertEquals("Bye World", withOld.get("docs/b.txt").getContent());
		// Adding an unknown reference to the same map turns the whole call into a failure.
		old.put("missing.txt", file("missing.txt", ""));
		assertThrows(TechnicalExceptionTransformListWithOldContentDefaultException.class,
				() -> client.transformListWithOldContent(id, old));
	}

	@Test
	void deleteGeneratorRemovesTheGeneration() throws Exception {
		GUClient client = client();
		String id = loadedGeneration(client);

		// After deletion, a transform on the same id must raise the transform's own typed
		// exception.
		client.deleteGenerator(id);
		assertThrows(TechnicalExceptionTransformDefaultException.class, () -> client.transform(id, "a.txt"));
		// A second delete finds nothing and gets 404 with a message naming the id.
		TechnicalExceptionDeleteGeneratorDefaultException e = assertThrows(TechnicalExceptionDeleteGeneratorDefaultException.class,
				() -> client.deleteGenerator(id));
		assertTrue(e.getMessage().startsWith("status:404"), e.getMessage());
		assertEquals("unknown generation: " + id, e.getResponseCodeDefault().getMessage());
	}

	@Test
	void callbacksDeliverResultsAndTechnicalExceptionsToTheirOwnMethods() throws Exception {
		GUClient client = client();
		String id = loadedGeneration(client);
		// One map with a known reference and one with an unknown reference, so each list callback
		// is tried on both outcomes.
		Map<String, FileBean> old = Collections.singletonMap("a.txt", file("a.txt", "Hello World"));
		Map<String, FileBean> oldMissing = Collections.singletonMap("missing.txt", file("missing.txt", ""));

		// Each Outcome serves one call only, because its future can complete once and later
		// completions are ignored.
		Outcome created = new Outcome();
		client.createGeneratorWithCallback("hello", "1.0", Collections.singletonList(option("name", "x")), created);
		assertTrue(((ResultForCreateGenerator) created.get()).getLocation().startsWith(base + "v1/generation/"));
		Outcome notCreated = new Outcome();
		client.createGeneratorWithCallback("hello", "1.0", Collections.singletonList(option(null, "x")), notCreated);
		assertInstanceOf(TechnicalExceptionCreateGeneratorDefaultException.class, notCreated.get());

		Outcome loaded = new Outcome();
		client.loadGeneratorWithCallback(id, Arrays.asList(file("c.txt", "${name}")), loaded);
		// c.txt is appended after the two files loaded earlier, giving three references in load
		// order.
		assertEquals(Arrays.asList("a.txt", "docs/b.txt", "c.txt"), ((LoadResultBean) loaded.get()).getReferences());
		Outcome notLoaded = new Outcome();
		client.loadGeneratorWithCallback("unknown", Arrays.asList(file("c.txt", "")), notLoaded);
		assertEquals("unknown generation: unknown",
				((TechnicalExceptionLoadGeneratorDefaultException) notLoaded.get()).getResponseCodeDefault().getMessage());

		Outcome transformed = new Outcome();
		client.transformWithCallback(id, "c.txt", transformed);
		// c.txt holds only "${name}", so its output is exactly the option value.
		assertEquals("World", ((TargetContentBean) transformed.get()).getContent());
		Outcome notTransformed = new Outcome();
		client.transformWithCallback(id, "missing.txt", notTransformed);
		assertInstanceOf(TechnicalExceptionTransformDefaultException.class, notTransformed.get());

		Outcome withOld = new Outcome();
		client.transformWithOldContentWithCallback(id, "a.txt", file("a.txt", "Hello World"), withOld);
		assertFalse(((TargetContentBean) withOld.get()).isChanged());
		Outcome withOldMissing = new Outcome();
		client.transformWithOldContentWithCallback(id, "missing.txt", file("missing.txt", ""), withOldMissing);
		assertInstanceOf(TechnicalExceptionTransformWithOldContentDefaultException.class, withOldMissing.get());

		Outcome list = new Outcome();
		client.transformListWithCallback(id, Arrays.asList("a.txt"), list);
		assertEquals("Hello World", ((TargetContentBean) ((Map<?, ?>) list.get()).get("a.txt")).getContent());
		Outcome listMissing = new Outcome();
		client.transformListWithCallback(id, Arrays.asList("missing.txt"), listMissing);
		assertInstanceOf(TechnicalExceptionTransformListDefaultException.class, listMissing.get());

		Outcome listWithOld = new Outcome();
		client.transformListWithOldContentWithCallback(id, old, listWithOld);
		assertFalse(((TargetContentBean) ((Map<?, ?>) listWithOld.get()).get("a.txt")).isChanged());
		Outcome listWithOldMissing = new Outcome();
		client.transformListWithOldContentWithCallback(id, oldMissing, listWithOldMissing);
		assertInstanceOf(TechnicalExceptionTransformListWithOldContentDefaultException.class, listWithOldMissing.get());

		// The head callback has no technical exception method, so it goes through its own helper
		// instead of Outcome.
		CompletableFuture<Object> head = transformHead(client, id, "a.txt");
		CompletableFuture<Object> headMissing = transformHead(client, id, "missing.txt");
		assertEquals(Arrays.asList("application/json"), ((Map<?, ?>) head.get(10, TimeUnit.SECONDS)).get("content-type"));
		assertTrue(((Throwable) headMissing.get(10, TimeUnit.SECONDS)).getMessage().contains("404"));

		Outcome deleted = new Outcome();
		client.deleteGeneratorWithCallback(id, deleted);
		// "deleted" is the marker the no-argument onSuccess stores, since a delete returns
		// nothing.
		assertEquals("deleted", deleted.get());
		Outcome notDeleted = new Outcome();
		client.deleteGeneratorWithCallback(id, notDeleted);
		assertInstanceOf(TechnicalExceptionDeleteGeneratorDefaultException.class, notDeleted.get());
	}

	@Test
	void configurationSetsTheHeadersAndLogsTheExchange() throws Exception {
		// The fifth argument becomes the Accept header, as the check on logged.get(0) below
		// expects.
		GUClientConfiguration configuration = new GUClientConfiguration(new URL(base), 5000, 5000, 5000, "application/vnd.gu+json");
		configuration.addInterceptors(new GUClientConfiguration.BasicAuthInterceptor("user", "secret"));
		GUClient client = new GUClient(configuration);
		List<String> logged = Collections.synchronizedList(new ArrayList<String>());
		// Set after the client is built; the log lines below show it is still picked up.
		configuration.setLogging(logged::add);

		String id = loadedGeneration(client);
		// Four entries: a request and a response line for the create, then the same for the load.
		assertEquals(4, logged.size(), logged.toString());
		assertTrue(logged.get(0).startsWith("request: POST " + base + "v1/generator/hello/1.0"), logged.get(0));
		assertTrue(logged.get(0).contains("Accept: application/vnd.gu+json"), logged.get(0));
		// The expected Authorization value is the fixed one these basic-auth credentials produce.
		assertTrue(logged.get(0).contains("Authorization: Basic dXNlcjpzZWNyZXQ="), logged.get(0));
		assertTrue(logged.get(1).startsWith("response: 201"), logged.get(1));
		// Entry 3 is the load response, whose URL holds the new generation id.
		assertTrue(logged.get(3).contains("v1/generation/" + id), logged.get(3));

		GUClientConfiguration withHeaders = configuration(base);
		withHeaders.setHeaders(Collections.singletonMap("X-Team", "back"));
		// The test expects both headers to be sent, so a second setHeaders keeps the first call's
		// entries.
		withHeaders.setHeaders(Collections.singletonMap("X-Unit", "gu"));
		withHeaders.addInterceptors(new GUClientConfiguration.BasicAuthInterceptor("user", "secret"));
		List<String> loggedWithHeaders = new ArrayList<>();
		withHeaders.setLogging(loggedWithHeaders::add);
		new GUClient(withHeaders).transform(id, "a.txt");
		assertTrue(loggedWithHeaders.get(0).contains("X-Team: back"), loggedWithHeaders.get(0));
		assertTrue(loggedWithHeaders.get(0).contains("X-Unit: gu"), loggedWithHeaders.get(0));
		assertTrue(loggedWithHeaders.get(0).contains("Authorization: Basic dXNlcjpzZWNyZXQ="), loggedWithHeaders.get(0));
		// Without the fifth constructor argument, Accept falls back to application/json.
		assertTrue(loggedWithHeaders.get(0).contains("Accept: application/json"), loggedWithHeaders.get(0));

		// Clearing the logging must stop further lines, so the count stays at four after one more
		// call.
		configuration.setLogging(null);
		client.transform(id, "a.txt");
		assertEquals(4, logged.size());
	}

	@Test
	void withNoServerBlockingCallsThrowAndCallbacksFail() throws Exception {
		// Starting and at once stopping a server yields a port on which nothing listens.
		HttpServer stopped = GeneratorServer.start(0);
		stopped.stop(0);
		GUClient client = new GUClient(configuration("http://localhost:" + stopped.getAddress().getPort() + "/"));

		// Blocking calls surface the connection failure as a RuntimeException.
		assertThrows(RuntimeException.class, () -> client.transform("id", "a.txt"));
		Outcome outcome = new Outcome();
		client.transformWithCallback("id", "a.txt", outcome);
		// The callback form reports the same failure through onFailure, which fails the future, so
		// get throws ExecutionException.
		assertThrows(ExecutionException.class, outcome::get);
	}

	/** Completes with the headers on success, with the throwable on failure. */
	private static CompletableFuture<Object> transformHead(GUClient client, String id, String path) {
		CompletableFuture<Object> outcome = new CompletableFuture<>();
		client.transformHeadWithCallback(id, path, new GUClientI.TransformHeadCallback() {
			@Override
			public void onSuccess(Map<String, List<String>> headers) {
				outcome.complete(headers);
			}

			@Override
			public void onFailure(Throwable throwable) {
				// Completes normally with the throwable, so the caller reads it through get and
				// can inspect its message.
				outcome.complete(throwable);
			}
		});
		return outcome;
	}

	/**
	 * Takes what reaches a callback: a result or a technical exception completes it, onFailure
	 * fails it, so that get() throws.
	 */
	private static class Outcome implements GUClientI.CreateGeneratorCallback, GUClientI.DeleteGeneratorCallback,
			GUClientI.LoadGeneratorCallback, GUClientI.TransformCallback, GUClientI.TransformWithOldContentCallback,
			GUClientI.TransformListCallback, GUClientI.TransformListWithOldContentCallback {

		/**
		 * Holds the single result of the one call this Outcome is used for.
		 */
		private final CompletableFuture<Object> result = new CompletableFuture<>();

		Object get() throws Exception {
			// The 10-second limit makes a callback that never fires fail the test with a timeout
			// instead of hanging it.
			return result.get(10, TimeUnit.SECONDS);
		}

		@Override public void onSuccess(ResultForCreateGenerator r) { result.complete(r); }
		/**
		 * The no-argument onSuccess belongs to the delete callback and stores a marker string in
		 * place of a result.
		 */
		@Override public void onSuccess() { result.complete("deleted"); }
		@Override public void onSuccess(LoadResultBean r) { result.complete(r); }
		@Override public void onSuccess(TargetContentBean r) { result.complete(r); }
		@Override public void onSuccess(Map<String, TargetContentBean> r) { result.complete(r); }
		/**
		 * Technical exceptions complete the future normally, so tests can check their type and
		 * error body.
		 */
		@Override public void onTechnicalExceptionCreateGeneratorDefault(TechnicalExceptionCreateGeneratorDefaultException e) { result.complete(e); }
		@Override public void onTechnicalExceptionDeleteGeneratorDefault(TechnicalExceptionDeleteGeneratorDefaultException e) { result.complete(e); }
		@Override public void onTechnicalExceptionLoadGeneratorDefault(TechnicalExceptionLoadGeneratorDefaultException e) { result.complete(e); }
		@Override public void onTechnicalExceptionTransformDefault(TechnicalExceptionTransformDefaultException e) { result.complete(e); }
		@Override public void onTechnicalExceptionTransformWithOldContentDefault(TechnicalExceptionTransformWithOldContentDefaultException e) { result.complete(e); }
		@Override public void onTechnicalExceptionTransformListDefault(TechnicalExceptionTransformListDefaultException e) { result.complete(e); }
		@Override public void onTechnicalExceptionTransformListWithOldContentDefault(TechnicalExceptionTransformListWithOldContentDefaultException e) { result.complete(e); }
		/**
		 * Only onFailure completes exceptionally, which is how a transport failure becomes an
		 * ExecutionException in get.
		 */
		@Override public void onFailure(Throwable throwable) { result.completeExceptionally(throwable); }
	}
}
