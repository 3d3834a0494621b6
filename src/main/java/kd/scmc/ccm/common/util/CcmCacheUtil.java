/*
 * Builds a cache key from the current request's trace id.
 */
package kd.scmc.ccm.common.util;

import kd.bos.context.RequestContext;

public class CcmCacheUtil {
	public static String getCacheKey() {
		return "ccm_update_" + RequestContext.get().getTraceId();
	}
}
