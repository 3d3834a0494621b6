/*
 * Wraps a ccm_archive row. getBalance reads the row each time, so it reflects balances that
 * updateArchives set on the row.
 */
package kd.scmc.ccm.business.service.archive;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class CreditArchive {
	private final DynamicObject mainArchive;

	public CreditArchive(DynamicObject mainArchive) {
		this.mainArchive = mainArchive;
	}

	public DynamicObject getMainArchive() {
		return mainArchive;
	}

	public BigDecimal getBalance() {
		return mainArchive.getBigDecimal("balance");
	}
}
