// A stand-in for the kd.bos platform: reads copies of rows from the in-memory tables.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(entity);
	}

	/**
	 * Ignores selectFields and copies all fields; the platform loads only those selected.
	 */
	public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
		return DataStore.table(entity).values().stream().filter(row -> QFilter.testAll(filters, row))
				.map(DynamicObject::copy).toArray(DynamicObject[]::new);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectFields) {
		DynamicObject row = DataStore.table(entity).get(pk);
		return row == null ? null : row.copy();
	}
}
