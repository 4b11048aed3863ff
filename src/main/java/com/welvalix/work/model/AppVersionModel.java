/*
 * Response envelope whose data holds an AppVersion; fromJson on it builds this subclass.
 */
package com.welvalix.work.model;

public class AppVersionModel extends BaseModel {
	public AppVersion data;
}
