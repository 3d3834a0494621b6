/*
 * Groups bills under the credit schemes that apply to them, and writes a finished update to the
 * store. Each journal is saved as its own ccm_journaldetail row, then the touched archive rows are
 * saved in one call.
 */
package kd.scmc.ccm.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.journal.JournalDetail;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;
import kd.scmc.ccm.business.service.archive.CreditArchive;
import kd.scmc.ccm.common.util.CreditContext;

public class CreditUpdateHelper {
	/**
	 * Each scheme id maps to the bills it covers: a scheme with org 0 takes every bill, otherwise
	 * only bills with the same org. One bill can therefore appear under several schemes, and a
	 * scheme can get an empty list. Schemes that share an id overwrite each other.
	 */
	public static Map<Long, List<DynamicObject>> getBillsGrpBySchemeMap(List<CreditScheme> schemes,
			List<DynamicObject> bills) {
		Map<Long, List<DynamicObject>> billsByScheme = new HashMap<>();
		for (CreditScheme scheme : schemes) {
			billsByScheme.put(scheme.getId(), bills.stream()
					.filter(bill -> scheme.getOrg() == 0 || scheme.getOrg() == bill.getLong("org"))
					.collect(Collectors.toList()));
		}
		return billsByScheme;
	}

	public static void exeCreditUpdate(List<JournalGroup> journalGroups, List<CreditArchive> archives, String opJournal) {
		// opKey and traceId come from the thread's CreditContext and RequestContext, so both must
		// be set before this call.
		String opKey = CreditContext.get().getOpKey();
		String traceId = RequestContext.get().getTraceId();
		for (JournalGroup group : journalGroups) {
			for (JournalDetail journal : group.getJournals()) {
				DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ccm_journaldetail");
				row.set("scheme", journal.getSchemeId());
				row.set("billno", journal.getBillNO());
				row.set("billop", opKey);
				row.set("traceid", traceId);
				row.set("createbillid", journal.getCreateBillId());
				row.set("createentryid", journal.getCreateEntryId());
				row.set("dimensionvalue", journal.getDimensionValue().getValue());
				row.set("amount", journal.getAmount());
				row.set("direction", journal.getDirection());
				// Rows are saved one at a time so that each journal's id can be read back right
				// after its own save; JournalDetail holds 0 until then.
				SaveServiceHelper.save(new DynamicObject[] { row });
				journal.setJournalId(row.getLong("id"));
			}
		}
		// The archive rows carry whatever balances and sums updateArchives set on them in memory;
		// this single save persists them.
		SaveServiceHelper.save(archives.stream().map(CreditArchive::getMainArchive).toArray(DynamicObject[]::new));
	}
}
