package com.nostra13.volley.network;

/**
 * An interface for performing requests.
 * 定义一个请求接口    该接口中只有一个请求函数
 */
public interface Network {
	/**
	 * Performs the specified request. 执行指定的请求
	 *
	 * @param request Request to process 请求任务类
	 * @return A {@link NetworkResponse} with data and caching metadata    返回结果类
	 * @throws VolleyError on errors  网络参数取得或者请求执行的过程中遇到的错误
	 */
	public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
