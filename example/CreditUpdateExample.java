/*
 * Seeds one currency, one enabled credit scheme with a sales-order strategy, and one archive
 * holding a balance of 1000 for customer 100. It then runs audit SO-001, audit SO-002 and unaudit
 * SO-001 through CreditUpdateServiceImpl and prints each result list. Each run builds a new
 * service for one bill and closes it with try-with-resources. The run ends by reading the
 * UpdateCache that the ccm app cache holds under CcmCacheUtil's key.
 */
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.ccm.business.pojo.UpdateCache;
import kd.scmc.ccm.business.service.CreditUpdateServiceImpl;
import kd.scmc.ccm.common.util.CcmCacheUtil;

// Does the host's part: seeds the platform stand-in, then audits and unaudits sales orders.
public class CreditUpdateExample {
	public static void main(String[] args) throws Exception {
		save(row("bd_currency", "id", 1L, "amtprecision", 2, "sign", "¥"));
		DynamicObject scheme = row("ccm_creditscheme", "id", 1L, "name", "客户信用", "enable", true, "currency", 1L,
				"currencyprecision", 2, "quotatype", "amount", "org", 0L);
		// This strategy entry ties sm_salorder to the scheme: audit is an update op and unaudit a
		// reverse op. Amounts come from each billentry row's amount field and the dimension from
		// the bill's customer field. The direction REDUCE makes
		// CreditArchiveServiceImpl.updateArchives subtract occupied amounts from the archive
		// balance.
		scheme.getDynamicObjectCollection("strategyentry").add(row("strategyentry", "entitykey", "sm_salorder",
				"updateops", "audit", "reverseops", "unaudit", "closeops", "rowclose", "checkops", "audit", "mode",
				"cancel", "direction", "REDUCE", "entrykey", "billentry", "amountfield", "amount", "dimensionfield",
				"customer"));
		save(scheme);
		// The dimension value "100" matches the customer 100 set on every bill, so both orders
		// meet this archive. Scheme org 0 lets bills of any org match the scheme.
		save(row("ccm_archive", "id", 1L, "scheme", 1L, "dimensionvalue", "100", "balance", new BigDecimal(1000)));

		// SO-001 has two lines of 300, 600 in all. It is kept in so1 so that the same object is
		// unaudited later.
		DynamicObject so1 = bill(1L, "SO-001", 300, 300);
		System.out.println("audit SO-001: " + run(so1, "audit"));
		System.out.println("archive balance: " + archiveBalance());
		System.out.println("audit SO-002: " + run(bill(2L, "SO-002", 500), "audit"));
		System.out.println("unaudit SO-001: " + run(so1, "unaudit"));
		UpdateCache cache = AppCache.get("ccm").get(CcmCacheUtil.getCacheKey(), UpdateCache.class);
		System.out.println("app cache: " + cache.getOpJournal() + ", journal ids " + cache.getJournalIdList()
				+ ", archive balance " + cache.getArchiveInfos().get(0).getBalance());
	}

	static List<Map<String, Object>> run(DynamicObject bill, String opKey) throws Exception {
		// A fresh request context is created for each op, because CreditSyncApplyServiceImpl reads
		// its trace id from RequestContext when it is constructed.
		RequestContext.create();
		try (CreditUpdateServiceImpl service = new CreditUpdateServiceImpl(new DynamicObject[] { bill },
				new ArrayList<>(), "billentry", opKey, new HashMap<>())) {
			return service.invokeMicroService();
		}
	}

	/**
	 * Entry ids are id * 10 plus the current entry count, so bill 1 with 300, 300 gets entries 10
	 * and 11, and bill 2 with 500 gets entry 20. Ids stay distinct only while a bill has fewer
	 * than ten lines.
	 */
	static DynamicObject bill(long id, String billNo, int... amounts) {
		DynamicObject bill = row("sm_salorder", "id", id, "billno", billNo, "org", 1L, "customer", 100L);
		for (int amount : amounts) {
			bill.getDynamicObjectCollection("billentry").add(
					row("billentry", "id", id * 10 + bill.getDynamicObjectCollection("billentry").size(), "amount",
							new BigDecimal(amount)));
		}
		return bill;
	}

	/**
	 * fields alternates names and values. An odd count throws ArrayIndexOutOfBoundsException at
	 * the last name, and a name that is not a String throws ClassCastException.
	 */
	static DynamicObject row(String entity, Object... fields) {
		DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < fields.length; i += 2) {
			row.set((String) fields[i], fields[i + 1]);
		}
		return row;
	}

	static void save(DynamicObject row) {
		SaveServiceHelper.save(new DynamicObject[] { row });
	}

	static BigDecimal archiveBalance() {
		// Reads only the balance field of archive 1.
		return BusinessDataServiceHelper.loadSingleFromCache(1L, "ccm_archive", "balance").getBigDecimal("balance");
	}
}
