/*
 * Applies credit-control updates for a batch of bills inside one transaction. For each effective
 * credit scheme it builds or loads journal groups, builds snapshots, queries and validates
 * archives, takes sync locks and optionally prechecks for overdrawn balances. It then updates
 * archive balances and saves that scheme's snapshots. Journal groups and archives are collected
 * across all schemes and handled once after the loop: either passed to
 * CreditUpdateHelper.exeCreditUpdate (save path) or summarised into an UpdateCache kept in the app
 * cache (delete path). Any exception releases the locks, records an error result and marks the
 * transaction for rollback.
 */
package kd.scmc.ccm.business.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.ccm.business.CreditServiceFactory;
import kd.scmc.ccm.business.helper.CreditUpdateHelper;
import kd.scmc.ccm.business.monitor.LineJournalMonitor;
import kd.scmc.ccm.business.pojo.BillStrategy;
import kd.scmc.ccm.business.pojo.CheckResult;
import kd.scmc.ccm.business.pojo.CreditScheme;
import kd.scmc.ccm.business.pojo.SimpleArchiveInfo;
import kd.scmc.ccm.business.pojo.UpdateCache;
import kd.scmc.ccm.business.pojo.journal.JournalDetail;
import kd.scmc.ccm.business.pojo.journal.JournalGroup;
import kd.scmc.ccm.business.pojo.log.CreditLogCollectInfo;
import kd.scmc.ccm.business.pojo.snapshot.CreditSnapshotsGroupInfo;
import kd.scmc.ccm.business.service.applylock.ICreditSyncApplyService;
import kd.scmc.ccm.business.service.archive.ArchiveCollection;
import kd.scmc.ccm.business.service.archive.CreditArchive;
import kd.scmc.ccm.business.service.archive.ICreditArchiveService;
import kd.scmc.ccm.business.service.journal.CreditJournalCreateServiceImpl;
import kd.scmc.ccm.business.service.scheme.ICreditSchemeService;
import kd.scmc.ccm.business.service.snapshot.ICreditSnapshotCreateService;
import kd.scmc.ccm.common.helper.SysParamHelper;
import kd.scmc.ccm.common.util.CcmCacheUtil;
import kd.scmc.ccm.common.util.CreditContext;

public class CreditUpdateServiceImpl extends AbstractCreditService {
	private static final Log logger = LogFactory.getLog(CreditUpdateServiceImpl.class);
	private static final String PRECHECK_DISABLE_KEY = "credit_precheck_disable";

	/**
	 * Field initializers run after the super constructor call, so this reads bills as the
	 * superclass constructor left it.
	 */
	private ICreditSchemeService schemeService = CreditServiceFactory.doCreateEffectiveCreditScheme(this.bills);
	private ICreditSyncApplyService creditSyncLockService = CreditServiceFactory.doCreateCreditSyncApplyService();

