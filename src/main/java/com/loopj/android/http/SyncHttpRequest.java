/*
 * Runs one HTTP request synchronously through an Apache AbstractHttpClient as a Callable, so an
 * executor can run it, and retries failed attempts through the client's own retry handler. Each
 * failure raises an attempt counter held on the instance, and that counter is not reset between
 * calls of call().
 */
package com.loopj.android.http;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class SyncHttpRequest implements Callable<HttpResponse> {
	private final AbstractHttpClient mClient;
	private final HttpContext mContext;
	private final HttpUriRequest mRequest;
	private String charset;

	public SyncHttpRequest(AbstractHttpClient client, HttpUriRequest request,
			HttpContext context, String charset) {
		this.mClient = client;
		this.mRequest = request;
		this.mContext = context;
		this.charset = charset;
	}

	@Override
	public HttpResponse call() throws Exception {

       IOException cause = null;
       // The handler alone decides whether to retry; this loop only passes it each failure and the
       // running attempt count.
       HttpRequestRetryHandler retryHandler =
               this.mClient.getHttpRequestRetryHandler();
       boolean retry = true;
       while (retry) {
           try {
               return this.mClient.execute(this.mRequest,
                       this.mContext);
           }
           catch (UnknownHostException e) {
               // UnknownHostException must be caught before IOException because it is a subclass
               // of it; both branches handle it the same way.
               cause = e;
               retry=retryHandler.retryRequest(cause, ++executionCount, mContext);
           }
           catch (IOException e){
       		cause = e;
       		retry=retryHandler.retryRequest(cause, ++executionCount, mContext);
           }
           catch (NullPointerException e){
               // an NPE thrown by HttpClient is wrapped as an IOException and retried
               cause = new IOException("NPE in HttpClient" + e.getMessage());
               retry = retryHandler.retryRequest(cause, ++executionCount, mContext);
           }
           catch (Exception e){
           	// Any other exception is also wrapped as an IOException, so the handler and the final
           	// throw only ever deal with IOException.
           	cause = new IOException("Exception" + e.getMessage());
               retry = retryHandler.retryRequest(cause, ++executionCount, mContext);
           }
       }
       // After the handler declines, the last failure is rethrown; if there is no cause, an
       // IOException with an empty message is thrown instead.
       if(cause!=null){
    	   throw cause;
       }
       throw new IOException("");
   }
	
	/**
	 * Counts attempts over the instance's whole lifetime; it starts at zero, so the first failure
	 * is reported to the handler as attempt 1.
	 */
	private int executionCount = 0;
}
