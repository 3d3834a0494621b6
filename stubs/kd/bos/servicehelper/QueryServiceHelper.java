// A stand-in for the kd.bos platform: queries on the in-memory tables.
package kd.bos.servicehelper;

import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static boolean exists(String entity, QFilter[] filters) {
		return DataStore.table(entity).values().stream().anyMatch(row -> QFilter.testAll(filters, row));
	}
}
