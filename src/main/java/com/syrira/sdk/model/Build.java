/*
 * A plain holder of six device description strings, each set through its own setter; any field
 * that is not set stays null.
 */
package com.syrira.sdk.model;

/**
 * The device description collected by WParameters.
 */
public class Build {

	private String brand;
	private String osVersion;
	private String model;
	private String language;
	private String country;
	private String carrier;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
}
