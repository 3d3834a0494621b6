/*
 * Journals of one bill, labelled by its bill number. The list is returned live, so callers add to
 * it and clear it in place.
 */
package kd.scmc.ccm.business.pojo.journal;

import java.util.ArrayList;
import java.util.List;

public class JournalGroup {
	private final String billNo;
	private final List<JournalDetail> journals = new ArrayList<>();

	public JournalGroup(String billNo) {
		this.billNo = billNo;
	}

	public String getBillNo() {
		return billNo;
	}

	public List<JournalDetail> getJournals() {
		return journals;
	}
}
