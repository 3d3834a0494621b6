/*
 * Archive figures kept as strings for the update cache. The example prints getBalance of the first
 * entry read back from the app cache.
 */
package kd.scmc.ccm.business.pojo;

public class SimpleArchiveInfo {
	private String id;
	private String balance;
	private String increaseSum;
	private String reduceSum;

	public void setId(String id) {
		this.id = id;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setIncreaseSum(String increaseSum) {
		this.increaseSum = increaseSum;
	}

	public void setReduceSum(String reduceSum) {
		this.reduceSum = reduceSum;
	}
}
