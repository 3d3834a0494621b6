/*
 * Mutable outcome of one credit step for one bill, turned into a map by
 * AbstractCreditService.convertResult. Results built in the services here set messageType to
 * "error" or "warning" and never set success to true.
 */
package kd.scmc.ccm.business.pojo;

import java.math.BigDecimal;

public class CheckResult {
	private boolean success;
	private String messageType;
	private String message;
	private String billno;
	private long schemeId;
	private BigDecimal balance;
	private BigDecimal amount;
	/**
	 * unit and schemeId stay 0, and the object fields stay null, unless a caller sets them.
	 */
	private long unit;
	private String direction;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public long getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(long schemeId) {
		this.schemeId = schemeId;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public long getUnit() {
		return unit;
	}

	public void setUnit(long unit) {
		this.unit = unit;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
