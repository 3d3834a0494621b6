/*
 * Turns bills into snapshot records for one credit scheme and writes them to, or removes them
 * from, the ccm_creditsnapshot table. createSnapshotGroupInfoList takes the dimension field from
 * the strategy held in the thread's CreditContext, so that context and its strategy must be set
 * first. saveSnapshotInfoList does nothing during a LineJournalMonitor simulation. When isReverse
 * is set it deletes this scheme's snapshots of the listed bills; otherwise it saves one new row
 * per record.
 */
package kd.scmc.ccm.business.service.snapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.ccm.business.monitor.LineJournalMonitor;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.DimensionValue;
import kd.scmc.ccm.business.pojo.snapshot.CreditSnapshotsGroupInfo;
import kd.scmc.ccm.common.util.CreditContext;

public class CreditSnapshotCreateServiceImpl implements ICreditSnapshotCreateService {
	private final CreditScheme scheme;
	private final boolean isReverse;

	public CreditSnapshotCreateServiceImpl(CreditScheme scheme, boolean isReverse) {
		this.scheme = scheme;
		this.isReverse = isReverse;
	}

	@Override
	public List<CreditSnapshotsGroupInfo> createSnapshotGroupInfoList(List<DynamicObject> bills) {
		String dimensionField = CreditContext.get().getCurrentStrategy().getDimensionField();
		List<CreditSnapshotsGroupInfo> infos = new ArrayList<>();
		for (DynamicObject bill : bills) {
			// One record per bill, in input order, with no balance set here.
			infos.add(new CreditSnapshotsGroupInfo(bill.getLong("id"), bill.getString("billno"),
					new DimensionValue(bill.getString(dimensionField))));
		}
		return infos;
	}

	@Override
	public void saveSnapshotInfoList(List<CreditSnapshotsGroupInfo> snapshotInfos) {
		if (LineJournalMonitor.isSimulate()) {
			return;
		}
		if (isReverse) {
			List<Long> billIds = snapshotInfos.stream().map(CreditSnapshotsGroupInfo::getBillId).collect(Collectors.toList());
			// Only the bill ids and this scheme's id pick the rows to delete; the records' other
			// values are not used.
			DeleteServiceHelper.delete("ccm_creditsnapshot",
					new QFilter[] { new QFilter("scheme", "=", scheme.getId()).and("billid", "in", billIds) });
			return;
		}
		for (CreditSnapshotsGroupInfo info : snapshotInfos) {
			DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ccm_creditsnapshot");
			row.set("scheme", scheme.getId());
			row.set("billid", info.getBillId());
			row.set("billno", info.getBillNo());
			row.set("dimensionvalue", info.getDimensionValue().getValue());
			row.set("balance", info.getBalance());
			SaveServiceHelper.save(new DynamicObject[] { row });
		}
	}
}
