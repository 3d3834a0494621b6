/*
 * The archives of one scheme, keyed by dimension value.
 */
package kd.scmc.ccm.business.service.archive;

import java.util.HashMap;

import kd.scmc.ccm.business.pojo.DimensionValue;

public class ArchiveCollection extends HashMap<DimensionValue, CreditArchive> {
}
