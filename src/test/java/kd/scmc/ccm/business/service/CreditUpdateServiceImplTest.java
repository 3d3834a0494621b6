/*
 * Exercises CreditUpdateServiceImpl end to end against the in-memory tables. Each test starts from
 * scheme 1, with one sales-order strategy, and an archive for customer "100" holding 1000. It then
 * runs operations as separate requests and checks archive balances, journal and snapshot rows, the
 * per-request update cache and the failure results returned. The run helpers open a fresh
 * RequestContext for every call and close the service afterwards, so each call gets its own trace
 * id and cache key. Balances are read straight from the stored rows, so changes kept only in the
 * cache do not show there.
 */
package kd.scmc.ccm.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.cache.AppCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.ccm.business.monitor.LineJournalMonitor;
import kd.scmc.ccm.business.pojo.UpdateCache;
import kd.scmc.ccm.common.util.CcmCacheUtil;

public class CreditUpdateServiceImplTest {
	@Before
	public void seed() {
		// Tables are static, so without clearing them rows and generated ids would carry over
		// between tests and shift ids such as journal 1 or 3.
		DataStore.clear();
		scheme(1L, 0L, "cancel");
		archive(1L, 1L, "100");
	}

	@After
	public void stopSimulation() {
		// Stops the monitor even when a simulation test fails; a left-over simulation would stop
		// later runs from saving snapshots.
		LineJournalMonitor.stop();
	}

	@Test
	public void occupiesCredit() throws Exception {
		// Two entries of 300 reduce 1000 to 400, with one journal row per entry; the recorded lock
		// key ends with the customer value "100".
		assertEquals(0, run("audit", bill(1L, "SO-1", 300, 300)).size());
		assertEquals(400, balance(1L));
		assertEquals(600, DataStore.table("ccm_archive").get(1L).getBigDecimal("reducesum").intValue());
		DynamicObject journal = DataStore.table("ccm_journaldetail").get(1L);
		assertEquals("audit", journal.get("billop"));
		assertEquals(RequestContext.get().getTraceId(), journal.get("traceid"));
		assertEquals(2, DataStore.table("ccm_journaldetail").size());
		assertEquals(400, ((BigDecimal) DataStore.table("ccm_creditsnapshot").get(1L).get("balance")).intValue());
		assertEquals("save", cache().getOpJournal());
		assertEquals(Arrays.asList("1_100"), cache().getSuccessfulLockKeys());
	}

	@Test
	public void reverseRestoresBalanceInCacheOnly() throws Exception {
		run("audit", bill(1L, "SO-1", 300, 300));
		// Unaudit is the reversing op: it deletes the snapshot at once but leaves the balance and
		// both journal rows stored. Instead it records in the cache a delete of journals 1 and 2
		// and the restored balance 1000.
		run("unaudit", bill(1L, "SO-1", 300, 300));
		UpdateCache cache = cache();
		assertEquals("delete", cache.getOpJournal());
		assertEquals(Arrays.asList("1", "2"), cache.getJournalIdList());
		assertEquals("1000", cache.getArchiveInfos().get(0).getBalance());
		assertEquals(400, balance(1L));
		assertEquals(2, DataStore.table("ccm_journaldetail").size());
		assertEquals(0, DataStore.table("ccm_creditsnapshot").size());
	}

	@Test
	public void closeReleasesWhatTheEntryStillHolds() throws Exception {
		// Entry 10 holds 300 and entry 11 holds 200, leaving 500.
		run("audit", bill(1L, "SO-1", 300, 200));
		// Closing entry 11 twice releases its 200 only once: 500 becomes 700, then stays 700, and
		// a single INCREASE journal (id 3) is added.
		for (int i = 0; i < 2; i++) {
			assertEquals(0, run("rowclose", Collections.singletonList(11L), new HashMap<>(), bill(1L, "SO-1", 300, 200)).size());
			assertEquals(700, balance(1L));
		}
		DynamicObject journal = DataStore.table("ccm_journaldetail").get(3L);
		assertEquals("INCREASE", journal.get("direction"));
		assertEquals(200, journal.getBigDecimal("amount").intValue());
		assertEquals(3, DataStore.table("ccm_journaldetail").size());
	}

