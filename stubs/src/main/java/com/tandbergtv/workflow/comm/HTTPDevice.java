package com.tandbergtv.workflow.comm;

/**
 * Stand-in: an HTTP endpoint of a workflow message (its source or response destination).
 */
public class HTTPDevice {

	private final String url;

	public HTTPDevice(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return url;
	}
}
