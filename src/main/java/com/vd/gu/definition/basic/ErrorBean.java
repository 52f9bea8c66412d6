package com.vd.gu.definition.basic;

/**
 * Error body of a failed request.
 */
public class ErrorBean {

	private String message;

	/**
	 * The no-argument constructor and setters let Jackson build this from a JSON error body.
	 */
	public ErrorBean() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
