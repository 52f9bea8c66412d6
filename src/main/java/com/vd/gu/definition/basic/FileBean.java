package com.vd.gu.definition.basic;

/**
 * A model file, or the old content of a target file.
 */
public class FileBean {

	private String path;
	/**
	 * A null content makes loadGenerator fail, and the error then names this path.
	 */
	private String content;

	public FileBean() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
