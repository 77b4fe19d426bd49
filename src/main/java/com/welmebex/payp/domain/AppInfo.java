/*
 * Holds the result of a version check: the inherited rs and desc plus app name, version code and
 * name, creation date, download url and package name. Only the version code and url have getters.
 * The other added fields can be read only through toString, which prints them together with rs and
 * desc.
 */
package com.welmebex.payp.domain;

/**
 * 类名: AppInfo <br>
 * 版本检查结果
 */
public class AppInfo extends Items {

	// 应用名
	private String appName;

	// 版本号
	private String versionCode;

	// 版本名
	private String versionName;

	// 发布日期
	private String createDate;

	// 下载地址
	private String url;

	// 包名
	private String packageName;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns the raw string the setter stored; no parsing happens here, so any comparison with an
	 * installed version works on text unless the caller converts it.
	 */
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "AppInfo [rs=" + getRs() + ", desc=" + getDesc() + ", appName=" + appName + ", versionCode="
				+ versionCode + ", versionName=" + versionName + ", createDate=" + createDate + ", url=" + url
				+ ", packageName=" + packageName + "]";
	}

}
