package com.vd.gu.definition.basic;

/**
 * Error body of a failed load; path names the file that could not be loaded, if any.
 */
public class LoadErrorBean {

	private String message;
	/**
	 * Null when the failure concerns no single file, e.g. an unknown generation.
	 */
	private String path;

	public LoadErrorBean() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
