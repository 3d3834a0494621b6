/*
 * Per-operation log buffer held in CreditContext. collectCreditLogInfo appends text to it without
 * separators, and writeCreditLog emits the entity, op, bill numbers and collected text in one info
 * line.
 */
package kd.scmc.ccm.business.pojo.log;

import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.ccm.common.util.CreditContext;

public class CreditLogCollectInfo {
	private static final Log logger = LogFactory.getLog(CreditLogCollectInfo.class);
	private final String entityKey;
	private final String opKey;
	private final Set<String> billNos;
	private final StringBuilder logInfo = new StringBuilder();

	private CreditLogCollectInfo(String entityKey, String opKey, Set<String> billNos) {
		this.entityKey = entityKey;
		this.opKey = opKey;
		this.billNos = billNos;
	}

	public static CreditLogCollectInfo doCreate(String entityKey, String opKey, Set<String> billNos) {
		return new CreditLogCollectInfo(entityKey, opKey, billNos);
	}

	/**
	 * The text is dropped when the context holds no log info.
	 */
	public static void collectCreditLogInfo(String text) {
		CreditLogCollectInfo info = CreditContext.get().getLogInfo();
		if (info != null) {
			info.logInfo.append(text);
		}
	}

	/**
	 * Requires the context to hold a log info: unlike collectCreditLogInfo, there is no null check
	 * here. The buffer is not cleared after writing.
	 */
	public static void writeCreditLog() {
		CreditLogCollectInfo info = CreditContext.get().getLogInfo();
		logger.info("credit log entity:{}, op:{}, billnos:{}, info:{}", info.entityKey, info.opKey, info.billNos,
				info.logInfo);
	}
}
