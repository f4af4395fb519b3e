/*
 * The latest app version number as an int, with its download address; both are read-only. Being an
 * int, the version can be compared numerically.
 */
package com.zenrador.regulator.model;

import org.litepal.crud.DataSupport;

/**
 * 服务器上的最新版本
 */
public class VersionModel extends DataSupport {

	private int app_version;
	private String download_url;
	
	public int getApp_version() {
		return app_version;
	}
	public String getDownload_url() {
		return download_url;
	}
	
}
