// A stand-in for the kd.bos platform: its tables in memory, entity name -> id -> row.
package kd.bos.db;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataStore {
	private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();

	public static Map<Long, DynamicObject> table(String entity) {
		return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	public static Map<String, Map<Long, DynamicObject>> copy() {
		Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
		tables.forEach((entity, rows) -> {
			Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
			rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
			copy.put(entity, rowsCopy);
		});
		return copy;
	}

	public static void restore(Map<String, Map<Long, DynamicObject>> saved) {
		tables = saved;
	}

	public static void clear() {
		tables = new HashMap<>();
	}
}
