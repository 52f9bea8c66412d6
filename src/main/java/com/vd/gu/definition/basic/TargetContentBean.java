package com.vd.gu.definition.basic;

/**
 * The generated content of a reference, and whether it differs from the old content.
 */
public class TargetContentBean {

	private String content;
	/**
	 * False when the old content sent equals the generated content, true when they differ.
	 */
	private boolean changed;

	public TargetContentBean() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
