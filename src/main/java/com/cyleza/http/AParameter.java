package com.cyleza.http;

/**
 * One name/value pair of a request body; sorted by name, then value, before the request is signed.
 */
public class AParameter implements Comparable<AParameter> {

	private final String name;
	private final String value;

	/**
	 * A null value is kept as "", since signing and the JSON body both read it as text.
	 */
	public AParameter(String name, String value) {
		this.name = name;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(AParameter another) {
		// Name must not be null, since it is compared without a check; equal names fall back to
		// value order.
		int result = name.compareTo(another.name);
		if (result == 0) {
			result = value.compareTo(another.value);
		}
		return result;
	}
}
