package com.somecompany.common.storage;

import com.somecompany.common.IMarkerGsonSerializable;

/**
 * One server: host, port, path prefix and a display name (Gson data).
 */
public class ServerInfo implements IMarkerGsonSerializable {
	private String host;
	private int port;
	private String path;
	private String name;

	public ServerInfo() {
	}

	public ServerInfo(String host, int port, String path, String name) {
		this.host = host;
		this.port = port;
		this.path = path;
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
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

	@Override
	public String toString() {
		return name + "@" + getUrl();
	}
}
