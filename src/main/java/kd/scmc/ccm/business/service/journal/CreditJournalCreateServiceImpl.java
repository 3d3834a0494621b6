/*
 * Builds the credit journals for one scheme, using the strategy current in CreditContext.
 * buildJournals turns bill entries into new journals, and loadJournals reads the journals already
 * saved for given bills. loadJournalsAndBuildJournals nets those saved journals per entry into
 * opposite-direction journals that undo what each entry still holds.
 */
package kd.scmc.ccm.business.service.journal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.ccm.business.pojo.BillStrategy;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.DimensionValue;
import kd.scmc.ccm.business.pojo.journal.JournalDetail;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;
import kd.scmc.ccm.common.util.CreditContext;

public class CreditJournalCreateServiceImpl {
	private final CreditScheme scheme;
	private final BillStrategy strategy;

	private CreditJournalCreateServiceImpl(CreditScheme scheme, BillStrategy strategy) {
		this.scheme = scheme;
		this.strategy = strategy;
	}

	public static CreditJournalCreateServiceImpl doCreate(CreditScheme scheme, CreditContext ctx) {
		return new CreditJournalCreateServiceImpl(scheme, ctx.getCurrentStrategy());
	}

	public List<JournalGroup> buildJournals(List<DynamicObject> bills) {
		List<JournalGroup> groups = new ArrayList<>();
		for (DynamicObject bill : bills) {
			JournalGroup group = new JournalGroup(bill.getString("billno"));
			// The dimension is read from the bill header, so all of a bill's entries share it;
			// each entry supplies its amount, and the strategy supplies the direction. Example:
			// SO-001 with entries 10 and 11 at 300 each gives two REDUCE journals of 300 on
			// dimension 100.
			DimensionValue dimensionValue = new DimensionValue(bill.getString(strategy.getDimensionField()));
			for (DynamicObject entry : bill.getDynamicObjectCollection(strategy.getEntryKey())) {
				group.getJournals().add(new JournalDetail(scheme.getId(), group.getBillNo(), bill.getLong("id"),
						entry.getLong("id"), dimensionValue, entry.getBigDecimal(strategy.getAmountField()),
						strategy.getDirection()));
			}
			// Groups are added even when a bill has no entries, unlike in loadJournals.
			groups.add(group);
		}
		return groups;
	}

	public List<JournalGroup> loadJournals(List<DynamicObject> bills, Set<Long> billIds, Set<Long> entryIds) {
		QFilter filter = new QFilter("scheme", "=", scheme.getId()).and("createbillid", "in", billIds);
		// An empty entry id set adds no entry condition, so all saved journals of the bills are
		// loaded.
		if (!entryIds.isEmpty()) {
			filter.and("createentryid", "in", entryIds);
		}
		DynamicObject[] rows = BusinessDataServiceHelper.load("ccm_journaldetail", "*", new QFilter[] { filter });
		List<JournalGroup> groups = new ArrayList<>();
		for (DynamicObject bill : bills) {
			JournalGroup group = new JournalGroup(bill.getString("billno"));
			for (DynamicObject row : rows) {
				// Loaded journals carry their saved dimension, amount and direction and keep their
				// journal ids. Bills with no saved rows are dropped.
				if (row.getLong("createbillid") == bill.getLong("id")) {
					JournalDetail journal = new JournalDetail(scheme.getId(), group.getBillNo(), row.getLong("createbillid"),
							row.getLong("createentryid"), new DimensionValue(row.getString("dimensionvalue")),
							row.getBigDecimal("amount"), row.getString("direction"));
					journal.setJournalId(row.getLong("id"));
					group.getJournals().add(journal);
				}
			}
			if (!group.getJournals().isEmpty()) {
				groups.add(group);
			}
		}
		return groups;
	}

	public List<JournalGroup> loadJournalsAndBuildJournals(List<DynamicObject> bills, Set<Long> billIds,
			Set<Long> entryIds) {
		List<JournalGroup> groups = loadJournals(bills, billIds, entryIds);
		String direction = strategy.getDirection();
		for (JournalGroup group : groups) {
			// LinkedHashMap keeps entries in the order they are first seen.
			Map<Long, List<JournalDetail>> journalsByEntry = group.getJournals().stream().collect(
					Collectors.groupingBy(JournalDetail::getCreateEntryId, LinkedHashMap::new, Collectors.toList()));
			group.getJournals().clear();
			journalsByEntry.forEach((entryId, journals) -> {
				// Computes the net amount held per entry: journals in the strategy's direction
				// count as plus, all others as minus. Example: a saved REDUCE 300 nets 300 and
				// yields one INCREASE 300 journal; REDUCE 300 plus INCREASE 300 nets 0, so the
				// entry is skipped.
				BigDecimal held = journals.stream()
						.map(j -> direction.equals(j.getDirection()) ? j.getAmount() : j.getAmount().negate())
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				if (held.signum() != 0) {
					// The dimension and bill id come from the entry's first journal. REDUCE flips
					// to INCREASE and any other direction flips to REDUCE, and the new journal's
					// id stays 0 until it is saved.
					JournalDetail journal = journals.get(0);
					group.getJournals().add(new JournalDetail(scheme.getId(), group.getBillNo(), journal.getCreateBillId(),
							entryId, journal.getDimensionValue(), held, "REDUCE".equals(direction) ? "INCREASE" : "REDUCE"));
				}
			});
		}
		// Groups whose entries all net to zero are dropped.
		groups.removeIf(group -> group.getJournals().isEmpty());
		return groups;
	}
}
