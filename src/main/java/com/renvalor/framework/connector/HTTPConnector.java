package com.renvalor.framework.connector;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

/**
 * Calls of other servers' HTTP APIs.
 */
public class HTTPConnector {

	/**
	 * POSTs the body and returns the answer's body. headers may be null.
	 */
	public static String postRequest(String url, String body, String contentType, Map<String, String> headers)
			throws IOException, InterruptedException {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body));
		if (headers != null) {
			headers.forEach(request::header);
		}
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
