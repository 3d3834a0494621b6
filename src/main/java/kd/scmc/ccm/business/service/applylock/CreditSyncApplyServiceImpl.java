/*
 * Serialises credit updates across requests in this JVM through a static table of lock keys, each
 * built from the scheme id, an underscore and the dimension value. tryApplyUpdate takes all of a
 * bill group's keys or rejects the whole group. releaseApplyUpdate, which close also calls, frees
 * only the keys this instance newly took.
 */
package kd.scmc.ccm.business.service.applylock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;

public class CreditSyncApplyServiceImpl implements ICreditSyncApplyService {
	// lock key (scheme id and dimension value) -> trace id of the request that holds it
	private static final Map<String, String> LOCKS = new HashMap<>();
	/**
	 * Read at construction, so the request context must exist before the service is created.
	 */
	private final String traceId = RequestContext.get().getTraceId();
	private final List<String> successfulLockKeys = new ArrayList<>();

	@Override
	public List<CheckResult> tryApplyUpdate(List<JournalGroup> journalGroups) {
		List<CheckResult> results = new ArrayList<>();
		synchronized (LOCKS) {
			for (Iterator<JournalGroup> it = journalGroups.iterator(); it.hasNext();) {
				JournalGroup group = it.next();
				Set<String> keys = group.getJournals().stream()
						.map(j -> j.getSchemeId() + "_" + j.getDimensionValue().getValue()).collect(Collectors.toSet());
				// A free key defaults to this instance's own trace id, so the check passes only
				// when every key is either free or already held by this trace. Nothing is taken
				// unless every key passes. Example: journals on scheme 1 and dimension 100 give
				// the key 1_100.
				if (keys.stream().allMatch(key -> traceId.equals(LOCKS.getOrDefault(key, traceId)))) {
					// Only keys that were free, where put returned null, are recorded. A key this
					// trace already held stays with the instance that first took it.
					keys.stream().filter(key -> LOCKS.put(key, traceId) == null).forEach(successfulLockKeys::add);
					continue;
				}
				// Rejected groups are removed from the caller's list, so only groups that hold
				// their locks go on.
				it.remove();
				CheckResult result = new CheckResult();
				result.setMessageType("error");
				result.setMessage(ResManager.loadKDString("信用档案正被其他单据更新，请稍后再试。", "CreditSyncApplyServiceImpl_0",
						"scmc-ccm-business"));
				result.setBillno(group.getBillNo());
				results.add(result);
			}
		}
		return results;
	}

	@Override
	public List<String> getSuccessfulLockKeys() {
		return successfulLockKeys;
	}

	@Override
	public void releaseApplyUpdate() {
		synchronized (LOCKS) {
			// remove(key, traceId) drops a key only while it still maps to this trace. Clearing
			// the list afterwards makes a second release a no-op.
			successfulLockKeys.forEach(key -> LOCKS.remove(key, traceId));
		}
		successfulLockKeys.clear();
	}

	@Override
	public void close() {
		releaseApplyUpdate();
	}
}
