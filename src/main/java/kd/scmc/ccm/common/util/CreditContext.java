/*
 * Holds per-thread state for one credit operation: the entity and operation keys, extra
 * parameters, the bill strategy now being applied and log details. create replaces whatever the
 * thread held before, and get returns it later from anywhere on the same thread.
 * initCurrentStrategy must run before isReverse or isCloseOp, because both dereference the
 * strategy and throw while it is null, including after clearCurrentStrategy.
 */
package kd.scmc.ccm.common.util;

import java.util.Map;
import java.util.Set;

import kd.scmc.ccm.business.pojo.BillStrategy;
import kd.scmc.ccm.business.pojo.log.CreditLogCollectInfo;

public class CreditContext {
	private static final ThreadLocal<CreditContext> CURRENT = new ThreadLocal<>();
	private final String entityKey;
	private final String opKey;
	private final Map<String, Object> otherParams;
	private BillStrategy currentStrategy;
	private CreditLogCollectInfo logInfo;

	private CreditContext(String entityKey, String opKey, Map<String, Object> otherParams) {
		this.entityKey = entityKey;
		this.opKey = opKey;
		this.otherParams = otherParams;
	}

	public static CreditContext create(String entityKey, String opKey, String serviceType, Map<String, Object> otherParams) {
		CURRENT.set(new CreditContext(entityKey, opKey, otherParams));
		return CURRENT.get();
	}

	public static CreditContext get() {
		return CURRENT.get();
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getOpKey() {
		return opKey;
	}

	public void initCurrentStrategy(BillStrategy strategy) {
		currentStrategy = strategy;
	}

	public BillStrategy getCurrentStrategy() {
		return currentStrategy;
	}

	public void clearCurrentStrategy() {
		currentStrategy = null;
	}

	public boolean isReverse() {
		return currentStrategy.getReverseOps().contains(opKey);
	}

	public boolean isCloseOp() {
		return currentStrategy.getCloseOps().contains(opKey);
	}

	@SuppressWarnings("unchecked")
	public Set<String> getIgnoreCheckBillNos() {
		// Gives null when the key is absent; a value that is not a Set throws ClassCastException
		// here, while its element type is never checked.
		return (Set<String>) otherParams.get("ignorecheckbillnos");
	}

	public void setLogInfo(CreditLogCollectInfo logInfo) {
		this.logInfo = logInfo;
	}

	public CreditLogCollectInfo getLogInfo() {
		return logInfo;
	}
}
