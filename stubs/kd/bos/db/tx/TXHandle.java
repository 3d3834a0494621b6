// A stand-in for the kd.bos platform: a transaction; a rolled back one puts the tables back.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;

public class TXHandle implements AutoCloseable {
	private final Map<String, Map<Long, DynamicObject>> saved = DataStore.copy();
	private boolean rollback;

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
		if (rollback) {
			DataStore.restore(saved);
		}
	}
}
