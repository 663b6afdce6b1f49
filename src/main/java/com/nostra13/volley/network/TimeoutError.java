package com.nostra13.volley.network;

/**
 * Indicates that the server (or proxy) timed out.
 * 链接超时
 */
public class TimeoutError extends VolleyError {
}
