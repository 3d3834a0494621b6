/*
 * Lock contract for credit updates: try to lock bill groups, list the keys taken, and release
 * them. close comes from AutoCloseable.
 */
package kd.scmc.ccm.business.service.applylock;

import java.util.List;

import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;

public interface ICreditSyncApplyService extends AutoCloseable {
	List<CheckResult> tryApplyUpdate(List<JournalGroup> journalGroups);

	List<String> getSuccessfulLockKeys();

	void releaseApplyUpdate();
}
