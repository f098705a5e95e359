/*
 * Wraps a configured Apache HttpClient with GET and POST helpers whose replies a response handler
 * turns into values, by default the raw body as a string. Every send method builds a request and
 * passes it to execute with the handler from getResponseHandler, so a subclass that overrides that
 * method changes what all sends return. execute also catches network errors and returns a canned
 * error value instead of throwing. One shared instance is made at class load, and each instance
 * owns its own thread-safe connection pool.
 */
package com.zaltedex.smc.sdk.http;

import android.os.Bundle;

import com.zaltedex.smc.sdk.utils.LogUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpClient {
	/**
	 * Reads the whole body and decodes it with the platform default charset, or returns null when
	 * there is no entity; execute checks for this exact type to choose the string form of its
	 * error replies.
	 */
	class StringResponseHandler implements ResponseHandler<String> {
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			return entity != null ? new String(EntityUtils.toByteArray(entity))
					: null;
		}
	}

	/**
	 * Stays null if any step of the constructor throws, since that exception is only logged.
	 */
	protected HttpClient client;

	private static SimpleHttpClient simpleHttpClient = new SimpleHttpClient();

	private ResponseHandler<String> responseHandler;

	private static final String TAG = "SimpleHttpClient";

	public SimpleHttpClient(String userAgent) {
		LogUtil.i(TAG, "Init HttpClient...");
		responseHandler = new StringResponseHandler();
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			// connectionTimeout: http connection setup time
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			// soTimeout: resonse time waiting time
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpConnectionParams.setSocketBufferSize(params, 16384);
			// Redirects and authentication challenges are not followed, so 3xx and 401 responses
			// reach the response handler as they are.
			HttpClientParams.setRedirecting(params, false);
			HttpClientParams.setAuthenticating(params, false);
			if (userAgent != null) {
				HttpProtocolParams.setUserAgent(params, userAgent);
			}

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			PlainSocketFactory plainFactory = PlainSocketFactory
					.getSocketFactory();
			Scheme schemeHttp = new Scheme("http", plainFactory, 80);
			schemeRegistry.register(schemeHttp);

			KeyStore trustStore = KeyStore
					.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty key store, which is handed to
			// SmkSSLSocketFactory; host names are then checked with the browser-compatible rule,
			// under which a wildcard certificate also matches deeper subdomains.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SmkSSLSocketFactory(trustStore);// 自定义的SSLSocketFactory
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			Scheme schemeHttps = new Scheme("https", sf, 443);
			schemeRegistry.register(schemeHttps);

			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			client = new DefaultHttpClient(cm, params);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	public static SimpleHttpClient INSTANCE() {
		return simpleHttpClient;
	}

	public SimpleHttpClient() {
		this(null);
	}

	public <T> T execute(HttpUriRequest httpUriRequest,
			ResponseHandler<T> responseHandler) throws ClientProtocolException,
			IOException {
		LogUtil.i(TAG, "HttpClient execute request...");
		T response = null;
		// Decided once up front: only the string handler gets string error replies, while the JSON
		// handler and a null handler get a JSONObject.
		boolean isNotJsonType = responseHandler instanceof StringResponseHandler;

		try {
			// With no handler the raw HttpResponse is returned, cast to whatever the caller
			// expects, and its entity is left for the caller to consume.
			if (responseHandler == null) {
				response = (T) client.execute(httpUriRequest);
			} else {
				response = client.execute(httpUriRequest, responseHandler);
			}

		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException and ClientProtocolException are both IOExceptions, so they
			// must be caught before the general IOException to keep their own codes, -9997 and
			// -9998; any other I/O failure becomes -9999.
			LogUtil.e(TAG, e);
			if (isNotJsonType) {
				// The error texts use single quotes, which the org.json parser accepts; the string
				// form is a flat code and message, while the JSON form nests them under result
				// beside status ERROR.
				response = (T) ("{'code':'-9997'," + "'message':'[-9997]网络连接超时，请您重新尝试'}");

			} else {
				String errorMsg = "网络连接超时，请您重新尝试";
				String error = "{'status':'ERROR','result':{'code':'-9997','message':'"
						+ errorMsg + "'}}";
				try {
					response = (T) new JSONObject(error);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			LogUtil.e(TAG, e);
			if (isNotJsonType) {
				response = (T) ("{'code':'-9998',"
						+ "'message':'[-9998]网络连接超时，请您重新尝试'}");

			} else {
				String errorMsg = "网络连接超时，请您重新尝试";
				String error = "{'status':'ERROR','result':{'code':'-9998','message':'"
						+ errorMsg + "'}}";
				try {
					response = (T) new JSONObject(error);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e);
			if (isNotJsonType) {
				response = (T) ("{'code':'-9999'," + "'message':'[-9999]网络连接超时，请您重新尝试'}");

			} else {
				String errorMsg = "网络连接超时，请您重新尝试";
				String error = "{'status':'ERROR','result':{'code':'-9999','message':'"
						+ errorMsg + "'}}";
				try {
					response = (T) new JSONObject(error);
					LogUtil.i(TAG, "HttpClient execute request...网络连接超时-9999");
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
		}

		// I/O failures come back as values, so callers must inspect the reply rather than wait for
		// an exception; other runtime exceptions still propagate.
		return response;
	}

	public <T> T sendGetMessage(String rsUrl)
			throws ClientProtocolException, IOException {
		LogUtil.i(TAG, "sendGetMessage, uri: " + rsUrl);
		HttpGet httpGet = new HttpGet(rsUrl);
		// The unchecked cast relies on the caller's T matching the handler: String for this class,
		// JSONObject for JsonHttpClient.
		return (T) execute(httpGet, getResponseHandler());
	}

	public <T> T sendGetMessage(String rsUrl, Bundle paramsMap)
			throws ClientProtocolException, IOException {
		LogUtil.i(TAG, "sendGetMessage, uri: " + rsUrl + " paramsMap: "
				+ paramsMap);
		StringBuilder urlBuilder = new StringBuilder(rsUrl);
		// Values pass through String.valueOf and are URL-encoded as UTF-8 (a null value is sent as
		// the text null), keys go in unencoded, and order follows the bundle's key set; for
		// example {a=1, b="x y"} gives url?a=1&b=x+y, and a null or empty bundle leaves the URL
		// unchanged.
		if (paramsMap != null && paramsMap.size() != 0) {
			Set<String> keySet = paramsMap.keySet();
			urlBuilder.append("?");
			for (String key : keySet) {
				urlBuilder.append(key + "=" + URLEncoder.encode(String.valueOf(paramsMap.get(key)), "UTF-8") + "&");
			}
			// drop the trailing '&'
			urlBuilder.setLength(urlBuilder.length() - 1);
		}
		rsUrl = urlBuilder.toString();
		HttpGet httpGet = new HttpGet(rsUrl);
		HttpParams httpParams = new BasicHttpParams();
		httpGet.setParams(httpParams);
		return (T) execute(httpGet, getResponseHandler());
	}

	public <T> T sendPostMessage(String rsUrl, Bundle paramsMap)
			throws ClientProtocolException, IOException {
		LogUtil.i(TAG, "sendPostMessage, uri: " + rsUrl + " params: "
				+ paramsMap);
		HttpPost httpPost = new HttpPost(rsUrl);
		// Sends a UTF-8 form-encoded body; a null or empty bundle sends a POST with no body, and
		// Bundle.getString yields null for values that are not strings.
		if (paramsMap != null && !paramsMap.isEmpty()) {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
					getParamsList(paramsMap), "utf-8");
			httpPost.setEntity(uefe);
		}
		return (T) execute(httpPost, getResponseHandler());
	}

	public <T> T sendPostMessage(String rsUrl, String paramsMap)
			throws ClientProtocolException, IOException {
		LogUtil.i(TAG, "sendPostMessage, uri: " + rsUrl + " paramsMap: "
				+ paramsMap);
		HttpPost httpPost = new HttpPost(rsUrl);
		// The string is split into k=v pairs on '&', and the form entity encodes each part again,
		// so percent-encoded input would be encoded twice.
		if (paramsMap != null) {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
					getParamsList(paramsMap), "utf-8");
			httpPost.setEntity(uefe);
		}
		return (T) execute(httpPost, getResponseHandler());
	}

	public <T> T sendPostMessage(String rsUrl, JSONObject paramsMap)
			throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(rsUrl);
		if (paramsMap != null) {
			// Each top-level key becomes one form field read with getString; a key whose value
			// cannot be read that way is logged and left out.
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
					getParamsListByJson(paramsMap), "utf-8");
			httpPost.setEntity(uefe);
		}
		return (T) execute(httpPost, getResponseHandler());
	}

	private List<NameValuePair> getParamsListByJson(JSONObject paramsMap) {

		Iterator<String> keyiter = paramsMap.keys();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		while (keyiter.hasNext()) {
			try {
				String key = keyiter.next();
				params.add(new BasicNameValuePair(key, paramsMap.getString(key)));
			} catch (Exception e) {
				LogUtil.e(TAG, e);
			}
		}
		return params;

	}

	/**
	 * Example: "a=1&b=x=y&c" gives (a,1), (b,x=y), (c,""), and an empty string gives one pair with
	 * an empty name and value.
	 */
	private List<NameValuePair> getParamsList(String params) {
		String[] paramMap = params.split("&");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String paramsKeyAndValue : paramMap) {
			// split only at the first '=' so values may contain '=' or be empty
			String[] paramPair = paramsKeyAndValue.split("=", 2);
			nameValuePairs.add(new BasicNameValuePair(paramPair[0],
					paramPair.length > 1 ? paramPair[1] : ""));
		}
		return nameValuePairs;
	}

	/**
	 * Returns null, not an empty list, for a null or empty bundle, which is why the caller checks
	 * isEmpty before building the entity.
	 */
	private static List<NameValuePair> getParamsList(Bundle paramsMap) {
		List<NameValuePair> params = null;
		if (paramsMap != null && paramsMap.size() != 0) {
			Set<String> keySet = paramsMap.keySet();
			params = new ArrayList<NameValuePair>();
			for (String key : keySet) {
				params.add(new BasicNameValuePair(key, paramsMap.getString(key)));
			}
		}
		return params;
	}

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public <T> T sendJsonString(String rsUrl, String params)
			throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(rsUrl);
		if (params != null) {
			// Sends the string as a raw UTF-8 body; setContentType then replaces the text/plain
			// header set by the constructor, so the header reads application/json with no charset.
			// A null string sends an empty POST.
			StringEntity stringEntity = new StringEntity(params, "utf-8");
			stringEntity.setContentType("application/json");
			httpPost.setEntity(stringEntity);
		}
		return (T) execute(httpPost, getResponseHandler());
	}
}
