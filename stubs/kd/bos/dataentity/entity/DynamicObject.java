// A stand-in for the kd.bos platform: one row, its values in a map.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(String entity) {
		type = new DynamicObjectType(entity);
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	/**
	 * Any name reads as null here, defined or not; the platform's DynamicObject checks the name
	 * against its entity type and throws for an unknown one.
	 */
	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0 : ((Number) value).longValue();
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? BigDecimal.ZERO : (BigDecimal) value;
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
	}

	public DynamicObject copy() {
		DynamicObject copy = new DynamicObject(type.getName());
		values.forEach((name, value) -> {
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
				((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
			} else {
				copy.set(name, value);
			}
		});
		return copy;
	}
}
