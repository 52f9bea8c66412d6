package com.vd.gu;

import com.vd.gu.definition.basic.LoadErrorBean;

/**
 * Thrown by loadGenerator when the server answers with an error status; carries the parsed error body.
 */
public class TechnicalExceptionLoadGeneratorDefaultException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; besides the message it may name the failing file's path, which is null for
	 * an unknown generation.
	 */
	private LoadErrorBean responseCodeDefault;

	public TechnicalExceptionLoadGeneratorDefaultException(String message) {
		super(message);
	}

	public LoadErrorBean getResponseCodeDefault() {
		return responseCodeDefault;
	}

	public void setResponseCodeDefault(LoadErrorBean responseCodeDefault) {
		this.responseCodeDefault = responseCodeDefault;
	}
}
