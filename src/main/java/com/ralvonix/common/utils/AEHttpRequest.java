/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection, plus AsyncTask wrappers
 * that run them off the main thread. The static httpGet and httpPost put the URL and parameter map
 * into a new request object and execute a task. The task's doInBackground calls the instance
 * method, which applies headers and timeouts, sends the parameters in the query string or as a
 * form body, and stores the text reply in responseString. The listener then receives that same
 * object on the main thread. Static helpers join a map into key=value pairs separated by &.
 */
package com.ralvonix.common.utils;

import android.os.AsyncTask;

import com.ralvonix.common.data.AEArrayUtils;
import com.ralvonix.common.data.AEMapUtils;
import com.ralvonix.common.data.AEStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP 请求
 * */
public class AEHttpRequest {

	/**
	 * Filled in by the static entry points before the task runs.
	 */
	public String urlString;
	/**
	 * Set only after the whole body has been read; it stays null after an I/O error.
	 */
	public String responseString;
	/**
	 * Supplies the query string for GET and the form body for POST.
	 */
	public Map<String, String> postParams;
	
	/**
	 * Headers applied by setURLConnection; when this map is null or empty, the timeouts are
	 * skipped too.
	 */
	public Map<String, String> requestProperties;
	
	/**
	 * Defaults to 0, which HttpURLConnection treats as no timeout; the static entry points never
	 * set it.
	 */
	public int readTimeout;
	public int connectTimeout;
	
	public static final String URL_AND_PARA_SEPARATOR = "?";
	public static final String PARAMETERS_SEPARATOR = "&";
	public static final String PATHS_SEPARATOR = "/";
	public static final String EQUAL_SIGN = "=";
	
	/* ***************************************
	 * Public Methods
	 * ***************************************/
	
	public String getPostString(String key){
		// Throws NullPointerException when postParams is null.
		return postParams.get(key);
	}

	public static void httpGet(String urlString,Map<String, String> postParams,HttpListener listener){
		AEHttpRequest httpRequest = new AEHttpRequest();
		httpRequest.urlString = urlString;
		httpRequest.postParams = postParams;
		// requestProperties and the timeouts stay at their defaults here; the listener's callbacks
		// run on the UI thread.
		new HttpGetAsyncTask(listener).execute(httpRequest);
	}
	
	/** Get method
	  * */
	private AEHttpRequest httpGet(String urlString,Map<String, String> postParams) {
		
		// An empty URL returns null instead of this, so the listener receives null.
		if(AEStringUtils.isEmpty(urlString)){
			return null;
		}
				
		// GET values are URL-encoded by getUrlWithParas, as in the POST body.
		urlString = getUrlWithParas(urlString, postParams);
		
		HttpURLConnection httpUrlConnection = null;
		BufferedReader br = null;

		try {
			URL url = new URL(urlString);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			
			setURLConnection(this, httpUrlConnection);
			
			// getInputStream throws for HTTP error statuses, so an error body is never read and
			// responseString stays null.
			br = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
			StringBuilder s = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				s.append(line).append("\n");		//每一行后追加换行符
			}
			// Every line gets a trailing newline, so a one-line body "a" is stored as "a\n".
			responseString = s.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the connection disconnected on both success and failure.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		// Returns this even after a failure, so callers must check responseString.
		return this;
	}
	
	/**
	 * For http request Post method 
	 * */
	public static void httpPost(String urlString,Map<String, String> postParams,HttpListener listener) {
		AEHttpRequest httpRequest = new AEHttpRequest();
		httpRequest.urlString = urlString;
		httpRequest.postParams = postParams;
		new HttpPostAsyncTask(listener).execute(httpRequest);
	}
	
	/** post method
	  * */
	public AEHttpRequest httpPost(String urlString,Map<String, String> postParams) {
		
		if(AEStringUtils.isEmpty(urlString)){
			return null;
		}

		HttpURLConnection httpUrlConnection = null;
		BufferedReader br = null;

		try {
			URL url = new URL(urlString);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			
			setURLConnection(this, httpUrlConnection);
			
			// The method and output flag are set before getOutputStream is called.
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setDoOutput(true);
			
			// Null or empty params give an empty string, so no body is written.
			String postParasStr = joinParasWithEncodedValue(postParams);
			if(!AEStringUtils.isEmpty(postParasStr)){
				httpUrlConnection.getOutputStream().write(postParasStr.getBytes());
			}

			br = new BufferedReader(new InputStreamReader( httpUrlConnection.getInputStream()));
			StringBuilder s = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				s.append(line).append("\n");
			}
			responseString = s.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		return this;
	}
	
	/** 将param和value，拼接成 param=value&...
	  *  @param parasMap
	  * */
	public static String joinParas(Map<String, String> parasMap) {
		// Returns null, not an empty string, for a null or empty map; getUrlWithParas then adds no
		// query.
		if(parasMap == null || parasMap.size() == 0){
			return null;
		}
		
		StringBuilder paras = new StringBuilder();
		Iterator<Map.Entry<String, String>> ite = parasMap.entrySet().iterator();
		
		Map.Entry<String, String> entry = null;
		// Keys are appended as given and only values pass through utf8Encode. The & goes only
		// between entries, so there is no trailing separator, and pair order follows the map's
		// iteration order.
		while(ite.hasNext()){
			entry = ite.next();
			
			/* 拼接key,value*/
			paras.append(entry.getKey())
			.append(EQUAL_SIGN)
			.append(AEStringUtils.utf8Encode(entry.getValue()));
			
			/* 如果还有解析，继续拼接*/
			if(ite.hasNext()){
				paras.append(PARAMETERS_SEPARATOR);
			}
		}
		
		return paras.toString();			//拼接后的参数
	}
	
