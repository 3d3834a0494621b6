/*
 * Declares two snapshot steps: build records from a list of bills, then save a list of such
 * records.
 */
package kd.scmc.ccm.business.service.snapshot;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.business.pojo.snapshot.CreditSnapshotsGroupInfo;

public interface ICreditSnapshotCreateService {
	List<CreditSnapshotsGroupInfo> createSnapshotGroupInfoList(List<DynamicObject> bills);

	void saveSnapshotInfoList(List<CreditSnapshotsGroupInfo> snapshotInfos);
}
