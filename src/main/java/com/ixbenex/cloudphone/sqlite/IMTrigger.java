/*
 * Offers one static hook that takes a group id and a Context; its body runs no statements.
 */
package com.ixbenex.cloudphone.sqlite;

import android.content.Context;

public class IMTrigger {

	public static void  deleteGroupTigger(String groupId,Context context){
	}

}
