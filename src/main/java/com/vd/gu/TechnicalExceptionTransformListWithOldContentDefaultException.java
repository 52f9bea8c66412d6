package com.vd.gu;

import com.vd.gu.definition.basic.ErrorBean;

/**
 * Thrown by transformListWithOldContent when the server answers with an error status; carries the parsed error body.
 */
public class TechnicalExceptionTransformListWithOldContentDefaultException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setResponseCodeDefault is called; one failing entry of the map fails the whole
	 * call with this exception.
	 */
	private ErrorBean responseCodeDefault;

	public TechnicalExceptionTransformListWithOldContentDefaultException(String message) {
		super(message);
	}

	public ErrorBean getResponseCodeDefault() {
		return responseCodeDefault;
	}

	public void setResponseCodeDefault(ErrorBean responseCodeDefault) {
		this.responseCodeDefault = responseCodeDefault;
	}
}
