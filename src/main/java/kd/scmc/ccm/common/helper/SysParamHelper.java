/*
 * Looks up a ccm_sysparam value by key: null when no row matches, else the first matching row's
 * value.
 */
package kd.scmc.ccm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SysParamHelper {
	public static Object getCCMSysParam(String key) {
		DynamicObject[] rows = BusinessDataServiceHelper.load("ccm_sysparam", "key,value",
				new QFilter[] { new QFilter("key", "=", key) });
		return rows.length == 0 ? null : rows[0].get("value");
	}
}
