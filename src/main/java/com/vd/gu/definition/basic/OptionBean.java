package com.vd.gu.definition.basic;

/**
 * An option given when a generation is created.
 */
public class OptionBean {

	/**
	 * A null name makes createGenerator fail with status 400.
	 */
	private String name;
	private String value;

	public OptionBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
