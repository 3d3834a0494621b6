/*
 * Read-only view over one strategyentry row of a credit scheme: the op lists, the mode, the
 * direction, and the field names used to pull amounts and dimensions from a bill.
 */
package kd.scmc.ccm.business.pojo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BillStrategy {
	private final DynamicObject entry;

	public BillStrategy(DynamicObject entry) {
		this.entry = entry;
	}

	private List<String> getOps(String field) {
		String ops = entry.getString(field);
		// Null or blank text gives an empty list. Otherwise the text is split on commas without
		// trimming, so "audit, unaudit" yields " unaudit". The list from Arrays.asList is
		// fixed-size.
		return ops == null || ops.trim().isEmpty() ? Collections.emptyList() : Arrays.asList(ops.split(","));
	}

	public List<String> getUpdateOps() {
		return getOps("updateops");
	}

	public List<String> getReverseOps() {
		return getOps("reverseops");
	}

	public List<String> getCloseOps() {
		return getOps("closeops");
	}

	public List<String> getCheckOps() {
		return getOps("checkops");
	}

	public String getMode() {
		return entry.getString("mode");
	}

	public String getDirection() {
		return entry.getString("direction");
	}

	public String getEntryKey() {
		return entry.getString("entrykey");
	}

	public String getAmountField() {
		return entry.getString("amountfield");
	}

	public String getDimensionField() {
		return entry.getString("dimensionfield");
	}
}
