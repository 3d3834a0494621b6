/*
 * Holds a scheme's quota type string as read from its row.
 */
package kd.scmc.ccm.business.pojo;

public class QuotaType {
	private final String quotaType;

	public QuotaType(String quotaType) {
		this.quotaType = quotaType;
	}

	public String getQuotaType() {
		return quotaType;
	}
}
