package com.rallefen.framework.business.model;

/**
 * The newest app version as Sys/CheckVersion answers it.
 */
public class VersionInfo {
	public String VersionNo;
	/**
	 * "1" when the upgrade is required.
	 */
	public String VersionRequest;
	/**
	 * Size in megabytes.
	 */
	public String AppSize;
	public String Details;
	public String DownloadUrl;
	public int ShowDialog;
}
