/*
 * Stand-in for the generator service, which can't be had here: a small in-memory server on the
 * loopback address that answers every request of GURetrofitI as ../shared/CONTRACT.md says, so
 * that the example and the tests can run the client against it. It is not the real service.
 */
package generatorserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vd.gu.definition.basic.ErrorBean;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadErrorBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneratorServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	private final Map<String, Generation> generations = new ConcurrentHashMap<>();

	private static class Generation {
		private final Map<String, String> options = new LinkedHashMap<>();
		private final Map<String, String> files = new LinkedHashMap<>();
	}

	/** An error answer: its status and the bean sent as its body. */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final int status;
		private final Object body;

		Failure(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("generator stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts a server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new GeneratorServer()::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		try {
			route(exchange, head);
		} catch (Failure f) {
			send(exchange, f.status, head ? null : f.body, head);
		} catch (IOException e) {
			send(exchange, 400, error("bad request: " + e.getMessage()), head);
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange, boolean head) throws IOException {
		String method = exchange.getRequestMethod();
		// ["", "v1", "generator" | "generation", ..., "content", reference]; the reference may hold an encoded '/'
		String[] parts = exchange.getRequestURI().getRawPath().split("/", 6);
		if (parts.length == 5 && parts[2].equals("generator") && method.equals("POST")) {
			create(exchange);
		} else if (parts.length == 4 && parts[2].equals("generation") && method.equals("DELETE")) {
			generations.remove(decode(parts[3]), generation(decode(parts[3])));
			send(exchange, 204, null, false);
		} else if (parts.length == 4 && parts[2].equals("generation") && method.equals("POST")) {
			load(exchange, decode(parts[3]));
		} else if (parts.length == 6 && parts[2].equals("generation") && parts[4].equals("content")) {
			Generation generation = generation(decode(parts[3]));
			String reference = decode(parts[5]);
			if (reference.isEmpty() && method.equals("POST")) {
				Map<String, TargetContentBean> result = new LinkedHashMap<>();
				for (String ref : read(exchange, new TypeReference<List<String>>() { })) {
					result.put(ref, content(generation, ref, null));
				}
				send(exchange, 200, result, false);
			} else if (reference.isEmpty() && method.equals("PUT")) {
				Map<String, TargetContentBean> result = new LinkedHashMap<>();
				for (Map.Entry<String, FileBean> old : read(exchange, new TypeReference<Map<String, FileBean>>() { }).entrySet()) {
					result.put(old.getKey(), content(generation, old.getKey(), old.getValue()));
				}
				send(exchange, 200, result, false);
			} else if (method.equals("GET") || head) {
				send(exchange, 200, content(generation, reference, null), head);
			} else if (method.equals("PUT")) {
				send(exchange, 200, content(generation, reference, read(exchange, new TypeReference<FileBean>() { })), false);
			} else {
				throw new Failure(405, error("method not allowed: " + method));
			}
		} else {
			throw new Failure(404, error("no such resource: " + method + " " + exchange.getRequestURI()));
		}
	}

	private void create(HttpExchange exchange) throws IOException {
		Generation generation = new Generation();
		for (OptionBean option : read(exchange, new TypeReference<List<OptionBean>>() { })) {
			if (option.getName() == null) {
				throw new Failure(400, error("an option has no name"));
			}
			generation.options.put(option.getName(), option.getValue());
		}
		String id = UUID.randomUUID().toString();
		generations.put(id, generation);
		exchange.getResponseHeaders().set("Location",
				"http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/generation/" + id);
		send(exchange, 201, null, false);
	}

	private void load(HttpExchange exchange, String id) throws IOException {
		Generation generation = generations.get(id);
		if (generation == null) {
			throw new Failure(404, loadError("unknown generation: " + id, null));
		}
		List<FileBean> files = read(exchange, new TypeReference<List<FileBean>>() { });
		for (FileBean file : files) {
			if (file.getPath() == null || file.getContent() == null) {
				throw new Failure(400, loadError("a file has no path or no content", file.getPath()));
			}
		}
		for (FileBean file : files) {
			generation.files.put(file.getPath(), file.getContent());
		}
		LoadResultBean result = new LoadResultBean();
		result.setReferences(new ArrayList<>(generation.files.keySet()));
		send(exchange, 200, result, false);
	}

	private Generation generation(String id) {
		Generation generation = generations.get(id);
		if (generation == null) {
			throw new Failure(404, error("unknown generation: " + id));
		}
		return generation;
	}

	/** The generated content of a reference; changed tells whether it differs from the old content, if one is given. */
	private static TargetContentBean content(Generation generation, String reference, FileBean old) {
		String source = generation.files.get(reference);
		if (source == null) {
			throw new Failure(404, error("unknown reference: " + reference));
		}
		Matcher matcher = PLACEHOLDER.matcher(source);
		StringBuffer generated = new StringBuffer();
		while (matcher.find()) {
			String value = generation.options.get(matcher.group(1));
			matcher.appendReplacement(generated, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(generated);
		TargetContentBean result = new TargetContentBean();
		result.setContent(generated.toString());
		result.setChanged(old == null || !generated.toString().equals(old.getContent()));
		return result;
	}

	private static <T> T read(HttpExchange exchange, TypeReference<T> type) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return MAPPER.readValue(in, type);
		}
	}

	/** Sends the body as JSON, or no body when it is null; a HEAD answer gets the headers of its GET. */
	private static void send(HttpExchange exchange, int status, Object body, boolean head) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String decode(String segment) throws IOException {
		return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
	}

	private static ErrorBean error(String message) {
		ErrorBean error = new ErrorBean();
		error.setMessage(message);
		return error;
	}

	private static LoadErrorBean loadError(String message, String path) {
		LoadErrorBean error = new LoadErrorBean();
		error.setMessage(message);
		error.setPath(path);
		return error;
	}
}
