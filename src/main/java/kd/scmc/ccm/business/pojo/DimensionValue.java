/*
 * Wraps a dimension value string with value equality, so it can serve as the key of
 * ArchiveCollection. Two null values compare equal.
 */
package kd.scmc.ccm.business.pojo;

import java.util.Objects;

public class DimensionValue {
	private final String value;

	public DimensionValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DimensionValue && Objects.equals(value, ((DimensionValue) other).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}
}
