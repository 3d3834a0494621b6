/*
 * Per-thread collector for a simulated run: start installs a fresh monitor on the current thread,
 * and stop removes it. While a monitor is installed, the static collect methods record journal
 * groups, archives and check results per scheme id. Outside start and stop the collect calls do
 * nothing, and isSimulate reports whether a monitor is present.
 */
package kd.scmc.ccm.business.monitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;
import kd.scmc.ccm.business.service.archive.ArchiveCollection;

public class LineJournalMonitor {
	private static final ThreadLocal<LineJournalMonitor> CURRENT = new ThreadLocal<>();
	private final Map<Long, List<JournalGroup>> journalGroups = new HashMap<>();
	private final Map<Long, ArchiveCollection> archives = new HashMap<>();
	private final Map<Long, List<CheckResult>> checkResults = new HashMap<>();

	public static LineJournalMonitor start() {
		// Replaces any monitor already on this thread, discarding what it had collected.
		CURRENT.set(new LineJournalMonitor());
		return CURRENT.get();
	}

	public static void stop() {
		CURRENT.remove();
	}

	public static boolean isSimulate() {
		return CURRENT.get() != null;
	}

	/**
	 * A second call for the same scheme id replaces the earlier list.
	 */
	public static void collectJournalGroups(CreditScheme scheme, List<JournalGroup> groups) {
		if (isSimulate()) {
			CURRENT.get().journalGroups.put(scheme.getId(), groups);
		}
	}

	public static void collectArchives(CreditScheme scheme, ArchiveCollection archiveMap) {
		if (isSimulate()) {
			CURRENT.get().archives.put(scheme.getId(), archiveMap);
		}
	}

	public static void collectCheckResults(CreditScheme scheme, List<CheckResult> results) {
		if (isSimulate()) {
			CURRENT.get().checkResults.put(scheme.getId(), results);
		}
	}

	public Map<Long, List<JournalGroup>> getJournalGroups() {
		return journalGroups;
	}

	public Map<Long, ArchiveCollection> getArchives() {
		return archives;
	}

	public Map<Long, List<CheckResult>> getCheckResults() {
		return checkResults;
	}
}
