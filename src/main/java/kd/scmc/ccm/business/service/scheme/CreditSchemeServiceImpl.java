/*
 * Picks the enabled credit schemes that act on the current operation for the given bills.
 */
package kd.scmc.ccm.business.service.scheme;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.ccm.business.pojo.BillStrategy;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.common.util.CreditContext;

public class CreditSchemeServiceImpl implements ICreditSchemeService {
	private final DynamicObject[] bills;

	public CreditSchemeServiceImpl(DynamicObject[] bills) {
		this.bills = bills;
	}

	@Override
	public List<CreditScheme> getEffectiveCreditSchemeList() {
		String opKey = CreditContext.get().getOpKey();
		List<CreditScheme> schemes = new ArrayList<>();
		for (DynamicObject row : BusinessDataServiceHelper.load("ccm_creditscheme", "*",
				new QFilter[] { new QFilter("enable", "=", true) })) {
			CreditScheme scheme = new CreditScheme(row);
			// The strategy is looked up by the first bill's entity name, so the bills must be
			// non-empty and of one entity type. The op key comes from CreditContext.
			BillStrategy strategy = scheme.getBillStrategy(bills[0].getDataEntityType().getName());
			// Update, reverse and close ops select a scheme, but check ops do not. For example,
			// audit matches updateops audit, and unaudit matches reverseops unaudit.
			if (strategy != null && (strategy.getUpdateOps().contains(opKey)
					|| strategy.getReverseOps().contains(opKey) || strategy.getCloseOps().contains(opKey))) {
				schemes.add(scheme);
			}
		}
		return schemes;
	}
}
