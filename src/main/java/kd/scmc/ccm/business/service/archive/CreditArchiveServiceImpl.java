/*
 * Loads the credit archives that a set of journals touches and moves their balances. queryArchives
 * fetches one scheme's archives for the journals' dimension values, and validateArchives warns
 * about bills that have no archive. updateArchives applies each journal to its archive row in
 * memory, and updateArchiveList copies the resulting balances into snapshot lines. Saving the
 * changed rows is left to the caller.
 */
package kd.scmc.ccm.business.service.archive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.DimensionValue;
import kd.scmc.ccm.business.pojo.journal.JournalDetail;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;
import kd.scmc.ccm.business.pojo.snapshot.CreditSnapshotsGroupInfo;

public class CreditArchiveServiceImpl implements ICreditArchiveService {
	@Override
	public ArchiveCollection queryArchives(CreditScheme scheme, List<JournalGroup> journalGroups) {
		List<String> dimensionValues = journalGroups.stream().flatMap(group -> group.getJournals().stream())
				.map(journal -> journal.getDimensionValue().getValue()).collect(Collectors.toList());
		ArchiveCollection archives = new ArchiveCollection();
		// Archives are looked up by scheme and dimension value. If two rows share a dimension
		// value, the later row replaces the earlier one in the map.
		for (DynamicObject row : BusinessDataServiceHelper.load("ccm_archive", "*", new QFilter[] {
				new QFilter("scheme", "=", scheme.getId()).and("dimensionvalue", "in", dimensionValues) })) {
			archives.put(new DimensionValue(row.getString("dimensionvalue")), new CreditArchive(row));
		}
		return archives;
	}

	@Override
	public List<CheckResult> validateArchives(ArchiveCollection archives, List<JournalGroup> journalGroups,
			boolean warnMissing) {
		List<CheckResult> results = new ArrayList<>();
		for (JournalGroup group : journalGroups) {
			// Raises at most one warning per bill: only when warnMissing is set and any of the
			// bill's journals lacks an archive.
			if (warnMissing && group.getJournals().stream().anyMatch(j -> !archives.containsKey(j.getDimensionValue()))) {
				results.add(warning(group, ResManager.loadKDString("单据的信控维度没有信用档案，不做信用控制。",
						"CreditArchiveServiceImpl_0", "scmc-ccm-business")));
			}
		}
		return results;
	}

	@Override
	public List<CheckResult> updateArchives(List<JournalGroup> journalGroups, ArchiveCollection archives,
			boolean isReverse) {
		List<CheckResult> results = new ArrayList<>();
		for (JournalGroup group : journalGroups) {
			boolean overdrawn = false;
			for (JournalDetail journal : group.getJournals()) {
				CreditArchive archive = archives.get(journal.getDimensionValue());
				// Journals with no archive are skipped without a message here.
				if (archive == null) {
					continue;
				}
				DynamicObject row = archive.getMainArchive();
				boolean reduce = "REDUCE".equals(journal.getDirection());
				// A reverse negates the amount, which undoes an earlier posting in the same
				// direction. Example with balance 1000: auditing REDUCE 300 and 300 adds 600 to
				// reducesum and leaves 400. The reverse posts -300 twice, restoring 1000 and
				// taking 600 back off reducesum.
				BigDecimal amount = isReverse ? journal.getAmount().negate() : journal.getAmount();
				String sumField = reduce ? "reducesum" : "increasesum";
				row.set(sumField, row.getBigDecimal(sumField).add(amount));
				row.set("balance", reduce ? archive.getBalance().subtract(amount) : archive.getBalance().add(amount));
				// Checked after each journal, so a group is flagged if any of its journals leaves
				// a negative balance. For example, a further REDUCE 500 on a balance of 400 gives
				// -100.
				overdrawn |= archive.getBalance().signum() < 0;
			}
			if (overdrawn) {
				results.add(warning(group, ResManager.loadKDString("单据占用后信用额度已透支。", "CreditArchiveServiceImpl_1",
						"scmc-ccm-business")));
			}
		}
		return results;
	}

	@Override
	public void updateArchiveList(List<CreditSnapshotsGroupInfo> snapshotInfos, ArchiveCollection archives,
			boolean isReverse) {
		// Reverse runs leave snapshot balances untouched.
		if (isReverse) {
			return;
		}
		for (CreditSnapshotsGroupInfo info : snapshotInfos) {
			CreditArchive archive = archives.get(info.getDimensionValue());
			if (archive != null) {
				info.setBalance(archive.getBalance());
			}
		}
	}

	private CheckResult warning(JournalGroup group, String message) {
		CheckResult result = new CheckResult();
		result.setMessageType("warning");
		result.setMessage(message);
		result.setBillno(group.getBillNo());
		return result;
	}
}
