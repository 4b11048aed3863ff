/*
 * Holds the custom push message permission name as a constant.
 */
package com.welvalix.work;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.welvalix.work.permission.JPUSH_MESSAGE";
	}
}
