/*
 * Stand-in for the capture agent's action API, which runs on monitored machines outside this
 * program. Run by hand (it is not compiled into the war):
 *
 *     java stubs/agent/AgentServer.java <port> [report page URL]
 *
 * It answers POST /action with a body { "key": "<OU>@<apiKey>", "actions": ["capture <process>"],
 * "waitFor": true } as the agent does: Code 0 and, for each process named, the dashboard URL of
 * the incident the capture makes (device: this host, ts: now, app: the process). Without a process
 * (PROCESS_UNKNOWN) it captures nothing and gives no URLs; a key not of the form <OU>@<apiKey>
 * gets Code -1.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentServer {
	private static final Pattern KEY = Pattern.compile("\"key\"\\s*:\\s*\"([^\"@]+)@([^\"]+)\"");
	private static final Pattern CAPTURE = Pattern.compile("\"capture ([^\"]+)\"");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String reportPage = args.length > 1 ? args[1] : "http://localhost:8080/yc-report.jsp";
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/action", exchange -> answer(exchange, reportPage));
		server.start();
		System.out.println("Agent stand-in answering POST http://localhost:" + port + "/action");
	}

	private static void answer(HttpExchange exchange, String reportPage) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		if (!"POST".equals(exchange.getRequestMethod()) || !KEY.matcher(body).find()) {
			answer = "{\"Code\":-1,\"Msg\":\"invalid request or key\"}";
		} else {
			String device = URLEncoder.encode(InetAddress.getLocalHost().getHostName(), StandardCharsets.UTF_8);
			String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss"));
			List<String> urls = new ArrayList<>();
			Matcher capture = CAPTURE.matcher(body);
			while (capture.find()) {
				if (!"PROCESS_UNKNOWN".equals(capture.group(1))) {
					urls.add("\"" + reportPage + "?de=" + device + "&ts=" + ts + "&app="
							+ URLEncoder.encode(capture.group(1), StandardCharsets.UTF_8) + "\"");
				}
			}
			answer = urls.isEmpty() ? "{\"Code\":0,\"Msg\":\"no process to capture\"}"
					: "{\"Code\":0,\"Msg\":\"captured\",\"DashboardReportURLs\":" + urls + "}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
