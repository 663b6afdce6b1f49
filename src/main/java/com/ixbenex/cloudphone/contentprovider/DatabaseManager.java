/*
 * Passes null as the cursor factory, so standard cursors are used. Opening with a version higher
 * than the stored one triggers the subclass's onUpgrade.
 */
package com.ixbenex.cloudphone.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库打开帮助类的基类：在应用数据目录下按名称和版本打开数据库，
 * 建表和升级由子类的 onCreate/onUpgrade 完成。
 */
public abstract class DatabaseManager extends SQLiteOpenHelper {

	public DatabaseManager(Context context, String name, int version) {
		super(context, name, null, version);
	}
}
