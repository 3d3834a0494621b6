// A stand-in for the kd.bos platform: deletes rows from the in-memory tables.
package kd.bos.servicehelper.operation;

import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
	public static void delete(String entity, QFilter[] filters) {
		DataStore.table(entity).values().removeIf(row -> QFilter.testAll(filters, row));
	}
}
