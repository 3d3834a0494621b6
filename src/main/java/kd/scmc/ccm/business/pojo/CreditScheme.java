/*
 * Read-only view over a ccm_creditscheme row; each getter reads the row on every call.
 */
package kd.scmc.ccm.business.pojo;

import kd.bos.dataentity.entity.DynamicObject;

public class CreditScheme {
	private final DynamicObject row;

	public CreditScheme(DynamicObject row) {
		this.row = row;
	}

	public long getId() {
		return row.getLong("id");
	}

	public String getName() {
		return row.getString("name");
	}

	public long getCurrency() {
		return row.getLong("currency");
	}

	public int getCurrencyPrecision() {
		return row.getInt("currencyprecision");
	}

	public QuotaType getQuotaType() {
		return new QuotaType(row.getString("quotatype"));
	}

	/**
	 * An org of 0 makes CreditUpdateHelper.getBillsGrpBySchemeMap apply the scheme to bills of any
	 * org.
	 */
	public long getOrg() {
		return row.getLong("org");
	}

	/**
	 * Returns the first strategy entry whose entitykey equals entityKey, or null if none does.
	 * entityKey must not be null.
	 */
	public BillStrategy getBillStrategy(String entityKey) {
		for (DynamicObject entry : row.getDynamicObjectCollection("strategyentry")) {
			if (entityKey.equals(entry.getString("entitykey"))) {
				return new BillStrategy(entry);
			}
		}
		return null;
	}
}
