package com.renvalor.ycrash.entity.accesslog;

/**
 * One request of an access log in the common or combined format. The referer and user agent are
 * null in the common format; bytes are 0 where the log prints "-".
 */
public class AccessLogRecord {

	private String clientIp;
	private String user;
	private String timestamp;
	private String method;
	private String url;
	private int status;
	private long bytes;
	private String referer;
	private String userAgent;

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
