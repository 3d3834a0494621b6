/*
 * Snapshot line for one bill and dimension. balance stays null until
 * CreditArchiveServiceImpl.updateArchiveList copies in the archive's balance, which happens only
 * on a non-reverse run with a matching archive.
 */
package kd.scmc.ccm.business.pojo.snapshot;

import java.math.BigDecimal;

import kd.scmc.ccm.business.pojo.DimensionValue;

public class CreditSnapshotsGroupInfo {
	private final long billId;
	private final String billNo;
	private final DimensionValue dimensionValue;
	private BigDecimal balance;

	public CreditSnapshotsGroupInfo(long billId, String billNo, DimensionValue dimensionValue) {
		this.billId = billId;
		this.billNo = billNo;
		this.dimensionValue = dimensionValue;
	}

	public long getBillId() {
		return billId;
	}

	public String getBillNo() {
		return billNo;
	}

	public DimensionValue getDimensionValue() {
		return dimensionValue;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
}
