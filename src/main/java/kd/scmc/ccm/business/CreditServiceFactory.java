/*
 * Static factory for the credit services: each method returns a new implementation typed as its
 * interface, so callers depend only on the interfaces and never share an instance. Nothing is
 * cached here; any state the implementations keep, such as the static lock table in
 * CreditSyncApplyServiceImpl, lives in those classes.
 */
package kd.scmc.ccm.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.service.applylock.CreditSyncApplyServiceImpl;
import kd.scmc.ccm.business.service.applylock.ICreditSyncApplyService;
import kd.scmc.ccm.business.service.archive.CreditArchiveServiceImpl;
import kd.scmc.ccm.business.service.archive.ICreditArchiveService;
import kd.scmc.ccm.business.service.scheme.CreditSchemeServiceImpl;
import kd.scmc.ccm.business.service.scheme.ICreditSchemeService;
import kd.scmc.ccm.business.service.snapshot.CreditSnapshotCreateServiceImpl;
import kd.scmc.ccm.business.service.snapshot.ICreditSnapshotCreateService;

public class CreditServiceFactory {
	public static ICreditSchemeService doCreateEffectiveCreditScheme(DynamicObject[] bills) {
		return new CreditSchemeServiceImpl(bills);
	}

	public static ICreditSyncApplyService doCreateCreditSyncApplyService() {
		return new CreditSyncApplyServiceImpl();
	}

	/**
	 * scheme and isReverse are passed unchanged to the snapshot service's constructor.
	 */
	public static ICreditSnapshotCreateService doCreateCreditSnapshotCreateService(CreditScheme scheme, boolean isReverse) {
		return new CreditSnapshotCreateServiceImpl(scheme, isReverse);
	}

	public static ICreditArchiveService doCreateCreditArchiveService() {
		return new CreditArchiveServiceImpl();
	}
}
