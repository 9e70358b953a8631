/*
 * Sends requests to the server through one shared AsyncHttpClient. post runs in the background and
 * reports through an IJsonHandler wrapped in a JsonHandlerAdapter. The sync calls build an HttpGet
 * or HttpPost and run it on the caller's thread through the same client, so they share its
 * settings. They then parse the body as JSON or hand back the body stream. Any status of 300 or
 * more becomes an HttpResponseException.
 */
package com.welnotra.xmpp.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpRequest;
import com.pellezo.mobile.api.IJsonHandler;
import com.pellezo.mobile.api.JsonHandlerAdapter;
import com.pellezo.mobile.api.JwRequestHandler;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The chat server's HTTP client: async requests answer on the thread that made them (the main
 * thread for the screens), sync ones run on the caller's thread.
 */
public class JwHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** The library reaches a handler through a weak reference only; each is held here until it finishes. */
	private static final Set<JsonHandlerAdapter> running = Collections.synchronizedSet(new HashSet<JsonHandlerAdapter>());

	public static JwRequestHandler post(String url, RequestParams params, IJsonHandler handler) {
		// The anonymous adapter removes itself from running when the request finishes, then lets
		// the wrapped handler finish.
		JsonHandlerAdapter adapter = new JsonHandlerAdapter(handler) {
			@Override
			public void onFinish() {
				running.remove(this);
				super.onFinish();
			}
		};
		// Added before the request starts, so the adapter is held even if it finishes at once.
		running.add(adapter);
		return new JwRequestHandler(client.post(url, params, adapter));
	}

	public static JSONObject getSync(String url, RequestParams params) throws Exception {
		// The query string is built from params and appended to url; true has the URL encoded.
		return json(execute(new HttpGet(AsyncHttpClient.getUrlWithQueryString(true, url, params))));
	}

	/** A form post on the caller's thread. */
	public static JSONObject postSync(String url, RequestParams params) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(params.getEntity(null));
		return json(execute(post));
	}

	private static JSONObject json(HttpResponse response) throws Exception {
		// The body is read before the status check so an error can carry it: a 404 throws
		// HttpResponseException(404, body).
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() >= 300) {
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), body);
		}
		return new JSONObject(body);
	}

	public static InputStream downloadSync(String url, RequestParams params) throws Exception {
		HttpResponse response = execute(new HttpGet(AsyncHttpClient.getUrlWithQueryString(true, url, params)));
		if (response.getStatusLine().getStatusCode() >= 300) {
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
		}
		// The stream is the live response entity, so the caller must read and close it to free the
		// connection.
		return response.getEntity().getContent();
	}

	private static HttpResponse execute(HttpUriRequest request) throws Exception {
		// A new BasicHttpContext backed by the client's context keeps per-call attributes apart
		// while still falling back to the shared ones.
		return new SyncHttpRequest((AbstractHttpClient) client.getHttpClient(), request,
				new BasicHttpContext(client.getHttpContext()), "UTF-8").call();
	}
}
