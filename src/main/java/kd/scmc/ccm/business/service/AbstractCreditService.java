/*
 * Base class for credit services driven by a bill operation. The constructor keeps the bills, the
 * operated entry ids and entry key, the op key and extra parameters, and subclasses produce the
 * result in invokeMicroService. Helpers record failures into the context log and into result
 * lists, and convertResult turns CheckResult objects into maps. The class declares AutoCloseable
 * but defines no close, so each concrete subclass supplies close.
 */
package kd.scmc.ccm.business.service;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.log.CreditLogCollectInfo;

public abstract class AbstractCreditService implements AutoCloseable {
	protected DynamicObject[] bills;
	protected List<Long> operateEntryIds;
	protected String operateEntryKey;
	protected String opKey;
	protected Map<String, Object> otherParams;

	public AbstractCreditService(DynamicObject[] bills, List<Long> operateEntryIds, String operateEntryKey,
			String opKey, Map<String, Object> otherParams) {
		this.bills = bills;
		this.operateEntryIds = operateEntryIds;
		this.operateEntryKey = operateEntryKey;
		this.opKey = opKey;
		this.otherParams = otherParams;
	}

	public abstract List<Map<String, Object>> invokeMicroService();

	/**
	 * Appends the full stack trace to the context's log buffer and writes the log at once, so
	 * CreditContext must hold a log info.
	 */
	protected void collectExpLog(Exception exp) {
		StringWriter trace = new StringWriter();
		exp.printStackTrace(new PrintWriter(trace));
		CreditLogCollectInfo.collectCreditLogInfo(trace.toString());
		CreditLogCollectInfo.writeCreditLog();
	}

	/**
	 * The error result carries only its message; billno and schemeId stay unset.
	 */
	protected void collectUpdateExpResult(List<CheckResult> results, String message) {
		CheckResult result = new CheckResult();
		result.setSuccess(false);
		result.setMessageType("error");
		result.setMessage(message);
		results.add(result);
	}

	/**
	 * Produces one map per result, in list order, keyed by lower-case names such as messagetype
	 * and schemeid.
	 */
	protected List<Map<String, Object>> convertResult(List<CheckResult> results) {
		List<Map<String, Object>> maps = new ArrayList<>();
		for (CheckResult result : results) {
			Map<String, Object> map = new HashMap<>();
			map.put("success", result.isSuccess());
			map.put("messagetype", result.getMessageType());
			map.put("message", result.getMessage());
			map.put("billno", result.getBillno());
			map.put("schemeid", result.getSchemeId());
			map.put("balance", result.getBalance());
			map.put("amount", result.getAmount());
			map.put("unit", result.getUnit());
			map.put("direction", result.getDirection());
			maps.add(map);
		}
		return maps;
	}
}