	public static String getUrlWithParas(String url,Map<String, String> parasMap){
		// A null or empty url becomes "", so the result can be just "?" followed by the pairs.
		StringBuilder urlWithParas = new StringBuilder(AEStringUtils.isEmpty(url)?"":url);
		String paras = joinParas(parasMap);
		if(!AEStringUtils.isEmpty(paras)){
			// The ? is appended unconditionally, so url must not already contain a query string.
			urlWithParas.append(URL_AND_PARA_SEPARATOR).append(paras);
		}
		return urlWithParas.toString();
	}
	
	/** 将param和value，拼接成 param=value&...
	 *  进行转码，传递过程中不会有中文
	 *  @param parasMap
	 * */
	public static String joinParasWithEncodedValue(Map<String, String> parasMap) {
		// Unlike joinParas, this returns an empty string for a null or empty map.
		StringBuilder paras = new StringBuilder("");
		if(parasMap == null || parasMap.size() <= 0){
			return paras.toString();
		}
		
		Iterator<Map.Entry<String, String>> ite = parasMap.entrySet().iterator();
		Map.Entry<String, String> entry = null;		//单个对象
		
		try {
			while(ite.hasNext()){
				entry = ite.next();
				
				/* 拼接key,value*/
				paras.append(entry.getKey()).append(EQUAL_SIGN).append(AEStringUtils.utf8Encode(entry.getValue()));
				
				if(ite.hasNext()){
					paras.append(PARAMETERS_SEPARATOR);
				}
			}
		} catch (Exception e) {
			// An exception during encoding is printed, and the pairs joined so far are returned.
			e.printStackTrace();
		}
		
		return paras.toString();			//拼接后的参数
	}
	
	/* ***************************************
	 * Private Methods
	 * ***************************************/

	private static void setURLConnection(AEHttpRequest request, HttpURLConnection con) {
		// Returns early, setting neither headers nor timeouts, when there are no request
		// properties.
		if(request == null || con == null) {
			return;
		}else if(AEMapUtils.isEmpty(request.requestProperties)){
			return;
		}
		
		if(con != null){
			for (Map.Entry<String, String> entry : request.requestProperties.entrySet()) {
				// Entries with empty keys are skipped; values are passed as they are.
				if(!AEStringUtils.isEmpty(entry.getKey())){
					// Set every property.
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		
			// Set timeout value of this url request
			if(request.connectTimeout >= 0 )
				con.setConnectTimeout(request.connectTimeout);
			if(request.readTimeout >= 0)
				con.setReadTimeout(request.readTimeout);
		}

	}
	
	/* ***************************************
	 * Internal Classes
	 * ***************************************/
	public abstract static class HttpListener {

		/**
		 * Both callbacks do nothing by default, so subclasses override only the ones they need.
		 */
		protected void onPreRequest() {
		}

		protected void onPostRequest(AEHttpRequest httpRequest) {
		}
	}

	/**
	 * Holds only the listener; the request object arrives through execute.
	 */
	private static class HttpPostAsyncTask extends AsyncTask<AEHttpRequest, Void, AEHttpRequest> {
		private HttpListener listener;

		public HttpPostAsyncTask(HttpListener listener) {
			this.listener = listener;
		}

		@Override
		protected AEHttpRequest doInBackground(AEHttpRequest... params) {

			// Called with no argument, the task delivers null to onPostRequest.
			if(AEArrayUtils.isEmpty(params)){
				return null;
			}else{
				AEHttpRequest httpRequest = params[0];
				// The object's own fields are passed back into its instance method, so the result
				// lands in that same object.
				return httpRequest.httpPost(httpRequest.urlString,httpRequest.postParams);
			}
		}

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onPreRequest();
			}
		}

		@Override
		protected void onPostExecute(AEHttpRequest httpRequest) {
			if (listener != null) {
				listener.onPostRequest(httpRequest);
			}
		}
	}
	
	/**
	 * Mirrors HttpPostAsyncTask but takes the GET path.
	 */
	private static class HttpGetAsyncTask extends AsyncTask<AEHttpRequest, Void, AEHttpRequest> {
		private HttpListener listener;

		public HttpGetAsyncTask(HttpListener listener) {
			this.listener = listener;
		}

		@Override
		protected AEHttpRequest doInBackground(AEHttpRequest... params) {

			if(AEArrayUtils.isEmpty(params)){
				return null;
			}else{
				AEHttpRequest httpRequest = params[0];
				// httpGet is private but reachable from this nested class.
				return httpRequest.httpGet(httpRequest.urlString,httpRequest.postParams);
			}
		}

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onPreRequest();
			}
		}

		@Override
		protected void onPostExecute(AEHttpRequest httpRequest) {
			if (listener != null) {
				listener.onPostRequest(httpRequest);
			}
		}
	}
}
