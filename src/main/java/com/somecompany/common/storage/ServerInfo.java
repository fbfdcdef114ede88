package com.somecompany.common.storage;

import com.somecompany.common.IMarkerGsonSerializable;

/**
 * One server: host, port and path prefix (Gson data).
 */
public class ServerInfo implements IMarkerGsonSerializable {
	private String host;
	private int port;
	private String path;

	public ServerInfo() {
	}

	/**
	 * @param name display name; nothing reads it, so it is not kept
	 */
	public ServerInfo(String host, int port, String path, String name) {
		this.host = host;
		this.port = port;
		this.path = path;
	}

	/**
	 * "http://host:port" plus the path, without a trailing slash.
	 */
	public String getUrl() {
		String p = path == null ? "" : path;
		if (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return "http://" + host + ":" + port + p;
	}
}
