/*
 * Declares one lookup for the credit schemes now in effect.
 */
package kd.scmc.ccm.business.service.scheme;

import java.util.List;

import kd.scmc.ccm.business.pojo.CreditScheme;

public interface ICreditSchemeService {
	List<CreditScheme> getEffectiveCreditSchemeList();
}