	/**
	 * Returns an empty list when no scheme is effective. Otherwise it returns convertResult over
	 * every validation, lock, precheck and update result gathered across schemes, including a
	 * failure result if an exception was caught.
	 */
	public List<Map<String, Object>> invokeMicroService() {
		logger.info("CreditUpdateServiceImpl start:{}",LocalDateTime.now());
		// Reads bills[0], so an empty bills array throws here, before the transaction and the
		// exception handling below.
		CreditContext ctx = CreditContext.create(bills[0].getDataEntityType().getName(), opKey, "UPDATE", otherParams);
		List<CheckResult> resultList = new LinkedList<>();

		// These three lists collect results across all schemes and are only handled after the
		// scheme loop ends.
		List<JournalGroup> saveableJournalGroups = new LinkedList<>();// 保存类分录信息
		List<JournalGroup> deleteableJournalGroups = new LinkedList<>();// 恢复类分录信息
		List<CreditArchive> updateableArchives = new LinkedList<>();// 所有启用的方案归档信息。

		// The inner catch swallows exceptions and calls markRollback, so the caller receives a
		// failure result instead of an exception while the transaction is still rolled back.
		try (TXHandle tx = TX.required()) {
			try {
				// Must run before writeCreditLog, because it attaches the log info that
				// writeCreditLog later flushes.
				startCreditLog();
				List<CreditScheme> effectiveCreditSchemeList = schemeService.getEffectiveCreditSchemeList();
				if (effectiveCreditSchemeList.size() > 0) {
					// These whole-batch values are used for every scheme when the grouping map is
					// null or empty. Otherwise they are replaced per scheme.
					Set<Long> billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toSet());
					List<DynamicObject> billList = Arrays.asList(bills);
					StringBuilder logStrBuilder = new StringBuilder("newCreditUpdate loop scheme begin:");
					UpdateCache updateCache = new UpdateCache();
					//通过方案对单据进行分组
					Map<Long, List<DynamicObject>> billsGrpBySchemeMap = CreditUpdateHelper.getBillsGrpBySchemeMap(effectiveCreditSchemeList, billList);
					for (CreditScheme scheme : effectiveCreditSchemeList) {
						try {
							if (billsGrpBySchemeMap != null && !billsGrpBySchemeMap.isEmpty()) {
								// 取得当前方案的单据，如果未分组则使用全部单据
								billList = billsGrpBySchemeMap.get(scheme.getId());
								// 从当前方案单据中取key
								billIds = billList.stream().map(bill -> bill.getLong("id")).collect(Collectors.toSet());
							}
							
							// 该方案没有需要处理的单据
							if (billList.isEmpty()) {
								continue;
							}
							
							// Each scheme's bill strategy is installed on the context for this
							// iteration only; the finally block clears it so the next scheme never
							// sees it.
							ctx.initCurrentStrategy(scheme.getBillStrategy(ctx.getEntityKey()));
							
							// 是否为反操作
							boolean opIsReverse = ctx.isReverse();
							
							logStrBuilder.append("{schemeid:").append(scheme.getId()).append(",isreverse:").append(opIsReverse).append("}");
							
							// ==========生成流水分录信息======================begin=============================================
							
							CreditJournalCreateServiceImpl cjService = CreditJournalCreateServiceImpl.doCreate(scheme, ctx);
							List<JournalGroup> journalGroups = null;
							// 反操作，需要加载所有已存在的流水分录信息
							if (ctx.isReverse()) {
								journalGroups = cjService.loadJournals(billList, billIds, new HashSet<Long>(this.operateEntryIds));
								// 关闭类操作，需要加载所有已存在的流水分录信息，并按传入编号生成新的流水分录信息
							} else if (ctx.isCloseOp()) {
								journalGroups = cjService.loadJournalsAndBuildJournals(billList, billIds, new HashSet<Long>(this.operateEntryIds));
								// 其他类操作，生成新分录
							} else {
								journalGroups = cjService.buildJournals(billList);
							}
							
							// 分录流水信息为空不需要处理
							if (journalGroups == null || journalGroups.size() <= 0) {
								continue;
							}
							
							// 模拟执行时,装入并存储生成的单据流水
							LineJournalMonitor.collectJournalGroups(scheme, journalGroups);

							// ==========生成流水分录信息==========================end=========================================
							
							
							
							// ==========生成快照信息===========================begin=========================================
							ICreditSnapshotCreateService snapshotCreateService = CreditServiceFactory
									.doCreateCreditSnapshotCreateService(scheme, opIsReverse);
							List<CreditSnapshotsGroupInfo> snapshotGroupInfoList = snapshotCreateService.createSnapshotGroupInfoList(billList);
							// ==========生成快照信息===========================end===========================================
							
							
							
							// ==========查询并校验归档信息====================begin==========================================
							ICreditArchiveService creditArchiveService = CreditServiceFactory.doCreateCreditArchiveService();
							ArchiveCollection archiveMap = creditArchiveService.queryArchives(scheme, journalGroups);
							
							// Validation results are kept even when the scheme is skipped just
							// below for having no archives.
							List<CheckResult> validateResult = creditArchiveService.validateArchives(archiveMap, journalGroups, true);
							resultList.addAll(validateResult);
							
							if (archiveMap == null || archiveMap.isEmpty()) {
								continue;
							}
							// ==========校验归档信息==========================end===========================================
							
							
							
							// ==========信控同步锁===========================begin===========================================
							List<CheckResult> checkResultList = creditSyncLockService.tryApplyUpdate(journalGroups);
							resultList.addAll(checkResultList);
							
							// 校验时部分单据加锁失败，总journalGroup会根据加锁情况来。
							if (journalGroups.isEmpty()) {
								continue;
							}
							// ==========信控同步锁===========================end=============================================
							
							
							archiveMap = creditArchiveService.queryArchives(scheme, journalGroups);
							if (archiveMap == null || archiveMap.isEmpty()) {
								continue;
							}
 
							// ==========更新信控前超额预校验==================begin===========================================
							// 更新归档前先做超额预校验。

							List<CheckResult> precheckResults = isPrecheckEnabled()
									? precheckBeforeUpdate(scheme, journalGroups, archiveMap, opIsReverse)
									: Collections.emptyList();
							
							if (precheckResults != null && !precheckResults.isEmpty()) {
								resultList.addAll(precheckResults);
								// 移除预校验未通过的单据，避免写流水、写归档、写快照。
								removeFailedBills(precheckResults, journalGroups, snapshotGroupInfoList);
							}

							if (journalGroups.isEmpty()) {
								continue;
							}
							
							// ==========更新信控前超额预校验==================end============================================
							
							
							// ==========保存流水分录===========================begin===========================================
							
							if (ctx.isReverse()) {
								for (JournalGroup journalGroup : journalGroups) {
									List<String> journalDetailIdList = new ArrayList<>();
									journalGroup.getJournals().forEach(journalDetail -> {
										journalDetailIdList.add(String.valueOf(journalDetail.getJournalId()));
									});
									updateCache.addJournalIdList(journalDetailIdList);
								}
								deleteableJournalGroups.addAll(journalGroups);
							} else {
								saveableJournalGroups.addAll(journalGroups);
							}
							// ==========保存流水分录===========================end=============================================
							
							
							
							// ==========归档,快照登记==========================begin===========================================
							// 结果信息
							List<CheckResult> updateResults = creditArchiveService.updateArchives(journalGroups, archiveMap, opIsReverse);
							
							creditArchiveService.updateArchiveList(snapshotGroupInfoList, archiveMap, opIsReverse);
							
							resultList.addAll(updateResults);
							
							// 模拟执行时，归档信息及更新结果.
							LineJournalMonitor.collectArchives(scheme, archiveMap);

							// The monitor receives lock and update results for this scheme, but
							// not validation or precheck results.
							List<CheckResult> eachResult = Stream
									.of(checkResultList, updateResults)
									.flatMap(Collection::stream)
									.collect(Collectors.toList());

							LineJournalMonitor.collectCheckResults(scheme, eachResult);
							
							// 收集所有归档信息，最后统一更新
							updateableArchives.addAll(archiveMap.values());
							
							//保存快照归档信息
							snapshotCreateService.saveSnapshotInfoList(snapshotGroupInfoList);
						}finally {
							ctx.clearCurrentStrategy();
						}
					}
					logger.info(logStrBuilder.toString());
					
					Boolean isCheckDupJournal = (Boolean) SysParamHelper.getCCMSysParam("ischeckdupjournal");
					// A null parameter counts as enabled; only an explicit false skips the
					// duplicate check.
					if(!Boolean.FALSE.equals(isCheckDupJournal)) {
						//Update目前只处理创建和关闭，所以只需要从保存分录中检查是否已存在
						checkDuplicateJournal(saveableJournalGroups);
					}
					
					if (saveableJournalGroups.size() > 0 || deleteableJournalGroups.size() > 0) {
						int totalJournalCount = saveableJournalGroups.stream()
								.mapToInt(g -> g.getJournals() != null ? g.getJournals().size() : 0).sum();
						logger.info("CreditUpdateServiceImpl journal count: {}", totalJournalCount);

						// 流水更新类型，有保存分录时用保存，否则用删除
						String opJournal = saveableJournalGroups.size() > 0 ? "save" : "delete";

						List<JournalGroup> journalList = saveableJournalGroups.size() > 0 ? saveableJournalGroups
								: deleteableJournalGroups;

						updateCache.setOpJournal(opJournal);

						// 删除流水时，归档信息组装后放入缓存中
						if ("delete".equals(opJournal)) {
							List<SimpleArchiveInfo> infos = new ArrayList<>();
							updateableArchives.stream().forEach(row -> {
								SimpleArchiveInfo simpleArchiveInfo = new SimpleArchiveInfo();
								DynamicObject mainArchive = row.getMainArchive();
								simpleArchiveInfo.setId(mainArchive.getString("id"));
								simpleArchiveInfo.setBalance(mainArchive.getBigDecimal("balance").toPlainString());
								simpleArchiveInfo.setIncreaseSum(mainArchive.getBigDecimal("increasesum").toPlainString());
								simpleArchiveInfo.setReduceSum(mainArchive.getBigDecimal("reducesum").toPlainString());
								infos.add(simpleArchiveInfo);
							});
							updateCache.setArchiveInfos(infos);
						} else {
							if (!LineJournalMonitor.isSimulate()) {
								//记录流水，保存归档，保存快照等
								CreditUpdateHelper.exeCreditUpdate(journalList, updateableArchives, opJournal);
							}
						}
					}
					
					// In simulation the locks are released at once. Otherwise the lock keys are
					// kept in the "ccm" app cache under CcmCacheUtil.getCacheKey().
					if (LineJournalMonitor.isSimulate()) {
						creditSyncLockService.releaseApplyUpdate();
					} else {
						// 加锁成功的key需要放入缓存中
						IAppCache appCache = AppCache.get("ccm");
						UpdateCache oldCache = appCache.get(CcmCacheUtil.getCacheKey(), UpdateCache.class);
						if (oldCache == null) {
							updateCache.setSuccessfulLockKeys(creditSyncLockService.getSuccessfulLockKeys());
							appCache.put(CcmCacheUtil.getCacheKey(), updateCache);
						} else {
							// When a cache entry already exists, only the new lock keys are merged
							// into it; this call's updateCache is not stored.
							oldCache.addSuccessfulLockKeys(creditSyncLockService.getSuccessfulLockKeys());
						}
					}
					writeCreditLog(resultList);
				} else {
				    // With no effective scheme, the log is flushed and an empty list is returned
				    // directly, bypassing convertResult.
				    CreditLogCollectInfo.writeCreditLog(); 
				    return Collections.emptyList();
				}
			} catch (Exception exp) {
				// 释放锁
				creditSyncLockService.releaseApplyUpdate();
				logger.error("信控操作：{} 于update服务中存在异常：{}", opKey, exp);
				collectExpLog(exp);
				collectUpdateExpResult(resultList, exp.getMessage());
				tx.markRollback();
			}
		}
		
