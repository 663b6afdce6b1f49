package com.util.cloud;

public final class R {
	public static final class string {
		// 权限
		public static final int cloud_authority = 2131165280;
	}
}
