package com.dorrezo.hermes.ui.mail;

/**
 * One row of the UNC download list.
 */
class DownloadItem {
	public long id;
	public long mailItemId;
	public long fileSize;
	public long localTime;
	public String displayName;
	public String originalPath;
	public String localPath;
	public String contentType;
	public String serverModifyTime;
	public String serverCreateTime;
	/** 1 downloading, 2 done, 3 failed. */
	public int downloadStatus;
	/** Why a download failed; 5 means the credentials were refused. */
	public int failCode;
}
