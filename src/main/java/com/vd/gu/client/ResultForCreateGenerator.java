package com.vd.gu.client;

/**
 * Result of createGenerator: the Location header of the response, the URL of the new generation.
 */
public class ResultForCreateGenerator {

	/**
	 * Callers take the generation id as the text after its last '/'.
	 */
	private final String location;

	public ResultForCreateGenerator(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
