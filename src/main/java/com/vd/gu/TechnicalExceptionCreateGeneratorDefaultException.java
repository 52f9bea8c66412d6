package com.vd.gu;

import com.vd.gu.definition.basic.ErrorBean;

/**
 * Thrown by createGenerator when the server answers with an error status; carries the parsed error body.
 */
public class TechnicalExceptionCreateGeneratorDefaultException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setResponseCodeDefault is called; the constructor sets only the message, which
	 * the tests see starting "status:" and the code.
	 */
	private ErrorBean responseCodeDefault;

	public TechnicalExceptionCreateGeneratorDefaultException(String message) {
		super(message);
	}

	public ErrorBean getResponseCodeDefault() {
		return responseCodeDefault;
	}

	public void setResponseCodeDefault(ErrorBean responseCodeDefault) {
		this.responseCodeDefault = responseCodeDefault;
	}
}
