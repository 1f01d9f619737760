package cn.com.talsavio.cld.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyHttpClient {

	/**
	 * 返回设置了超时的HttpClient，超时单位为毫秒。
	 * connectTimeout limits opening the connection and socketTimeout each wait for data; 0 means
	 * no limit. The client keeps DefaultHttpClient's other defaults, and every call builds a new
	 * one with its own, empty cookie store.
	 */
	public DefaultHttpClient getHttpClient(int connectTimeout, int socketTimeout) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		return client;
	}
}
