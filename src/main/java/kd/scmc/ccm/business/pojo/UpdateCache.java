/*
 * Cache payload for one update: the op journal text, the saved journal ids, the archive figures
 * and the lock keys taken. journalIdList and successfulLockKeys start empty, while archiveInfos is
 * null until set.
 */
package kd.scmc.ccm.business.pojo;

import java.util.ArrayList;
import java.util.List;

public class UpdateCache {
	private String opJournal;
	private List<String> journalIdList = new ArrayList<>();
	private List<SimpleArchiveInfo> archiveInfos;
	private List<String> successfulLockKeys = new ArrayList<>();

	public String getOpJournal() {
		return opJournal;
	}

	public void setOpJournal(String opJournal) {
		this.opJournal = opJournal;
	}

	public List<String> getJournalIdList() {
		return journalIdList;
	}

	public void addJournalIdList(List<String> journalIds) {
		journalIdList.addAll(journalIds);
	}

	public List<SimpleArchiveInfo> getArchiveInfos() {
		return archiveInfos;
	}

	public void setArchiveInfos(List<SimpleArchiveInfo> archiveInfos) {
		this.archiveInfos = archiveInfos;
	}

	public List<String> getSuccessfulLockKeys() {
		return successfulLockKeys;
	}

	public void setSuccessfulLockKeys(List<String> lockKeys) {
		// Copies the list, so later changes to the caller's list do not reach the cache. The add
		// methods append and keep duplicates.
		successfulLockKeys = new ArrayList<>(lockKeys);
	}

	public void addSuccessfulLockKeys(List<String> lockKeys) {
		successfulLockKeys.addAll(lockKeys);
	}
}