	@Test
	public void precheckRefusesOverdrawAgainstWhatBillsBeforeLeft() throws Exception {
		// SO-1 asks 1200 of 1000 and fails. SO-2's 100 is then checked against the -200 that SO-1
		// would leave, so it fails too, and nothing in the batch is written.
		List<Map<String, Object>> results = run("audit", bill(1L, "SO-1", 1200), bill(2L, "SO-2", 100));
		assertEquals(2, results.size());
		assertEquals("单据在信控方案“方案1”中对应的信用额度不足，可用额度为1000.0000000000，本次占用额度为1200.0000000000，需回款额度为200.0000000000。",
				results.get(0).get("message"));
		assertEquals("SO-2", results.get(1).get("billno"));
		assertEquals(1000, balance(1L));
		assertEquals(0, DataStore.table("ccm_journaldetail").size() + DataStore.table("ccm_creditsnapshot").size());
		// With a second scheme for the same customer holding only 100, SO-1's 300 still yields a
		// result, while scheme 1 drops to 700 and owns journal 1.
		scheme(2L, 0L, "cancel");
		archive(2L, 2L, "100");
		// archive() stored a copy at 1000, so the balance is lowered on the stored row itself.
		DataStore.table("ccm_archive").get(2L).set("balance", new BigDecimal(100));
		assertEquals("SO-1", run("audit", bill(1L, "SO-1", 300)).get(0).get("billno"));
		assertEquals(700, balance(1L));
		assertEquals(1L, DataStore.table("ccm_journaldetail").get(1L).get("scheme"));
	}

	@Test
	public void precheckPassesIgnoredBillsAndCanBeTurnedOff() throws Exception {
		Map<String, Object> params = new HashMap<>();
		// Bill numbers in this set pass the precheck with a warning instead of a refusal: 1000 -
		// 1200 gives -200.
		params.put("ignorecheckbillnos", Collections.singleton("SO-1"));
		List<Map<String, Object>> results = run("audit", new ArrayList<>(), params, bill(1L, "SO-1", 1200));
		assertEquals("warning", results.get(0).get("messagetype"));
		assertEquals(-200, balance(1L));
		// With this ccm_devparam row present, the precheck no longer refuses, so SO-2's 100 is
		// taken from -200, giving -300.
		save(row("ccm_devparam", "id", 1L, "key", "credit_precheck_disable"));
		run("audit", bill(2L, "SO-2", 100));
		assertEquals(-300, balance(1L));
	}

	@Test
	public void duplicateJournalRollsBackUnlessTurnedOff() throws Exception {
		run("audit", bill(1L, "SO-1", 300));
		// Auditing the same bill again finds its journal already stored. The whole second run is
		// rolled back, so balance, journal count and snapshot count stay as after the first run.
		List<Map<String, Object>> results = run("audit", bill(1L, "SO-1", 300));
		assertEquals("该单据当前操作对应的信用流水已存在，请联系管理员处理信用流水。", results.get(0).get("message"));
		assertEquals(700, balance(1L));
		assertEquals(1, DataStore.table("ccm_journaldetail").size());
		assertEquals(1, DataStore.table("ccm_creditsnapshot").size());
		// Setting ischeckdupjournal to false in ccm_sysparam turns the duplicate check off, so the
		// repeat audit takes another 300.
		save(row("ccm_sysparam", "id", 1L, "key", "ischeckdupjournal", "value", false));
		assertEquals(0, run("audit", bill(1L, "SO-1", 300)).size());
		assertEquals(400, balance(1L));
	}

	@Test
	public void heldArchiveRefusesOtherRequestsUntilClosed() throws Exception {
		// The holder keeps its hold on the archive after later run() calls replace its request
		// context; only close() lets other requests through.
		RequestContext.create();
		CreditUpdateServiceImpl holder = new CreditUpdateServiceImpl(new DynamicObject[] { bill(1L, "SO-1", 300) },
				new ArrayList<>(), "billentry", "audit", new HashMap<>());
		holder.invokeMicroService();
		// Another request meets the held archive and gets an error, while the holder's 300 has
		// already left 700.
		assertEquals("error", run("audit", bill(2L, "SO-2", 100)).get(0).get("messagetype"));
		assertEquals(700, balance(1L));
		holder.close();
		assertEquals(0, run("audit", bill(2L, "SO-2", 100)).size());
		assertEquals(600, balance(1L));
	}

	@Test
	public void simulationCollectsAndWritesNothing() throws Exception {
		// While simulating, results gather in the monitor keyed by bill id (one journal group and
		// an archive at 700), yet nothing is stored and no update cache is written.
		LineJournalMonitor monitor = LineJournalMonitor.start();
		run("audit", bill(1L, "SO-1", 300));
		assertEquals(1, monitor.getJournalGroups().get(1L).size());
		assertEquals(700, monitor.getArchives().get(1L).values().iterator().next().getBalance().intValue());
		assertEquals(0, monitor.getCheckResults().get(1L).size());
		assertEquals(1000, balance(1L));
		assertEquals(0, DataStore.table("ccm_journaldetail").size() + DataStore.table("ccm_creditsnapshot").size());
		assertEquals(null, cache());
		// After stop, the same bill audits cleanly, showing that the simulated run left no journal
		// to trip the duplicate check.
		LineJournalMonitor.stop();
		assertEquals(0, run("audit", bill(1L, "SO-1", 300)).size());
	}

