// A stand-in for the kd.bos platform: stores copies of rows, giving a new row the next id.
package kd.bos.servicehelper.operation;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;

public class SaveServiceHelper {
	public static void save(DynamicObject[] rows) {
		for (DynamicObject row : rows) {
			Map<Long, DynamicObject> table = DataStore.table(row.getDataEntityType().getName());
			if (row.getLong("id") == 0) {
				row.set("id", table.isEmpty() ? 1L : Collections.max(table.keySet()) + 1);
			}
			table.put(row.getLong("id"), row.copy());
		}
	}
}
