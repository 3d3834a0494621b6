/*
 * One credit movement for one bill entry under one scheme: an amount, a direction and a dimension,
 * plus the source bill and entry ids. Every field is fixed at construction except journalId.
 * journalId stays 0 until CreditUpdateHelper.exeCreditUpdate saves the row, or until the journal
 * is loaded from a saved row.
 */
package kd.scmc.ccm.business.pojo.journal;

import java.math.BigDecimal;

import kd.scmc.ccm.business.pojo.DimensionValue;

public class JournalDetail {
	private long journalId;
	private final long schemeId;
	private final String billNO;
	/**
	 * These ids are boxed. loadJournalsAndBuildJournals groups on createEntryId, and
	 * Collectors.groupingBy throws on a null key.
	 */
	private final Long createBillId;
	private final Long createEntryId;
	private final DimensionValue dimensionValue;
	private final BigDecimal amount;
	private final String direction;

	public JournalDetail(long schemeId, String billNO, Long createBillId, Long createEntryId,
			DimensionValue dimensionValue, BigDecimal amount, String direction) {
		this.schemeId = schemeId;
		this.billNO = billNO;
		this.createBillId = createBillId;
		this.createEntryId = createEntryId;
		this.dimensionValue = dimensionValue;
		this.amount = amount;
		this.direction = direction;
	}

	public long getJournalId() {
		return journalId;
	}

	public void setJournalId(long journalId) {
		this.journalId = journalId;
	}

	public long getSchemeId() {
		return schemeId;
	}

	public String getBillNO() {
		return billNO;
	}

	public Long getCreateBillId() {
		return createBillId;
	}

	public Long getCreateEntryId() {
		return createEntryId;
	}

	public DimensionValue getDimensionValue() {
		return dimensionValue;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getDirection() {
		return direction;
	}
}