	@Test
	public void billsOutsideControlChangeNothing() throws Exception {
		// submit is none of the strategy's operations, so it changes nothing.
		assertEquals(0, run("submit", bill(1L, "SO-1", 300)).size());
		// Scheme 2 is tied to org 2 while the bills carry org 1, so its archive stays at 1000.
		// SO-2's customer 200 has no archive under scheme 1 and gets only a warning, without
		// blocking SO-1.
		scheme(2L, 2L, "cancel");
		archive(2L, 2L, "100");
		DynamicObject noArchive = bill(2L, "SO-2", 300);
		noArchive.set("customer", 200L);
		List<Map<String, Object>> results = run("audit", bill(1L, "SO-1", 300), noArchive);
		assertEquals("SO-2", results.get(0).get("billno"));
		assertEquals("warning", results.get(0).get("messagetype"));
		assertEquals(700, balance(1L));
		assertEquals(1000, balance(2L));
	}

	@Test
	public void logsFailedResultsInOneLine() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// stderr is captured because the stub Log writes there; finally restores it even if the
		// run throws.
		System.setErr(new PrintStream(log, true, "UTF-8"));
		try {
			DynamicObject noArchive = bill(2L, "SO-2", 300);
			noArchive.set("customer", 200L);
			run("audit", bill(1L, "SO-1", 1200), noArchive);
		} finally {
			System.setErr(err);
		}
		// Both failed results must sit on the one line with entity, op and bill numbers, joined by
		// $$: first the warning, then the error.
		assertTrue(log.toString("UTF-8").matches("(?s).*entity:sm_salorder, op:audit, billnos:\\[SO-1, SO-2\\], "
				+ "info:success:false,messagetype:warning,[^\n]*\\$\\$success:false,messagetype:error,.*"));
	}

	private List<Map<String, Object>> run(String opKey, DynamicObject... bills) throws Exception {
		return run(opKey, new ArrayList<>(), new HashMap<>(), bills);
	}

	private List<Map<String, Object>> run(String opKey, List<Long> entryIds, Map<String, Object> params,
			DynamicObject... bills) throws Exception {
		RequestContext.create();
		// try-with-resources closes the service and so releases archives it holds; the
		// held-archive test calls close() itself to keep the hold open in between.
		try (CreditUpdateServiceImpl service = new CreditUpdateServiceImpl(bills, entryIds, "billentry", opKey, params)) {
			return service.invokeMicroService();
		}
	}

	private void scheme(long id, long org, String mode) {
		DynamicObject scheme = row("ccm_creditscheme", "id", id, "name", "方案" + id, "enable", true, "quotatype",
				"amount", "org", org);
		scheme.getDynamicObjectCollection("strategyentry").add(row("strategyentry", "entitykey", "sm_salorder",
				"updateops", "audit", "reverseops", "unaudit", "closeops", "rowclose", "checkops", "audit", "mode", mode,
				"direction", "REDUCE", "entrykey", "billentry", "amountfield", "amount", "dimensionfield", "customer"));
		save(scheme);
	}

	private void archive(long id, long scheme, String customer) {
		save(row("ccm_archive", "id", id, "scheme", scheme, "dimensionvalue", customer, "balance", new BigDecimal(1000)));
	}

	/**
	 * Entry ids are id*10+i, so bill 1's entries are 10 and 11; every bill has org 1 and customer
	 * 100, matching the seeded archive.
	 */
	private DynamicObject bill(long id, String billNo, int... amounts) {
		DynamicObject bill = row("sm_salorder", "id", id, "billno", billNo, "org", 1L, "customer", 100L);
		for (int i = 0; i < amounts.length; i++) {
			bill.getDynamicObjectCollection("billentry").add(row("billentry", "id", id * 10 + i, "amount",
					new BigDecimal(amounts[i])));
		}
		return bill;
	}

	/**
	 * fields alternates names and values; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private DynamicObject row(String entity, Object... fields) {
		DynamicObject row = new DynamicObject(entity);
		for (int i = 0; i < fields.length; i += 2) {
			row.set((String) fields[i], fields[i + 1]);
		}
		return row;
	}

	private void save(DynamicObject row) {
		SaveServiceHelper.save(new DynamicObject[] { row });
	}

	private int balance(long id) {
		return DataStore.table("ccm_archive").get(id).getBigDecimal("balance").intValue();
	}

	private UpdateCache cache() {
		// Reads the update cache under the current request's key, so it sees only the latest
		// run(); it is null when that run wrote no cache.
		return AppCache.get("ccm").get(CcmCacheUtil.getCacheKey(), UpdateCache.class);
	}
}