		//结束
		logger.info("CreditUpdateServiceImpl end:{}",LocalDateTime.now());
		return convertResult(resultList);
	}

	/**
	 * 判断是否开启了更新前占用预校验。
	 * 通过开发参数开关控制。
	 *
	 * @return true-开启
	 */
	private boolean isPrecheckEnabled() {
		// The precheck is on unless a ccm_devparam row has key credit_precheck_disable. A failing
		// query logs the error and leaves the precheck on.
		try {
			return !QueryServiceHelper.exists("ccm_devparam",
					new QFilter[] { new QFilter("key", "=", PRECHECK_DISABLE_KEY) });
		} catch (Exception e) {
			// 查询异常时不影响主流程，默认开启。
			logger.info("查询更新前超额预校验开关参数异常，默认开启：{}", e.getMessage());
			return true;
		}
	}

	/**
	 * 更新前做占用方预校验。
	 *
	 * @param scheme          信控方案
	 * @param journalGroups   分录分组
	 * @param archives        归档缓存
	 * @param isReverse       是否反操作
	 */
	private List<CheckResult> precheckBeforeUpdate(CreditScheme scheme, List<JournalGroup> journalGroups,
			ArchiveCollection archives, boolean isReverse) {
		// Returns no results unless all of these hold: groups and archives are non-empty, a bill
		// strategy exists with non-empty check ops, the mode is "cancel", and the quota type is
		// "amount".
		if (journalGroups == null || journalGroups.isEmpty()) {
			return Collections.emptyList();
		}
		if (archives == null || archives.isEmpty()) {
			return Collections.emptyList();
		}
		BillStrategy billStrategy = scheme.getBillStrategy(CreditContext.get().getEntityKey());
		if (billStrategy == null) {
			return Collections.emptyList();
		}
		// 只有带占用预校验操作时才需要预校验
		List<String> checkOps = billStrategy.getCheckOps();
		if (checkOps == null || checkOps.isEmpty()) {
			return Collections.emptyList();
		}
		// 仅取消模式下预校验
		if (!"cancel".equals(billStrategy.getMode())) {
			return Collections.emptyList();
		}
		String quotaType = scheme.getQuotaType().getQuotaType();
		// 仅校验金额型额度
		if (!"amount".equals(quotaType)) {
			return Collections.emptyList();
		}

		Set<String> ignoreCheckBillNos = CreditContext.get().getIgnoreCheckBillNos();
		String schemeName = scheme.getName();
		int precision = scheme.getCurrencyPrecision();
		// 用于界面提示
		long currencyId = scheme.getCurrency();
		DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency",
				"id,amtprecision,sign");
		// Display precision falls back to 10 and the currency sign to an empty string when the
		// currency cannot be loaded.
		int amtPrecision = currency != null ? currency.getInt("amtprecision") : 10;
		// 根据币别使用货币符号
		String sign = currency != null ? currency.getString("sign") : "";

		// 按归档缓存逐分录模拟流水，统一维护余额缓存
		Map<String, BigDecimal> balanceCache = new HashMap<>(archives.size());
		List<CheckResult> failedResults = new LinkedList<>();
		for (JournalGroup journalGroup : journalGroups) {
			boolean billFailed = false;
			// 增加余额的分录排在前，减少余额的分录排在后
			List<JournalDetail> sortedJournals = journalGroup.getJournals().stream()
					.filter(Objects::nonNull)
					.sorted(Comparator.comparingInt(j -> isReduceBalance(j, isReverse) ? 1 : 0))
					.collect(Collectors.toList());
			for (JournalDetail journal : sortedJournals) {
				// Journals whose dimension has no archive are skipped and never affect the cache.
				CreditArchive archive = archives.get(journal.getDimensionValue());
				if (archive == null) {
					continue;
				}
				String dimKey = journal.getDimensionValue().getValue();
				BigDecimal balance = balanceCache.containsKey(dimKey) ? balanceCache.get(dimKey)
						: archive.getBalance();
				BigDecimal journalAmount = journal.getAmount();
				String direction = journal.getDirection();
				// Unlike the sort, this flag looks only at the direction and ignores the amount's
				// sign. A REDUCE of -20 therefore adds 20 to the balance but is still checked
				// against zero.
				boolean isReduce = (!isReverse && "REDUCE".equals(direction))
						|| (isReverse && "INCREASE".equals(direction));
				//占用减余额，释放加余额
				BigDecimal newBalance = isReduce
						? balance.subtract(journalAmount).setScale(precision, RoundingMode.HALF_UP)
						: balance.add(journalAmount).setScale(precision, RoundingMode.HALF_UP);
				// 更新余额缓存，保证同单同维度的多笔占用能正确校验
				balanceCache.put(dimKey, newBalance);

				// Bills in the ignore set still move the cached balance, so they affect later
				// bills, but they never fail themselves.
				boolean ignoreCheckBill = ignoreCheckBillNos != null && ignoreCheckBillNos.contains(journal.getBillNO());
				// 单据一旦失败，其余分录仅用于模拟流水，不再记录校验结果
				if (!billFailed && !ignoreCheckBill && isReduce && newBalance.compareTo(BigDecimal.ZERO) < 0) {
					CheckResult result = new CheckResult();
					result.setSuccess(false);
					result.setMessageType("error");
					result.setBillno(journalGroup.getBillNo());
					result.setSchemeId(scheme.getId());
					result.setBalance(balance);
					result.setAmount(journalAmount);
					result.setUnit(currencyId);
					result.setDirection("REDUCE");
					// 提示方向固定为占用
					BigDecimal displayQuota = balance.setScale(amtPrecision, RoundingMode.HALF_UP);
					BigDecimal displayAmount = journalAmount.setScale(amtPrecision, RoundingMode.HALF_UP);
					//需回款额度取绝对值
					BigDecimal receivableAmt = newBalance.abs().setScale(amtPrecision, RoundingMode.HALF_UP);
					String directionMessage = ResManager.loadKDString("占用", "QuotaCreditChecker_2", "scmc-ccm-business");
					// Arguments follow the numbered placeholders: scheme name, then sign and
					// available quota, the direction word, sign and amount, and sign and amount to
					// be repaid.
					String message = String.format(
							ResManager.loadKDString(
									"单据在信控方案“%1$s”中对应的信用额度不足，可用额度为%2$s%3$s，本次%4$s额度为%5$s%6$s，需回款额度为%7$s%8$s。",
									"QuotaCreditChecker_0", "scmc-ccm-business"),
							schemeName,
							sign,
							displayQuota,
							directionMessage,
							sign,
							displayAmount,
							sign,
							receivableAmt);
					result.setMessage(message);
					failedResults.add(result);
					billFailed = true;
				}
			}
		}
		return failedResults;
	}

	/**
	 * 判断流水对余额的影响方向。
	 * 规则：
	 * 1. 占用减余额，释放加余额。
	 * 2. 若amount为负，则方向取反。
	 *
	 * @param journal         流水分录
	 * @param isReverse       是否反操作
	 * @return true-减少余额, false-不减少余额
	 */
	private boolean isReduceBalance(JournalDetail journal, boolean isReverse) {
		// The sign of the balance change decides the result. Non-reverse REDUCE 50 gives -1, so
		// true. REDUCE -50 gives +1, so false. Reverse INCREASE 50 gives true. A null amount gives
		// 0, so false.
		String direction = journal.getDirection();
		//REDUCE占用，INCREASE释放
		boolean nominalReduce = (!isReverse && "REDUCE".equals(direction))
				|| (isReverse && "INCREASE".equals(direction));
		BigDecimal amount = journal.getAmount();
		int amountSign = amount == null ? 0 : amount.signum();
		//占用时金额符号取反
		int deltaSign = nominalReduce ? -amountSign : amountSign;
		return deltaSign < 0;
	}

	/**
	 * 移除预校验未通过的单据，避免后续落库。
	 *
	 * @param failedResults             预校验失败结果
	 * @param journalGroups             分录分组
	 * @param snapshotGroupInfoList     快照列表
	 */
	private void removeFailedBills(List<CheckResult> failedResults, List<JournalGroup> journalGroups,
			List<CreditSnapshotsGroupInfo> snapshotGroupInfoList) {
		// Only the current scheme's groups and snapshots are filtered. What earlier schemes queued
		// for the bill stays, since their archives already hold its effect.
		if (failedResults == null || failedResults.isEmpty()) {
			return;
		}
		Set<String> failedBillNos = new HashSet<>(16);
		for (CheckResult result : failedResults) {
			// Null, successful or bill-number-less results cannot identify a bill and are ignored.
			if (result == null || result.isSuccess() || result.getBillno() == null) {
				continue;
			}
			failedBillNos.add(result.getBillno());
		}
		if (failedBillNos.isEmpty()) {
			return;
		}
		journalGroups.removeIf(group -> failedBillNos.contains(group.getBillNo()));
		// 预校验失败的单据不应写入快照。
		if (snapshotGroupInfoList != null) {
			snapshotGroupInfoList.removeIf(info -> failedBillNos.contains(info.getBillNo()));
		}
	}

	/**
	 * Gathers the creating bill ids and entry ids of every journal queued for saving, then throws
	 * if stored journals already exist for the same operation under another trace. The throw is
	 * turned into a rolled-back failure result by the caller's catch block.
	 */
	private void checkDuplicateJournal(List<JournalGroup> saveAbleJournalGroups) {
		if(saveAbleJournalGroups == null || saveAbleJournalGroups.isEmpty()) {
			return;
		}
		Set<Long> createBillIds = new HashSet<>(16);
		Set<Long> createEntryIds = new HashSet<>(16);
		//只考虑保存分录，删除分录不作判断
		for(JournalGroup saveJouGrp : saveAbleJournalGroups) {
			List<JournalDetail> journals = saveJouGrp.getJournals();
			if(journals == null || journals.isEmpty()) {
				continue;
			}
			for(JournalDetail journal : journals) {
				createBillIds.add(journal.getCreateBillId());
				createEntryIds.add(journal.getCreateEntryId());
			}
		}
		
		// Journals written under the current request's trace are excluded, so only journals from
		// other requests count as duplicates.
		QFilter traceFilter = new QFilter("traceid", "!=",RequestContext.get().getTraceId());
		QFilter opFilter = new QFilter("billop", "=", opKey);
		// Bill ids and entry ids are matched as two separate IN sets, not as pairs.
		QFilter billIdFilter = new QFilter("createbillid", "in", createBillIds).and("createentryid", "in", createEntryIds);
		boolean exists = QueryServiceHelper.exists("ccm_journaldetail", new QFilter[] {traceFilter,opFilter,billIdFilter});
		if(exists) {
			throw new KDBizException(String.format(ResManager.loadKDString("该单据当前操作对应的信用流水已存在，请联系管理员处理信用流水。", "CreditService_4", "scmc-ccm-business")));
		}
	}

	/**
	 * 移除不需要更新快照的单据
	 * 
	 * @param snapshotGroupInfoList
	 * @param journalGroups
	 */
	@SuppressWarnings("unused")
	private void removeSnapshotGroupInfo(List<CreditSnapshotsGroupInfo> snapshotGroupInfoList,
			List<JournalGroup> journalGroups) {

		// Keeps only the snapshot infos whose bill number still appears among the given journal
		// groups, removing the rest in place through the iterator.
		Set<String> billNoSet = journalGroups.stream().map(row -> row.getBillNo()).collect(Collectors.toSet());

		Iterator<CreditSnapshotsGroupInfo> sp = snapshotGroupInfoList.iterator();
		while (sp.hasNext()) {
			CreditSnapshotsGroupInfo info = sp.next();
			String billNo = info.getBillNo();
			if (!billNoSet.contains(billNo)) {
				sp.remove();
			}
		}

	}

	/**
	 * Joins only the failed results, separated by "$$". For example, three results with two
	 * failures give "success:false,...$$success:false,...". The log is flushed even when nothing
	 * was added.
	 */
	private void writeCreditLog(List<CheckResult> resultList) {
		if (resultList.size() > 0) {
			StringBuilder resultStr = new StringBuilder();
			for (int i = 0; i < resultList.size(); i++) {
				CheckResult result = resultList.get(i);
				boolean success = result.isSuccess();
				// 不成功才记录
				if (!success) {
					String formatMsg = String.format("success:%1$s,messagetype:%2$s,message:%3$s", success,
							result.getMessageType(), result.getMessage());
					if (resultStr.length() == 0) {
						resultStr.append(formatMsg);
					} else {
						resultStr.append("$$").append(formatMsg);
					}
				}
			}
			if (resultStr.length() > 0) {
				CreditLogCollectInfo.collectCreditLogInfo(resultStr.toString());
			}
		}
		CreditLogCollectInfo.writeCreditLog();
	}

	private void startCreditLog() {
		String name = bills[0].getDataEntityType().getName();
		// Bill numbers are collected into a set, so duplicate numbers appear once in the log info
		// attached to the current CreditContext.
		Set<String> billNos = Arrays.stream(bills).map(bill -> bill.getString("billno")).collect(Collectors.toSet());
		CreditLogCollectInfo logInfo = CreditLogCollectInfo.doCreate(name, opKey, billNos);
		CreditContext.get().setLogInfo(logInfo);
	}

	/**
	 * Passes every argument to the superclass. The scheme and lock services are created by the
	 * field initializers after this call.
	 */
	public CreditUpdateServiceImpl(DynamicObject[] bills, List<Long> operateEntryIds, String operateEntryKey,
			String opKey, Map<String, Object> otherParams) {
		super(bills, operateEntryIds, operateEntryKey, opKey, otherParams);
	}


	/**
	 * Closes the lock service and clears both references, so a second call does nothing.
	 */
	@Override
	public void close() throws Exception {
		if (creditSyncLockService != null) {
			creditSyncLockService.close();
			creditSyncLockService = null;
		}
		if (schemeService != null) {
			schemeService = null;
		}
	}

}
