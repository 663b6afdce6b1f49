package com.nostra13.volley.network;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 * 缓存接口
 */
public interface Cache {
	/**
	 * Retrieves an entry from the cache.
	 *
	 * @param key Cache key
	 * @return An {@link Entry} or null in the event of a cache miss
	 */
	public Entry get(String key);

	/**
	 * 添加一个entry到缓存中
	 *
	 * @param key   Cache key
	 * @param entry Data to store and metadata for cache coherency, TTL, etc.
	 */
	public void put(String key, Entry entry);

	/**
	 * 缓存初始化
	 */
	public void initialize();

	/**
	 * Invalidates an entry in the cache.
	 *
	 * @param key        Cache key
	 * @param fullExpire True to fully expire the entry, false to soft expire
	 */
	public void invalidate(String key, boolean fullExpire);

	/**
	 * Removes an entry from the cache.
	 *
	 * @param key Cache key
	 */
	public void remove(String key);

	/**
	 * 删除所有缓存
	 */
	public void clear();

	/**
	 * 缓存实体类
	 * 其标注了 `过期` 以及 `是否新鲜`
	 */
	public static class Entry {
		/**
		 * The data returned from cache.
		 */
		public byte[] data;

		/**
		 * HTTP Response headers
		 */
		public Map<String, String> responseHeaders = Collections.emptyMap();

		/**
		 * ETag for cache coherency.
		 */
		public String etag;

		/**
		 * Date of this response as reported by the server.
		 */
		public long serverDate;

		/**
		 * The last modified date for the requested object.
		 */
		public long lastModified;

		/**
		 * TTL for this record.
		 */
		public long ttl;

		/**
		 * Soft TTL for this record.
		 */
		public long softTtl;

		/**
		 * True if the entry is expired.
		 * 过期
		 */
		public boolean isExpired() {
			// ttl is an absolute epoch-millisecond time, not a duration: ttl = now + 60000 expires
			// one minute later. The default 0 means a new Entry is already expired.
			return this.ttl < System.currentTimeMillis();
		}

		/**
		 * True if a refresh is needed from the original data source.
		 * 是否新鲜
		 */
		public boolean refreshNeeded() {
			// Uses the same scale as ttl; a softTtl earlier than ttl lets an entry need a refresh
			// while it is not yet expired.
			return this.softTtl < System.currentTimeMillis();
		}
	}
}
