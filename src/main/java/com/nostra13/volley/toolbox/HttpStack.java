package com.nostra13.volley.toolbox;

import com.nostra13.volley.network.AuthFailureError;
import com.nostra13.volley.network.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 定义一个网络请求接口
 * An HTTP stack abstraction.
 */
public interface HttpStack {
	/**
	 * Performs an HTTP request with the given parameters. 用来执行各种类型的http请求
	 *
	 * @param request     the request to perform   请求任务类
	 * @param addHeaders  additional headers to be sent with the request     附加的请求头信息
	 * @return the HTTP response   返回结果包装类
	 */
	public HttpResponse performRequest(Request<?> request, Map<String, String> addHeaders) throws IOException, AuthFailureError;
}
