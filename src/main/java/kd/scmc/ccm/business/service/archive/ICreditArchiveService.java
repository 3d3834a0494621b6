/*
 * Archive operations on one scheme's journals. The validate and update methods take an
 * ArchiveCollection like the one queryArchives returns, and isReverse makes updates undo earlier
 * postings.
 */
package kd.scmc.ccm.business.service.archive;

import java.util.List;

import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;
import kd.scmc.ccm.business.pojo.snapshot.CreditSnapshotsGroupInfo;

public interface ICreditArchiveService {
	ArchiveCollection queryArchives(CreditScheme scheme, List<JournalGroup> journalGroups);

	List<CheckResult> validateArchives(ArchiveCollection archives, List<JournalGroup> journalGroups, boolean warnMissing);

	List<CheckResult> updateArchives(List<JournalGroup> journalGroups, ArchiveCollection archives, boolean isReverse);

	void updateArchiveList(List<CreditSnapshotsGroupInfo> snapshotInfos, ArchiveCollection archives, boolean isReverse);
}
