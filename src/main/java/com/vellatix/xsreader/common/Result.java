/*
 * Plain holder that Gson fills from the service's JSON answer.
 */
package com.vellatix.xsreader.common;

/**
 * ApiClient 读出的服务回答（JSON 同名字段）。更新检查的回答另带最新版本号、版本名、下载地址和更新说明。
 */
public class Result {
	public boolean Success;

	public int VersionCode;

	public String VersionName;

	public String DownloadUrl;

	public String UpdateLog;
}
