package com.vd.gu.definition.basic;

import java.util.List;

/**
 * The references a generation can transform after a load.
 */
public class LoadResultBean {

	/**
	 * Holds every file loaded into the generation so far, in first-load order, not only the last
	 * call's.
	 */
	private List<String> references;

	public LoadResultBean() {
	}

	public List<String> getReferences() {
		return references;
	}

	public void setReferences(List<String> references) {
		this.references = references;
	}
}
