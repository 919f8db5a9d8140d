package com.cyverel.sdk.util;

import android.content.Context;

/**
 * 资源ID查找
 */
public class Resource {

	/**
	 * @param rClass
	 *            an R inner class, e.g. R.string.class
	 * @return the static int field name of rClass, 0 when it has none
	 */
	public static int getResId(String name, Context context, Class<?> rClass) {
		try {
			return rClass.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
