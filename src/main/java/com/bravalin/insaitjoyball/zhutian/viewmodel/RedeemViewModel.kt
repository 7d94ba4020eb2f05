/*
 * Redeems gift codes entirely on the device. A fixed in-memory table maps each normalized code to
 * a list of RedeemReward entries. redeem looks the code up, refuses it if a SharedPreferences flag
 * marks it as used, and then grants the rewards to the active cultivator inside viewModelScope.
 * Numeric rewards are summed and written into one copied cultivator record. Every other reward is
 * turned into an Item by a name-keyed factory and added to the inventory. The used flag and the
 * result LiveData are set only after every grant has run, and technique items get their effects by
 * parsing "+N%" bonuses out of their description text.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.launch

/**
 * The UI state fields are public MutableLiveData, so code outside this class can both observe and
 * set them. All writes in this class go through .value, which is only allowed on the main thread;
 * viewModelScope dispatches on the main dispatcher, so the writes inside the launched block meet
 * that rule.
 */
class RedeemViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * This private preferences file stores one boolean per redeemed code under the key "used_"
     * plus the normalized code. Nothing else in this class reads or writes it.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("offline_redeem", Context.MODE_PRIVATE)
    /**
     * The database comes from AppDatabase.getInstance with the Application. Both repositories
     * below are built over DAOs of this same instance, so the cultivator save and the item inserts
     * go to one database.
     */
    private val db = AppDatabase.getInstance(application)
    /**
     * Used in redeem to read the active cultivator and then to save its updated copy.
     */
    private val cultivatorRepository = CultivatorRepository(db.cultivatorDao())
    /**
     * Receives the inventory DAO, the cultivator DAO and the database itself. redeem only calls
     * addItem on it, once per item-type reward, with the cultivator id.
     */
    private val inventoryRepository = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)

    /**
     * Holds the text of the input field. redeem works on its own code argument, not on this field;
     * this field is only reset to an empty string after a successful redemption.
     */
    val redeemCode = MutableLiveData("")
    /**
     * Set to the matched reward list after success so the result view can list it. dismissResult
     * empties it again.
     */
    val rewards = MutableLiveData<List<RedeemReward>>(emptyList())
    /**
     * Becomes true only on the success path of redeem. It stays true until dismissResult sets it
     * back to false.
     */
    val showResult = MutableLiveData(false)
    /**
     * Feedback text for invalid, used, failed or successful codes. null means there is nothing to
     * show, and clearMessage restores that state.
     */
    val message = MutableLiveData<String?>(null)
    /**
     * Read by the guard in redeem. It is true from just before the launch until the end of the
     * launched block, or until the no-cultivator early return.
     */
    val isLoading = MutableLiveData(false)

    // 离线兑换码数据
    private val localCodes: Map<String, List<RedeemReward>> = mapOf(
        // ===== 聚气期 =====
        "LQ01A2B3" to listOf(RedeemReward("聚气丹", 5, "pill"), RedeemReward("灵石", 1000, "currency")),
        "LQ02C4D5" to listOf(RedeemReward("凝气丹", 3, "pill"), RedeemReward("灵石", 1500, "currency")),
        "LQ03E6F7" to listOf(RedeemReward("回血丹", 5, "pill")),
        "LQ04G8H9" to listOf(RedeemReward("续命丹", 3, "pill")),
        "LQ05I1J2" to listOf(RedeemReward("回灵丹", 5, "pill")),
        "LQ06K3L4" to listOf(RedeemReward("壮体丹", 3, "pill")),
        "LQ07M5N6" to listOf(RedeemReward("明心丹", 3, "pill")),
        "LQ08O7P8" to listOf(RedeemReward("铁骨丹", 3, "pill")),
        "LQ09Q9R1" to listOf(RedeemReward("增寿丹", 3, "pill")),
        "LQ10S2T3" to listOf(RedeemReward("辟谷丹", 2, "pill")),
        // ===== 筑基期 =====
        "ZJ01U4V5" to listOf(RedeemReward("筑基丹", 2, "pill")),
        "ZJ02W6X7" to listOf(RedeemReward("聚灵丹", 3, "pill")),
        "ZJ03Y8Z9" to listOf(RedeemReward("破基丹", 2, "pill")),
        "ZJ04A1B2" to listOf(RedeemReward("金创药", 5, "pill")),
        "ZJ05C3D4" to listOf(RedeemReward("白玉膏", 3, "pill")),
        "ZJ06E5F6" to listOf(RedeemReward("归元丹", 3, "pill")),
        "ZJ07G7H8" to listOf(RedeemReward("强筋丹", 3, "pill")),
        "ZJ08I9J1" to listOf(RedeemReward("灵慧丹", 3, "pill")),
        "ZJ09K2L3" to listOf(RedeemReward("狂暴丹", 2, "pill")),
        "ZJ10M4N5" to listOf(RedeemReward("延寿丹", 3, "pill")),
        // ===== 金丹期 =====
        "JD01O6P7" to listOf(RedeemReward("金丹引", 2, "pill")),
        "JD02Q8R9" to listOf(RedeemReward("凝丹丸", 3, "pill")),
        "JD03S1T2" to listOf(RedeemReward("结丹丹", 2, "pill")),
        "JD04U3V4" to listOf(RedeemReward("九转回生丹", 3, "pill")),
        "JD05W5X6" to listOf(RedeemReward("天心丹", 3, "pill")),
        "JD06Y7Z8" to listOf(RedeemReward("灵泉丹", 3, "pill")),
        "JD07A9B1" to listOf(RedeemReward("洗髓丹", 2, "pill")),
        "JD08C2D3" to listOf(RedeemReward("悟道丹", 2, "pill")),
        "JD09E4F5" to listOf(RedeemReward("金刚丹", 2, "pill")),
        "JD10G6H7" to listOf(RedeemReward("续命丹", 3, "pill")),
        // ===== 元婴期 =====
        "YY01I8J9" to listOf(RedeemReward("元婴露", 2, "pill")),
        "YY02K1L2" to listOf(RedeemReward("化婴丹", 2, "pill")),
        "YY03M3N4" to listOf(RedeemReward("化神引", 2, "pill")),
        "YY04O5P6" to listOf(RedeemReward("太乙神丹", 2, "pill")),
        "YY05Q7R8" to listOf(RedeemReward("天元丹", 2, "pill")),
        "YY06S9T1" to listOf(RedeemReward("脱胎丹", 2, "pill")),
        "YY07U2V3" to listOf(RedeemReward("天罡丹", 2, "pill")),
        "YY08W4X5" to listOf(RedeemReward("长生丹", 2, "pill")),
        "YY09Y6Z7" to listOf(RedeemReward("护魂丹", 2, "pill")),
        "YY10A8B9" to listOf(RedeemReward("归元神丹", 2, "pill")),
        // ===== 化神期 =====
        "HS01C1D2" to listOf(RedeemReward("化神丹", 1, "pill")),
        "HS02E3F4" to listOf(RedeemReward("通神丹", 1, "pill")),
        "HS03G5H6" to listOf(RedeemReward("炼虚引", 1, "pill")),
        "HS04I7J8" to listOf(RedeemReward("九转仙丹", 1, "pill")),
        "HS05K9L1" to listOf(RedeemReward("涅槃丹", 1, "pill")),
        "HS06M2N3" to listOf(RedeemReward("神威丹", 1, "pill")),
        "HS07O4P5" to listOf(RedeemReward("不老丹", 1, "pill")),
        "HS08Q6R7" to listOf(RedeemReward("玉液丹", 1, "pill")),
        "HS09S8T9" to listOf(RedeemReward("分神丹", 1, "pill")),
        "HS10U1V2" to listOf(RedeemReward("造化回春丹", 1, "pill")),
        // ===== 炼虚期 =====
        "LX01W3X4" to listOf(RedeemReward("炼虚丹", 1, "pill")),
        "LX02Y5Z6" to listOf(RedeemReward("虚极丹", 1, "pill")),
        "LX03A7B8" to listOf(RedeemReward("合体引", 1, "pill")),
        "LX04C9D1" to listOf(RedeemReward("天元神丹", 1, "pill")),
        "LX05E2F3" to listOf(RedeemReward("天命丹", 1, "pill")),
        "LX06G4H5" to listOf(RedeemReward("万寿丹", 1, "pill")),
        "LX07I6J7" to listOf(RedeemReward("天露丹", 1, "pill")),
        "LX08K8L9" to listOf(RedeemReward("天罡护体丹", 1, "pill")),
        "LX09M1N2" to listOf(RedeemReward("虚空遁丹", 1, "pill")),
        "LX10O3P4" to listOf(RedeemReward("太虚神丹", 1, "pill")),
        // ===== 合体期 =====
        "HT01Q5R6" to listOf(RedeemReward("合体丹", 1, "pill")),
        "HT02S7T8" to listOf(RedeemReward("大乘引", 1, "pill")),
        "HT03U9V1" to listOf(RedeemReward("混沌神丹", 1, "pill")),
        "HT04W2X3" to listOf(RedeemReward("造化丹", 1, "pill")),
        "HT05Y4Z5" to listOf(RedeemReward("与天同寿丹", 1, "pill")),
        "HT06A6B7" to listOf(RedeemReward("合一丹", 1, "pill")),
        "HT07C8D9" to listOf(RedeemReward("混沌灵液丹", 1, "pill")),
        "HT08E1F2" to listOf(RedeemReward("乾坤丹", 1, "pill")),
        "HT09G3H4" to listOf(RedeemReward("轮回丹", 1, "pill")),
        "HT10I5J6" to listOf(RedeemReward("天道造化丹", 1, "pill")),
        // ===== 大乘期 =====
        "DC01K7L8" to listOf(RedeemReward("大乘丹", 1, "pill")),
        "DC02M9N1" to listOf(RedeemReward("渡劫引", 1, "pill")),
        "DC03O2P3" to listOf(RedeemReward("天道神丹", 1, "pill")),
        "DC04Q4R5" to listOf(RedeemReward("天道丹", 1, "pill")),
        "DC05S6T7" to listOf(RedeemReward("天地同寿丹", 1, "pill")),
        "DC06U8V9" to listOf(RedeemReward("乘天丹", 1, "pill")),
        "DC07W1X2" to listOf(RedeemReward("天河灵丹", 1, "pill")),
        "DC08Y3Z4" to listOf(RedeemReward("无极丹", 1, "pill")),
        "DC09A5B6" to listOf(RedeemReward("涅槃重生丹", 1, "pill")),
        "DC10C7D8" to listOf(RedeemReward("天道回春丹", 1, "pill")),
        // ===== 渡劫期 =====
        "DJ01E9F1" to listOf(RedeemReward("渡劫丹", 1, "pill")),
        "DJ02G2H3" to listOf(RedeemReward("飞升丹", 1, "pill")),
        "DJ03I4J5" to listOf(RedeemReward("创世神丹", 1, "pill")),
        "DJ04K6L7" to listOf(RedeemReward("创世丹", 1, "pill")),
        "DJ05M8N9" to listOf(RedeemReward("永生丹", 1, "pill")),
        "DJ06O1P2" to listOf(RedeemReward("天劫护身丹", 1, "pill")),
        "DJ07Q3R4" to listOf(RedeemReward("劫运丹", 1, "pill")),
        "DJ08S5T6" to listOf(RedeemReward("混沌归元丹", 1, "pill")),
        "DJ09U7V8" to listOf(RedeemReward("万法归宗丹", 1, "pill")),
        "DJ10W9X1" to listOf(RedeemReward("洪荒丹", 1, "pill")),
        // ===== 组合奖励 =====
        "ZH01Y2Z3" to listOf(RedeemReward("灵石", 10000, "currency"), RedeemReward("修为", 50000, "exp"), RedeemReward("筑基丹", 2, "pill")),
        "ZH02A4B5" to listOf(RedeemReward("灵石", 50000, "currency"), RedeemReward("金丹引", 2, "pill"), RedeemReward("洗髓丹", 2, "pill")),
        "ZH03C6D7" to listOf(RedeemReward("灵石", 100000, "currency"), RedeemReward("元婴露", 2, "pill"), RedeemReward("脱胎丹", 1, "pill")),
        "ZH04E8F9" to listOf(RedeemReward("灵石", 300000, "currency"), RedeemReward("化神丹", 1, "pill"), RedeemReward("涅槃丹", 1, "pill")),
        "ZH05G1H2" to listOf(RedeemReward("灵石", 500000, "currency"), RedeemReward("炼虚丹", 1, "pill"), RedeemReward("天命丹", 1, "pill")),
        "ZH06I3J4" to listOf(RedeemReward("灵石", 800000, "currency"), RedeemReward("合体丹", 1, "pill"), RedeemReward("造化丹", 1, "pill")),
        "ZH07K5L6" to listOf(RedeemReward("灵石", 1500000, "currency"), RedeemReward("大乘丹", 1, "pill"), RedeemReward("天道丹", 1, "pill")),
        "ZH08M7N8" to listOf(RedeemReward("灵石", 3000000, "currency"), RedeemReward("渡劫丹", 1, "pill"), RedeemReward("创世丹", 1, "pill")),
        "ZH09O9P1" to listOf(RedeemReward("命格碎片", 10, "material"), RedeemReward("妖王精华", 5, "material"), RedeemReward("灵石", 50000, "currency")),
        "ZH10Q2R3" to listOf(RedeemReward("灵草礼包", 5, "material_pack"), RedeemReward("矿石礼包", 5, "material_pack"), RedeemReward("天材地宝礼包", 3, "material_pack")),
        // 至尊礼包
        "JD999X1Y2" to listOf(RedeemReward("修为", 200000, "exp"), RedeemReward("筑基丹", 5, "pill"), RedeemReward("金丹引", 3, "pill"), RedeemReward("铁布衫", 1, "technique"), RedeemReward("金锋剑诀", 1, "technique"), RedeemReward("黄阶剑气", 1, "skill"), RedeemReward("火球术", 1, "skill"), RedeemReward("灵石", 50000, "currency")),
        "JD999A3B4" to listOf(RedeemReward("修为", 500000, "exp"), RedeemReward("筑基丹", 10, "pill"), RedeemReward("金丹引", 5, "pill"), RedeemReward("紫霄雷法", 1, "technique"), RedeemReward("青木长生诀", 1, "technique"), RedeemReward("九转玄功", 1, "technique"), RedeemReward("天雷诀", 1, "skill"), RedeemReward("天火燎原", 1, "skill"), RedeemReward("九转回春", 1, "skill"), RedeemReward("聚灵阵", 1, "skill"), RedeemReward("灵石", 200000, "currency")),
        "JD999C5D6" to listOf(RedeemReward("修为", 1000000, "exp"), RedeemReward("筑基丹", 20, "pill"), RedeemReward("金丹引", 10, "pill"), RedeemReward("天罡剑经", 1, "technique"), RedeemReward("九转玄功", 1, "technique"), RedeemReward("丹鼎真经", 1, "technique"), RedeemReward("金锋裂空", 1, "skill"), RedeemReward("紫电穿云", 1, "skill"), RedeemReward("天雷诀", 2, "skill"), RedeemReward("九转回春", 2, "skill"), RedeemReward("天罡护体", 1, "skill"), RedeemReward("灵石", 500000, "currency")),
        // 修为礼
        "EXP01F7G8" to listOf(RedeemReward("修为", 10000, "exp"), RedeemReward("灵石", 5000, "currency")),
        "EXP02H9I1" to listOf(RedeemReward("修为", 50000, "exp"), RedeemReward("灵石", 20000, "currency")),
        "EXP03J2K3" to listOf(RedeemReward("修为", 100000, "exp"), RedeemReward("灵石", 50000, "currency")),
        "EXP04L4M5" to listOf(RedeemReward("修为", 300000, "exp"), RedeemReward("灵石", 100000, "currency")),
        "EXP05N6O7" to listOf(RedeemReward("修为", 500000, "exp"), RedeemReward("灵石", 200000, "currency")),
        "EXP06P8Q9" to listOf(RedeemReward("修为", 1000000, "exp"), RedeemReward("灵石", 500000, "currency")),
        // 功法礼包
        "GF01R1S2" to listOf(RedeemReward("铁布衫", 1, "technique"), RedeemReward("小周天引气诀", 1, "technique"), RedeemReward("灵石", 10000, "currency")),
        "GF02T3U4" to listOf(RedeemReward("金锋剑诀", 1, "technique"), RedeemReward("疾风步法", 1, "technique"), RedeemReward("灵石", 20000, "currency")),
        "GF03V5W6" to listOf(RedeemReward("紫霄雷法", 1, "technique"), RedeemReward("青木长生诀", 1, "technique"), RedeemReward("灵石", 50000, "currency")),
        "GF04X7Y8" to listOf(RedeemReward("九转玄功", 1, "technique"), RedeemReward("天罡剑经", 1, "technique"), RedeemReward("灵石", 100000, "currency")),
        "GF05Z9A1" to listOf(RedeemReward("缩地成寸", 1, "technique"), RedeemReward("丹鼎真经", 1, "technique"), RedeemReward("灵石", 80000, "currency")),
        "GF06B2C3" to listOf(RedeemReward("太上忘情诀", 1, "technique"), RedeemReward("七星剑诀", 1, "technique"), RedeemReward("玄冥真经", 1, "technique"), RedeemReward("灵石", 200000, "currency")),
        "GF07D4E5" to listOf(RedeemReward("混元一气功", 1, "technique"), RedeemReward("龙象般若功", 1, "technique"), RedeemReward("焚天烈焰诀", 1, "technique"), RedeemReward("灵石", 300000, "currency")),
        "GF08F6G7" to listOf(RedeemReward("诛仙剑典", 1, "technique"), RedeemReward("不灭金身", 1, "technique"), RedeemReward("万法归一诀", 1, "technique"), RedeemReward("灵石", 500000, "currency")),
        "GF09H8I9" to listOf(RedeemReward("混元道典", 1, "technique"), RedeemReward("金刚不坏体", 1, "technique"), RedeemReward("破空遁影术", 1, "technique"), RedeemReward("灵石", 1000000, "currency")),
        "GF10J1K2" to listOf(RedeemReward("混沌本源诀", 1, "technique"), RedeemReward("天道剑经", 1, "technique"), RedeemReward("不灭真身", 1, "technique"), RedeemReward("灵石", 2000000, "currency")),
        // 技能礼包
        "SK01L3M4" to listOf(RedeemReward("黄阶剑气", 1, "skill"), RedeemReward("火球术", 1, "skill"), RedeemReward("碧水清心", 1, "skill"), RedeemReward("灵石", 5000, "currency")),
        "SK02N5O6" to listOf(RedeemReward("烈焰掌", 1, "skill"), RedeemReward("岩崩术", 1, "skill"), RedeemReward("回春术", 1, "skill"), RedeemReward("金钟罩", 1, "skill"), RedeemReward("灵石", 15000, "currency")),
        "SK03P7Q8" to listOf(RedeemReward("天雷诀", 1, "skill"), RedeemReward("金锋裂空", 1, "skill"), RedeemReward("九转回春", 1, "skill"), RedeemReward("天罡护体", 1, "skill"), RedeemReward("灵石", 50000, "currency")),
        "SK04R9S1" to listOf(RedeemReward("天火燎原", 1, "skill"), RedeemReward("九幽冥火", 1, "skill"), RedeemReward("太乙还丹术", 1, "skill"), RedeemReward("菩提甘露", 1, "skill"), RedeemReward("灵石", 100000, "currency")),
        "SK05T2U3" to listOf(RedeemReward("灭世雷劫", 1, "skill"), RedeemReward("混沌一击", 1, "skill"), RedeemReward("涅槃重生", 1, "skill"), RedeemReward("五行归元", 1, "skill"), RedeemReward("虚空遁", 1, "skill"), RedeemReward("灵石", 200000, "currency")),
        "SK06V4W5" to listOf(RedeemReward("虚空破碎", 1, "skill"), RedeemReward("九天玄火", 1, "skill"), RedeemReward("造化生机", 1, "skill"), RedeemReward("太阴绝杀", 1, "skill"), RedeemReward("灵石", 300000, "currency")),
        "SK07X6Y7" to listOf(RedeemReward("天道制裁", 1, "skill"), RedeemReward("混沌火莲", 1, "skill"), RedeemReward("万象归墟", 1, "skill"), RedeemReward("天道轮回", 1, "skill"), RedeemReward("灵石", 500000, "currency")),
        "SK08Z8A9" to listOf(RedeemReward("星河倒转", 1, "skill"), RedeemReward("天魔解体", 1, "skill"), RedeemReward("极光灭绝", 1, "skill"), RedeemReward("天道甘霖", 1, "skill"), RedeemReward("灵石", 1000000, "currency")),
        "SK09B1C2" to listOf(RedeemReward("天劫降临", 1, "skill"), RedeemReward("毁灭之光", 1, "skill"), RedeemReward("轮回之眼", 1, "skill"), RedeemReward("混元无极", 1, "skill"), RedeemReward("灵石", 2000000, "currency")),
        // 基础突破礼包
        "BP01D3E4" to listOf(RedeemReward("铁布衫", 1, "technique"), RedeemReward("灵龟吐纳法", 1, "technique"), RedeemReward("壮体丹", 5, "pill"), RedeemReward("灵石", 20000, "currency")),
        "BP02F5G6" to listOf(RedeemReward("九转玄功", 1, "technique"), RedeemReward("青木长生诀", 1, "technique"), RedeemReward("铁骨丹", 5, "pill"), RedeemReward("灵石", 80000, "currency")),
        "BP03H7I8" to listOf(RedeemReward("玄冥真经", 1, "technique"), RedeemReward("不灭金身", 1, "technique"), RedeemReward("龙象般若功", 1, "technique"), RedeemReward("金刚丹", 5, "pill"), RedeemReward("灵石", 300000, "currency")),
        "BP04J9K1" to listOf(RedeemReward("金刚不坏体", 1, "technique"), RedeemReward("不灭真身", 1, "technique"), RedeemReward("混沌本源诀", 1, "technique"), RedeemReward("不灭金身", 1, "skill"), RedeemReward("天道甘霖", 1, "skill"), RedeemReward("灵石", 1000000, "currency")),
        // 修仙功法礼包
        "CX01L2M3" to listOf(RedeemReward("百草丹经", 1, "technique"), RedeemReward("天机心法", 1, "technique"), RedeemReward("明心丹", 5, "pill"), RedeemReward("悟道丹", 3, "pill"), RedeemReward("灵石", 50000, "currency")),
        "CX02N4O5" to listOf(RedeemReward("丹鼎真经", 1, "technique"), RedeemReward("太上忘情诀", 1, "technique"), RedeemReward("神机百炼术", 1, "technique"), RedeemReward("悟道丹", 5, "pill"), RedeemReward("灵石", 200000, "currency")),
        "BG01P6Q7" to listOf(RedeemReward("静心诀", 1, "technique"), RedeemReward("玄天宗秘典", 1, "technique"), RedeemReward("辟谷丹", 10, "pill"), RedeemReward("灵石", 30000, "currency")),
        "BG02R8S9" to listOf(RedeemReward("太虚宗心法", 1, "technique"), RedeemReward("造化丹经", 1, "technique"), RedeemReward("太上丹典", 1, "technique"), RedeemReward("辟谷丹", 20, "pill"), RedeemReward("灵石", 500000, "currency")),

        "XSH7K2M9" to listOf(RedeemReward("灵石", 5_000, "currency"), RedeemReward("聚灵丹", 3, "pill")),
        // 批量礼包码 - 修仙丹药
        "XW5R3T8N" to listOf(RedeemReward("聚灵丹", 5, "pill")),
        "XW1P6Q4J" to listOf(RedeemReward("凝丹丸", 3, "pill")),
        "XW2H9F5W" to listOf(RedeemReward("筑基丹", 2, "pill")),
        // 批量礼包码 - 灵石
        "LS5A8C3X" to listOf(RedeemReward("灵石", 5_000, "currency")),
        "LS1D4V7Z" to listOf(RedeemReward("灵石", 10_000, "currency")),
        "LS5G2Y6B" to listOf(RedeemReward("灵石", 50_000, "currency")),
        // 批量礼包码 - 丹药
        "HM3R7N2K" to listOf(RedeemReward("回脉丹", 5, "pill")),
        "YS9T4W1P" to listOf(RedeemReward("延寿丹", 3, "pill")),
        "PJ6M8Q3F" to listOf(RedeemReward("破障丹", 2, "pill")),
        "WX2L5H9D" to listOf(RedeemReward("五行灵液", 3, "pill")),
        // 批量礼包码 - 礼包
        "CL4J7R1S" to listOf(RedeemReward("灵草礼包", 3, "material_pack")),
        "KS8N3V6A" to listOf(RedeemReward("矿石礼包", 3, "material_pack")),
        "YS5P2M9E" to listOf(RedeemReward("妖兽材料礼包", 2, "material_pack")),
        "TC1W6K4U" to listOf(RedeemReward("天材地宝礼包", 1, "material_pack")),
        // 批量礼包码 - 组合
        "DY3H7Q2R" to listOf(RedeemReward("灵石", 800, "currency"), RedeemReward("修为", 3_000, "exp")),
        "DJ9F4N8L" to listOf(RedeemReward("灵石", 1_200, "currency"), RedeemReward("修为", 5_000, "exp")),
        "XX6S1T5G" to listOf(RedeemReward("灵石", 600, "currency"), RedeemReward("聚灵丹", 2, "pill")),
        "TP8A3C7Y" to listOf(RedeemReward("灵石", 1_000, "currency"), RedeemReward("聚灵丹", 2, "pill")),
        "DY2K9P4Z" to listOf(RedeemReward("灵石", 2_000, "currency"), RedeemReward("修为", 8_000, "exp"), RedeemReward("灵草礼包", 2, "material_pack")),
        // 推广礼包码
        "TPD1A2B3" to listOf(RedeemReward("筑基丹", 1, "pill")),
        "TPD4C5D6" to listOf(RedeemReward("筑基丹", 2, "pill")),
        "TPD7E8F9" to listOf(RedeemReward("金丹引", 1, "pill")),
        "ZJD1G2H3" to listOf(RedeemReward("筑基丹", 3, "pill"), RedeemReward("灵石", 3000, "currency")),
        "ZJD4I5J6" to listOf(RedeemReward("筑基丹", 5, "pill"), RedeemReward("破障丹", 1, "pill")),
        "JDD7K8L9" to listOf(RedeemReward("金丹引", 2, "pill"), RedeemReward("灵石", 8000, "currency")),
        "YDD1M2N3" to listOf(RedeemReward("元婴露", 2, "pill"), RedeemReward("五行灵液", 2, "pill")),
        "HHD4O5P6" to listOf(RedeemReward("化神丹", 1, "pill"), RedeemReward("天材地宝礼包", 1, "material_pack")),
        "LXD2E3F4" to listOf(RedeemReward("炼虚丹", 1, "pill"), RedeemReward("灵石", 30000, "currency")),
        "HTD5G6H7" to listOf(RedeemReward("合体丹", 1, "pill"), RedeemReward("灵石", 100000, "currency")),
        "DCD8I9J1" to listOf(RedeemReward("大乘丹", 1, "pill"), RedeemReward("灵石", 300000, "currency")),
        "DJ2K3L4M" to listOf(RedeemReward("渡劫丹", 1, "pill"), RedeemReward("灵石", 800000, "currency")),
        // 修为礼包
        "XW3Q7R4S" to listOf(RedeemReward("修为", 10_000, "exp")),
        "XW6T1U8V" to listOf(RedeemReward("修为", 30_000, "exp")),
        "XW9W2X5Y" to listOf(RedeemReward("修为", 50_000, "exp")),
        "XW2Z3A6B" to listOf(RedeemReward("修为", 100_000, "exp")),
        "XW5C8D1E" to listOf(RedeemReward("修为", 200_000, "exp")),
        // 灵石礼包
        "LS3F4G7H" to listOf(RedeemReward("灵石", 20_000, "currency")),
        "LS6J9K2L" to listOf(RedeemReward("灵石", 80_000, "currency")),
        "LS8M1N4P" to listOf(RedeemReward("灵石", 150_000, "currency")),
        // 材料礼包
        "CL5Q7R2S" to listOf(RedeemReward("灵草礼包", 5, "material_pack"), RedeemReward("矿石礼包", 5, "material_pack")),
        "CL8T3U6V" to listOf(RedeemReward("妖兽材料礼包", 3, "material_pack"), RedeemReward("天材地宝礼包", 2, "material_pack")),
        "CL1W4X9Y" to listOf(RedeemReward("灵草礼包", 3, "material_pack"), RedeemReward("矿石礼包", 3, "material_pack"), RedeemReward("妖兽材料礼包", 2, "material_pack")),
        // 命格碎片
        "MG2Z5A8B" to listOf(RedeemReward("命格碎片", 5, "material")),
        "MG3C6F9D" to listOf(RedeemReward("命格碎片", 10, "material")),
        "YW4E7H1J" to listOf(RedeemReward("妖王精华", 3, "material")),
        "YW5K8L2M" to listOf(RedeemReward("妖王精华", 5, "material")),
        // 丹药礼包
        "CS6N9P3Q" to listOf(RedeemReward("延寿丹", 5, "pill"), RedeemReward("灵石", 5_000, "currency")),
        "WU7R2S5T" to listOf(RedeemReward("破障丹", 3, "pill"), RedeemReward("五行灵液", 2, "pill")),
        "CS8U1V4W" to listOf(RedeemReward("延寿丹", 10, "pill")),
        // 组合礼包
        "HL3X6Y9Z" to listOf(RedeemReward("灵石", 30_000, "currency"), RedeemReward("修为", 50_000, "exp"), RedeemReward("筑基丹", 2, "pill")),
        "HL4A7B1C" to listOf(RedeemReward("灵石", 50_000, "currency"), RedeemReward("金丹引", 2, "pill"), RedeemReward("天材地宝礼包", 2, "material_pack")),
        "HL5D8E2F" to listOf(RedeemReward("灵石", 100_000, "currency"), RedeemReward("修为", 100_000, "exp"), RedeemReward("元婴露", 2, "pill"), RedeemReward("命格碎片", 5, "material")),
        // 回脉丹礼包
        "HF6G9H3I" to listOf(RedeemReward("回脉丹", 10, "pill")),
        "HF7J1K4L" to listOf(RedeemReward("回脉丹", 5, "pill"), RedeemReward("五行灵液", 3, "pill")),
        // 混合资源礼包
        "QC8M5N7P" to listOf(RedeemReward("灵石", 2_000, "currency"), RedeemReward("修为", 5_000, "exp"), RedeemReward("灵草礼包", 1, "material_pack")),
        "QC9Q2R4S" to listOf(RedeemReward("灵石", 3_000, "currency"), RedeemReward("聚灵丹", 2, "pill"), RedeemReward("矿石礼包", 1, "material_pack")),
        "QC1T5U8V" to listOf(RedeemReward("灵石", 5_000, "currency"), RedeemReward("聚灵丹", 3, "pill"), RedeemReward("妖兽材料礼包", 1, "material_pack")),
    )

    /**
     * Validation runs in a fixed order: normalize, then look the code up in localCodes, then check
     * the used flag, then check the loading guard. Only after all four pass does the work move
     * into a coroutine. For example, "LQ03E6F7" passes the first three checks on its first use.
     * After success its flag is set, so a second call stops at the used-flag check with the
     * already-used message.
     */
    fun redeem(code: String) {
        // Trimming and uppercasing make lookups insensitive to padding and case. For example, "
        // lq03e6f7 " becomes "LQ03E6F7". uppercase() uses the root locale, so the result does not
        // depend on the device language. The same normalized string also forms the preference key,
        // so every spelling of one code shares a single used flag.
        val c = code.trim().uppercase()
        // Empty or all-space input returns without setting message, so the screen shows no error
        // for it.
        if (c.isBlank()) return

        // This is an exact match on the normalized string against the keys of localCodes. A code
        // with one wrong character gets null here.
        val rewardList = localCodes[c]
        // These early returns happen before isLoading is raised, so none of them needs to reset
        // it.
        if (rewardList == null) {
            message.value = "无效兑换码，请检查后重试。"
            return
        }

        // The flag defaults to false for a code that has never been stored. It is written only at
        // the end of the launched block.
        if (prefs.getBoolean("used_$c", false)) {
            message.value = "该兑换码已使用过。"
            return
        }

        // isLoading is raised here on the caller's thread. It is lowered only at the end of the
        // launched block, after all saves and item inserts have run. While it is up, a second tap
        // returns, so one code is not paid twice.
        if (isLoading.value == true) return
        // Raised on the calling thread before launch, so a second call made before the coroutine
        // ends sees true at the guard above.
        isLoading.value = true
        // The block suspends on the repository calls. Every LiveData write after them resumes on
        // the main dispatcher of viewModelScope. If the ViewModel is cleared midway, the scope is
        // cancelled, and later steps such as setting the used flag do not run.
        viewModelScope.launch {
            // With no active cultivator, nothing is granted and the code stays unused.
            val cultivator = cultivatorRepository.getActiveCultivator()
            // getActiveCultivator returns null when there is no active character. The failure
            // message is shown instead of the success path.
            if (cultivator == null) {
                message.value = "未找到当前角色，兑换失败。"
                // Lowering isLoading here matters. Otherwise the guard in redeem would reject
                // every later attempt for the life of this ViewModel.
                isLoading.value = false
                return@launch
            }
            if (cultivator != null) {
                // 1. 更新数值（灵石、寿元、修为、悟性）
                val currencyTotal = rewardList.filter { it.type == "currency" }.sumOf { it.quantity }
                // Each total is built the same way: filter by the type string, then sumOf the
                // quantities. A type with no matching entries sums to 0. For example, ZH01Y2Z3
                // gives currencyTotal 10000 and expTotal 50000, and lifespanTotal and
                // comprehensionTotal are both 0. A reward whose type matches none of these filters
                // or the item filters below is still shown in rewards but grants nothing.
                val expTotal = rewardList.filter { it.type == "exp" }.sumOf { it.quantity }
                // Lifespan rewards are added to cultivator.lifespan without any upper bound.
                val lifespanTotal = rewardList.filter { it.type == "lifespan" }.sumOf { it.quantity }
                // Comprehension is capped at 100 in the copy below, so any amount above the
                // remaining headroom is dropped.
                val comprehensionTotal = rewardList.filter { it.type == "comprehension" }.sumOf { it.quantity }

                // All numeric rewards land in a single copy, so one save covers them. Spirit
                // stones and lifespan are added without a cap. Experience is clamped to expCap:
                // with 90,000 exp, a cap of 100,000 and an expTotal of 50,000, the stored value is
                // 100,000 and the other 40,000 is lost. Insight is clamped to 100: 95 plus 15
                // gives 100. Fields not named in copy keep their current values.
                val updatedCultivator = cultivator.copy(
                    lifespan = cultivator.lifespan + lifespanTotal,
                    spiritStones = cultivator.spiritStones + currencyTotal,
                    cultivationProgress = cultivator.cultivationProgress.copy(
                        cultivationExp = minOf(cultivator.cultivationProgress.cultivationExp + expTotal, cultivator.cultivationProgress.expCap),
                        comprehensionInsight = (cultivator.cultivationProgress.comprehensionInsight + comprehensionTotal).coerceAtMost(100)
                    )
                )
                // The numeric part is saved before any item insert. The inserts that follow use
                // cultivator.id from the record read earlier, which copy leaves unchanged.
                cultivatorRepository.saveCultivator(updatedCultivator)

                // 2. 添加丹药道具到背包
                rewardList.filter { it.type == "pill" }.forEach { reward ->
                    val item = createPillItem(reward.name, reward.quantity)
                    // Each pill entry becomes one addItem call carrying the entry's whole
                    // quantity. For example, ("筑基丹", 2) inserts one Item with quantity 2. The
                    // inserts run one after another in reward-list order within each type.
                    inventoryRepository.addItem(cultivator.id, item)
                }

                // 3. 添加材料包道具到背包
                rewardList.filter { it.type == "material_pack" }.forEach { reward ->
                    val item = createMaterialPackItem(reward.name, reward.quantity)
                    // Each material pack is granted unopened, as a consumable whose open effect is
                    // built in createMaterialPackItem.
                    inventoryRepository.addItem(cultivator.id, item)
                }

                // 4. 添加单件材料道具到背包
                rewardList.filter { it.type == "material" }.forEach { reward ->
                    val item = createMaterialItem(reward.name, reward.quantity)
                    // The "material" entries, such as 命格碎片 and 妖王精华, become plain MATERIAL items
                    // with no effects.
                    inventoryRepository.addItem(cultivator.id, item)
                }

                // 5. 添加功法道具到背包
                rewardList.filter { it.type == "technique" }.forEach { reward ->
                    val item = createTechniqueItem(reward.name, reward.quantity)
                    // The reward type decides which factory is used, so a name that appears in
                    // both the technique and skill tables yields the item kind its entry declares.
                    // For example, 不灭金身 listed as "technique" in BP03H7I8 produces a technique
                    // item.
                    inventoryRepository.addItem(cultivator.id, item)
                }

                // 6. 添加技能道具到背包
                rewardList.filter { it.type == "skill" }.forEach { reward ->
                    val item = createSkillItem(reward.name, reward.quantity)
                    // Skill entries go through createSkillItem. The same name under "skill", such
                    // as 不灭金身 in BP04J9K1, yields a SKILL item from the skill table instead.
                    inventoryRepository.addItem(cultivator.id, item)
                }
            }
            // The used flag is written only after all grants above have returned. apply() stores
            // it in memory right away and writes it to disk asynchronously.
            prefs.edit().putBoolean("used_$c", true).apply()
            // Publishing the matched list lets the result view show every entry, including the
            // numeric ones that were merged into the cultivator.
            rewards.value = rewardList
            showResult.value = true
            // Clears the input field for the next code; the redemption itself used the function
            // argument.
            redeemCode.value = ""
            // Set last among the visible fields, after rewards and showResult, so an observer
            // reacting to the message already sees the result state.
            message.value = "兑换成功！"
            // This is the only place on the success path where the guard is released, so further
            // redemptions are possible only after every step above has run.
            isLoading.value = false
        }
    }

    /**
     * The description is fixed per name here; it is not parsed. Each effect's parameters repeat
     * the number stated in the description: 筑基丹's expRate 0.10 matches its "10%" text, and 回脉丹
     * heals with mode "percent" and value 0.50.
     */
    private fun createPillItem(name: String, quantity: Int): Item {
        // Destructures a Triple of quality, effects and description chosen by exact name. A name
        // with no branch falls to else. For example, 聚气丹 from LQ01A2B3 is not listed, so it
        // becomes a COMMON pill with expRate 0.02 and the generic "少量修为" text.
        val (quality, effects, desc) = when (name) {
            "回脉丹" -> Triple(Quality.SPIRIT, listOf(EffectConfig(EffectType.HEAL, EffectTrigger.ON_CONSUME, mapOf("mode" to "percent", "value" to 0.50))), "服用后恢复50%气血")
            "筑基丹" -> Triple(Quality.SPIRIT, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.10))), "筑基期突破必需丹药，服用后获得当前境界10%修为")
            "聚灵丹" -> Triple(Quality.SPIRIT, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.03))), "服用后获得当前境界3%修为")
            "破障丹" -> Triple(Quality.TRUE, listOf(EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, EffectTrigger.ON_CONSUME, mapOf("value" to 15))), "服用后悟性+15")
            "延寿丹" -> Triple(Quality.MYSTIC, listOf(EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_CONSUME, mapOf("years" to 50))), "服用后延寿50年")
            "金丹引" -> Triple(Quality.MYSTIC, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.15))), "金丹期突破必需丹药，服用后获得当前境界15%修为")
            "凝丹丸" -> Triple(Quality.MYSTIC, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.06))), "服用后获得当前境界6%修为")
            "元婴露" -> Triple(Quality.TRUE, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.20))), "元婴期突破必需丹药，服用后获得当前境界20%修为")
            "化神丹" -> Triple(Quality.EARTH, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.25))), "化神期突破必需丹药，服用后获得当前境界25%修为")
            "炼虚丹" -> Triple(Quality.HEAVEN, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.30))), "炼虚期突破必需丹药，服用后获得当前境界30%修为")
            "合体丹" -> Triple(Quality.HEAVEN, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.35))), "合体期突破必需丹药，服用后获得当前境界35%修为")
            "大乘丹" -> Triple(Quality.IMMORTAL, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.40))), "大乘期突破必需丹药，服用后获得当前境界40%修为")
            "渡劫丹" -> Triple(Quality.DIVINE, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.50))), "渡劫期突破必需丹药，服用后获得当前境界50%修为")
            "五行灵液" -> Triple(Quality.EARTH, listOf(EffectConfig(EffectType.CONSUME_STAT_MODIFIER, EffectTrigger.ON_CONSUME, mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.05)), EffectConfig(EffectType.CONSUME_STAT_MODIFIER, EffectTrigger.ON_CONSUME, mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.05))), "服用后体魄+5%、灵识+5%")
            else -> Triple(Quality.COMMON, listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.02))), "服用后获得少量修为")
        }

        // Every pill is a CONSUMABLE of consumableType PILL with the quantity passed in. The
        // effects list is the one chosen above; only 五行灵液 carries two effects, one STAT_MODIFIER
        // for vitality and one for spirit, each at 0.05.
        return Item(
            name = name,
            type = ItemType.CONSUMABLE,
            quantity = quantity,
            quality = quality,
            description = desc,
            consumableType = ConsumableType.PILL,
            effects = effects
        )
    }

    /** 创建材料包道具 */
    private fun createMaterialPackItem(name: String, quantity: Int): Item {
        // The second slot of the Triple, the MaterialType, is discarded by the underscore. Only
        // quality and description reach the Item. Unknown pack names get COMMON quality.
        val (quality, _, desc) = when (name) {
            "灵草礼包" -> Triple(Quality.SPIRIT, MaterialType.HERB, "打开后获得3个随机灵草")
            "矿石礼包" -> Triple(Quality.SPIRIT, MaterialType.ORE, "打开后获得3个随机矿石")
            "妖兽材料礼包" -> Triple(Quality.MYSTIC, MaterialType.MONSTER, "打开后获得2个随机妖兽材料")
            "天材地宝礼包" -> Triple(Quality.EARTH, MaterialType.TCDB, "打开后获得1个天材地宝")
            else -> Triple(Quality.COMMON, MaterialType.HERB, "打开后获得随机材料")
        }

        // The open-pack effect carries the count promised in the description and the quality
        // label of the branch above. For 妖兽材料礼包 that is count 2 with Quality.MYSTIC's label.
        val effects = listOf(
            EffectConfig(
                EffectType.OPEN_MATERIAL_PACK,
                EffectTrigger.ON_CONSUME,
                mapOf("count" to when (name) { "妖兽材料礼包" -> 2; "天材地宝礼包" -> 1; else -> 3 }, "quality" to quality.label)
            )
        )

        // Packs are CONSUMABLE items of type MATERIAL_PACK. Opening one is handled by the
        // OPEN_MATERIAL_PACK effect elsewhere, using the count and quality label set just above.
        return Item(
            name = name,
            type = ItemType.CONSUMABLE,
            quantity = quantity,
            quality = quality,
            description = desc,
            consumableType = ConsumableType.MATERIAL_PACK,
            effects = effects
        )
    }

    /**
     * Builds a plain material Item with no effects. Quality, MaterialType and description come
     * from an exact-name match.
     */
    private fun createMaterialItem(name: String, quantity: Int): Item {
        // Unknown names fall to SPIRIT quality with MaterialType.TCDB. For example, 命格碎片 gets
        // EARTH quality with TCDB, and 妖王精华 gets HEAVEN quality with MONSTER.
        val (quality, materialType, desc) = when (name) {
            "命格碎片" -> Triple(Quality.EARTH, MaterialType.TCDB, "天命抽签与逆天改命的珍贵材料")
            "妖王精华" -> Triple(Quality.HEAVEN, MaterialType.MONSTER, "妖王讨伐稀有产出，可用于高级炼器")
            "金丹引" -> Triple(Quality.EARTH, MaterialType.AUX, "金丹期突破引路之物")
            else -> Triple(Quality.SPIRIT, MaterialType.TCDB, "珍稀炼器炼丹材料")
        }

        // Uses ItemType.MATERIAL and sets materialType. Unlike the consumable factories, it sets
        // no consumableType and no effects.
        return Item(
            name = name,
            type = ItemType.MATERIAL,
            quantity = quantity,
            quality = quality,
            description = desc,
            materialType = materialType
        )
    }

    /**
     * Resets message to its initial null. Without this, an observer attached again would receive
     * the last text once more.
     */
    fun clearMessage() { message.value = null }
    /**
     * Restores both result fields to their initial state. It does not touch redeemCode or the used
     * flags, so a dismissed code stays redeemed.
     */
    fun dismissResult() { showResult.value = false; rewards.value = emptyList() }

    /** 创建功法道具 */
    private fun createTechniqueItem(name: String, quantity: Int): Item {
        // Quality and SkillGrade are separate columns in this table and do not always match. For
        // example, 玄天宗秘典 has Quality.HEAVEN with SkillGrade.EARTH_LOW. Unknown names fall to
        // SPIRIT and MYSTIC_LOW with a description that has no "+N%" text, so such a technique
        // ends up with an empty effects list.
        val (quality, grade, desc) = when (name) {
            "铁布衫" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, "外功筑基，提高气血与容错。体魄+14%")
            "灵龟吐纳法" -> Triple(Quality.EARTH, SkillGrade.EARTH_LOW, "龟息吐纳，增强体魄与意志。体魄+12%，意志+12%")
            "小周天引气诀" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, "五行基础引气，稳定提升灵力。灵力+10%")
            "金锋剑诀" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_MID, "剑气凌厉，前期攻伐核心。灵力+16%")
            "疾风步法" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_MID, "身法如风，秘境与妖王先手。速度+16%")
            "紫霄雷法" -> Triple(Quality.EARTH, SkillGrade.EARTH_LOW, "引雷入体，爆发力强。灵力+22%")
            "青木长生诀" -> Triple(Quality.EARTH, SkillGrade.EARTH_LOW, "青木生机，增强生存和闭关稳定性。体魄+20%")
            "九转玄功" -> Triple(Quality.EARTH, SkillGrade.EARTH_HIGH, "九转炼体，气血与速度兼顾。体魄+28%")
            "天罡剑经" -> Triple(Quality.EARTH, SkillGrade.EARTH_HIGH, "天罡正剑，攻防一体。灵力+30%")
            "缩地成寸" -> Triple(Quality.EARTH, SkillGrade.EARTH_MID, "缩地之术，提升速度与闪避。速度+28%")
            "丹鼎真经" -> Triple(Quality.EARTH, SkillGrade.EARTH_MID, "丹道进阶，炼丹品质与悟性提升。智慧+18%，闭关效率+8%")
            "太上忘情诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "心境沉静，修炼效率极高。意志+35%")
            "七星剑诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "七星连珠，爆发稳定。灵力+36%")
            "玄冥真经" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "玄冥之力，体魄与减伤兼修。体魄+25%，减伤+5%")
            "龙象般若功" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "化神期体修重功，提升体魄与正面压制力。体魄+28%，减伤+6%")
            "焚天烈焰诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "焚天烈焰，元婴期五行攻伐至法。灵力+34%")
            "诛仙剑典" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, "合体期上乘剑典，极重攻伐。灵力+45%")
            "不灭金身" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "炼虚期炼体护身功，重在承伤与续战。体魄+30%，减伤+8%")
            "万法归一诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "万法归宗，大道至简。灵力+38%，意志+15%")
            "混元一气功" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "混元归一，综合属性成长。体魄+22%，灵力+22%")
            "混沌心经" -> Triple(Quality.HEAVEN, SkillGrade.EARTH_HIGH, "参悟混沌之道，身心兼修。灵力+28%，体魄+10%")
            "造化天书" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_HIGH, "天书载道，渡劫期至宝。灵力+48%")
            "混元道典" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_HIGH, "混元一气，道之根本。灵力+45%，体魄+15%，意志+10%")
            "天道剑经" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_HIGH, "天道之剑，渡劫期剑修无上功法。灵力+48%，妖王伤害+15%")
            "金刚不坏体" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, "大乘期仙阶体修法，强化生存与减伤。体魄+38%，减伤+10%")
            "不灭真身" -> Triple(Quality.DIVINE, SkillGrade.DIVINE_LOW, "不灭真身，渡劫期体修终极。体魄+40%，减伤+12%，反击+12%")
            "混沌本源诀" -> Triple(Quality.DIVINE, SkillGrade.DIVINE_HIGH, "混沌本源之力，修仙终极功法。灵力+50%，体魄+10%，意志+10%，速度+10%，智慧+10%")
            "玄天宗秘典" -> Triple(Quality.HEAVEN, SkillGrade.EARTH_LOW, "宗门秘传心法，金丹期悟道根基。意志+22%，闭关效率+8%")
            "五行归元诀" -> Triple(Quality.EARTH, SkillGrade.EARTH_HIGH, "五行归元，灵力与体魄双修。灵力+18%，体魄+12%")
            "虚空无极遁" -> Triple(Quality.DIVINE, SkillGrade.DIVINE_LOW, "渡劫期神阶遁法，触及虚空无极之境。速度+40%，反击+15%，减伤+8%")
            "虚空造化经" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, "大乘期虚空造化功，兼具灵力与道基沉淀。灵力+42%")
            "斩仙飞刀诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "斩仙飞刀，炼虚期剑修杀伐之法。灵力+30%，妖王伤害+10%")
            "真火炼器诀" -> Triple(Quality.EARTH, SkillGrade.EARTH_HIGH, "真火炼器，灵力与悟性兼修。灵力+18%，智慧+14%")
            "瞬息千里诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "化神期遁法进阶篇，适合先手与闪避。速度+28%，反击+10%")
            "破空遁影术" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, "大乘期仙阶遁法，强化速度与闪避节奏。速度+35%，反击+15%")
            "神机百炼术" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_MID, "神机百炼，大成期丹器至法。智慧+28%，意志+15%，闭关效率+10%")
            "御风行" -> Triple(Quality.EARTH, SkillGrade.EARTH_MID, "御风而行，速度与闪避兼得。速度+22%")
            "静心诀" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, "静心凝神，修炼效率微增。闭关效率+6%")
            "天工开物经" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "天工开物，丹器双修。智慧+22%，意志+14%")
            "天工造物诀" -> Triple(Quality.EARTH, SkillGrade.EARTH_MID, "炼器与资源经营并重。意志+22%")
            "天火焚天诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "炼虚期火行攻伐法门，擅长持续压制。灵力+32%")
            "万剑归宗" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_MID, "筑基期剑修群攻心法。灵力+18%，暴击+4%，妖王伤害+5%")
            "太虚宗心法" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, "太虚宗化神心法，偏重悟性与宗门传承。意志+25%，灵力+18%")
            "太上丹典" -> Triple(Quality.DIVINE, SkillGrade.DIVINE_MID, "太上丹典，渡劫期丹器巅峰。智慧+30%，意志+18%，闭关效率+12%")
            "太乙真经" -> Triple(Quality.HEAVEN, SkillGrade.EARTH_LOW, "太乙门镇派功法，炼虚期修士必修。灵力+25%")
            "天机心法" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "参悟天机，悟性与速度双修。智慧+22%，速度+15%")
            "天诛剑典" -> Triple(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, "大乘期仙阶剑典，主打高爆发攻伐。灵力+42%，妖王伤害+12%")
            "天道感悟诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "合体期法则入门功法，偏向灵力成长。灵力+35%")
            "百草丹经" -> Triple(Quality.MYSTIC, SkillGrade.MYSTIC_MID, "丹道入门，提高恢复与悟性收益。意志+14%")
            "虚空遁法" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, "虚空穿梭，速度与闪避大幅提升。速度+30%")
            "造化丹经" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "造化丹经，合体期丹器双修。智慧+25%，闭关效率+10%")
            "不动明王诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, "不动如山，合体期体修至法。体魄+35%，减伤+8%")
            "九天玄鼎诀" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "九天玄鼎，丹道大成与悟性飞升。智慧+20%，悟性+10%")
            "乾坤大挪移" -> Triple(Quality.HEAVEN, SkillGrade.HEAVEN_MID, "乾坤挪移，速度与反击兼修。速度+32%，反击+15%")
            else -> Triple(Quality.SPIRIT, SkillGrade.MYSTIC_LOW, "珍稀功法秘籍，习得后提升修为")
        }

        // The Technique's effects come only from its description. For example, 玄冥真经's
        // "体魄+25%，减伤+5%" yields a vitality STAT_MODIFIER of 0.25 and a DAMAGE_REDUCTION of 0.05.
        // Changing the description text therefore changes the gameplay effect.
        val technique = Technique(name = name, grade = grade, description = desc, effects = parseTechniqueEffects(desc))
        // The Item carries a second parse of the same description, so its effects equal the
        // Technique's. It is typed TECHNIQUE with materialType GONGFA_MANUAL and holds the
        // Technique in techniqueData.
        return Item(
            name = name,
            type = ItemType.TECHNIQUE,
            quantity = quantity,
            quality = quality,
            description = desc,
            materialType = MaterialType.GONGFA_MANUAL,
            effects = parseTechniqueEffects(desc),
            techniqueData = technique
        )
    }

    /** 创建技能道具 */
    private fun createSkillItem(name: String, quantity: Int): Item {
        // Each row is a SkillTemplate: quality, grade, element, cost, cooldown and description.
        // For example, 天雷诀 gives EARTH quality, EARTH_LOW grade, THUNDER element, cost 25 and
        // cooldown 4. Unknown names fall to SPIRIT, YELLOW_LOW, no element, cost 10 and cooldown
        // 1. Bonuses written in a skill description, such as 聚灵阵's 灵力+20%, are not parsed into
        // effects in this method.
        val template = when (name) {
            "黄阶剑气" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_HIGH, ElementType.METAL, 10, 1, "基础金属性剑气。")
            "火球术" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_MID, ElementType.FIRE, 8, 1, "基础火系法术。")
            "碧水清心" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_HIGH, ElementType.WATER, 8, 1, "清水之力平心静气。")
            "青木愈伤" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_HIGH, ElementType.WOOD, 10, 1, "青木之力治愈伤口。")
            "水箭术" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_MID, ElementType.WATER, 8, 1, "基础水系法术。")
            "风刃" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_LOW, ElementType.WIND, 6, 0, "基础风系法术。")
            "金钟罩" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.METAL, 14, 2, "凝聚护体金钟。")
            "烈焰掌" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.FIRE, 14, 1, "筑基期火系掌法，烈焰焚掌。")
            "岩崩术" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.EARTH, 14, 1, "筑基期土系法术，巨岩崩落。")
            "回春术" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.WOOD, 12, 2, "恢复少量气血。")
            "天雷诀" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_LOW, ElementType.THUNDER, 25, 4, "金丹期雷系秘术，引天雷轰击。")
            "金锋裂空" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_HIGH, ElementType.METAL, 25, 2, "金属性剑气撕裂虚空。")
            "聚灵阵" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_LOW, ElementType.NONE, 20, 3, "聚拢灵气提升修为。灵力+20%")
            "疾风步" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_HIGH, ElementType.WIND, 10, 2, "短时提高速度。速度+15%")
            "寒冰刺" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_HIGH, ElementType.ICE, 10, 1, "冰属性穿刺攻击。")
            "虚空遁" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_MID, ElementType.WIND, 40, 5, "虚空遁法，闪避攻击。速度+35%，闪避+30%")
            "天火燎原" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, ElementType.FIRE, 32, 4, "元婴期火系大范围攻击，天火燎原。")
            "九幽冥火" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_MID, ElementType.YIN, 35, 4, "元婴期阴系冥火，焚魂灭魄。")
            "不灭金身" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.METAL, 85, 9, "渡劫期不灭金身，金刚不坏。")
            "万象归墟" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_MID, ElementType.NONE, 62, 7, "合体期万象归墟，万物终灭。")
            "五行归元" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, ElementType.NONE, 35, 4, "五行归一，全属性提升。全属性+15%")
            "九转回春" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_LOW, ElementType.WOOD, 25, 3, "金丹期治愈术，恢复大量气血。")
            "冰封万里" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_HIGH, ElementType.ICE, 28, 4, "元婴期冰系神通，冰封万里迟缓万物。")
            "天劫降临" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.THUNDER, 82, 9, "渡劫期天劫降临，雷霆审判。")
            "天地归元" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_HIGH, ElementType.WOOD, 52, 6, "炼虚期天地之力归元复生。")
            "天罡护体" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_HIGH, ElementType.METAL, 28, 4, "天罡之力护体。")
            "太虚神丹" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_MID, ElementType.WOOD, 48, 6, "太虚宗秘制神丹，大幅恢复气血。")
            "天道制裁" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_LOW, ElementType.THUNDER, 58, 7, "合体期天道之力制裁万物。")
            "天道庇佑" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, ElementType.NONE, 55, 6, "天道庇佑，免疫致命一击。")
            "天道甘霖" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_MID, ElementType.WATER, 65, 7, "大乘期治愈术，天道甘霖普降。")
            "天道轮回" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, ElementType.THUNDER, 55, 7, "合体期雷系上乘神通，天道轮回雷霆万钧。")
            "太阴绝杀" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_MID, ElementType.YIN, 48, 6, "炼虚期阴系绝杀，太阴之力灭绝。")
            "天魔解体" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.DEMON, 72, 8, "大乘期魔道仙术，天魔解体大法。")
            "山岳崩摧" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_MID, ElementType.EARTH, 18, 2, "山岳之力崩塌大地。")
            "星河倒转" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.WATER, 68, 8, "大乘期水系仙术，星河倒转。")
            "极光灭绝" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.ICE, 70, 8, "大乘期冰系仙术，极光灭绝万物。")
            "星辰坠落" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, ElementType.EARTH, 38, 5, "化神期星辰之力，陨星坠落。")
            "毁灭之光" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.NONE, 85, 10, "渡劫期毁灭之光，万物归无。")
            "永生之泉" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_MID, ElementType.WOOD, 80, 8, "渡劫期治愈术，永生之泉涌出。")
            "沧海横流" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_HIGH, ElementType.WATER, 20, 2, "大海之力横扫一线。")
            "混元无极" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_MID, ElementType.NONE, 80, 9, "渡劫期无上神通，混元之力无极无尽。")
            "涅槃重生" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, ElementType.FIRE, 45, 5, "化神期治愈术，浴火重生。")
            "混沌一击" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_MID, ElementType.NONE, 45, 6, "炼虚期无属性神通，混沌之力贯穿一切。")
            "混沌火莲" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_LOW, ElementType.FIRE, 56, 7, "合体期混沌火莲绽放。")
            "灭世雷劫" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, ElementType.THUNDER, 40, 5, "化神期雷劫灭世，天威降临。")
            "焚天烈焰" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_MID, ElementType.FIRE, 30, 5, "元婴期火系绝学，烈焰焚天灭地。")
            "生生不息" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, ElementType.WOOD, 42, 5, "化神期木系治愈，生生不息绵延。")
            "紫电穿云" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_HIGH, ElementType.THUNDER, 26, 3, "紫色闪电贯穿云霄。")
            "菩提甘露" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_MID, ElementType.WATER, 35, 4, "元婴期水系治愈，菩提甘露降世。")
            "虚空破碎" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_MID, ElementType.WIND, 50, 6, "炼虚期风系神通，破碎虚空。")
            "血魔吞天" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_LOW, ElementType.DEMON, 42, 5, "化神期魔道神通，血魔吞噬天地。")
            "轮回之眼" -> SkillTemplate(Quality.DIVINE, SkillGrade.DIVINE_HIGH, ElementType.YIN, 80, 9, "渡劫期轮回之力，轮回之眼洞察生死。")
            "造化生机" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_HIGH, ElementType.WOOD, 50, 6, "炼虚期治愈术，造化之力恢复生机。")
            "灵龟吐纳法" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.WOOD, 18, 2, "龟息吐纳，增强体魄与意志。体魄+12%，意志+12%")
            "万剑归宗·极" -> SkillTemplate(Quality.HEAVEN, SkillGrade.HEAVEN_LOW, ElementType.METAL, 35, 5, "化神期剑道进阶神通，万剑归宗再进一步。")
            "木灵回春诀" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_MID, ElementType.WOOD, 16, 2, "筑基期木系恢复，木灵之力回春。")
            "落雷" -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_HIGH, ElementType.THUNDER, 12, 1, "召唤落雷攻击。")
            "铁壁" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_MID, ElementType.EARTH, 16, 3, "凝聚土属性护盾。")
            "噬魂击" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_MID, ElementType.DEMON, 16, 2, "筑基期魔道秘术，噬魂夺魄。")
            "地裂斩" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_LOW, ElementType.EARTH, 22, 3, "金丹期土系斩击，大地裂开。")
            "寒霜破" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_MID, ElementType.ICE, 24, 3, "金丹期冰系破击，寒霜碎裂。")
            "幽冥爪" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_MID, ElementType.YIN, 16, 2, "筑基期阴系神通，幽冥之力撕裂。")
            "清心咒" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.WATER, 12, 2, "驱散不良状态。")
            "灵丹术" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_MID, ElementType.WOOD, 22, 3, "金丹期丹道治愈，灵丹妙药回天。")
            "灵泉术" -> SkillTemplate(Quality.MYSTIC, SkillGrade.MYSTIC_LOW, ElementType.WATER, 14, 2, "筑基期水系治愈，灵泉洗涤伤口。")
            "太乙还丹术" -> SkillTemplate(Quality.EARTH, SkillGrade.EARTH_HIGH, ElementType.WATER, 30, 4, "元婴期治愈术，起死回生。")
            "九天玄火" -> SkillTemplate(Quality.IMMORTAL, SkillGrade.IMMORTAL_HIGH, ElementType.FIRE, 52, 6, "炼虚期火系仙阶神通，九天玄火焚灭。")
            else -> SkillTemplate(Quality.SPIRIT, SkillGrade.YELLOW_LOW, ElementType.NONE, 10, 1, "珍稀神通秘籍，习得后提升战力")
        }

        // Maps the template onto Skill, renaming cost to manaCost. Quality is not part of the
        // Skill; it goes only onto the Item below.
        val skill = Skill(
            name = name,
            element = template.element,
            grade = template.grade,
            manaCost = template.cost,
            cooldown = template.cooldown,
            description = template.desc
        )

        // Skill items are typed SKILL with materialType SKILL_MANUAL and carry the Skill in
        // skillData. No effects list is passed here.
        return Item(
            name = name,
            type = ItemType.SKILL,
            quantity = quantity,
            quality = template.quality,
            description = template.desc,
            materialType = MaterialType.SKILL_MANUAL,
            skillData = skill
        )
    }

    /** 解析功法描述中的数值并转换为 EffectConfig */
    private fun parseTechniqueEffects(desc: String): List<EffectConfig> {
        // Effects are appended in a fixed order: every stat bonus in text order, then at most one
        // critical, one damage reduction and one retreat bonus. Text that matches none of the
        // patterns adds nothing, so the result can be empty.
        val effects = mutableListOf<EffectConfig>()
        // 匹配属性加成：体魄/灵力/速度/意志/智慧/悟性/全属性 + 百分比数值
        val statPattern = Regex("(体魄|灵力|速度|意志|智慧|悟性|全属性)\\s*[+＋](\\d+)\\s*%")
        // Each match needs a listed stat name, optional spaces, a half- or full-width plus sign,
        // digits, optional spaces and a percent sign. 混沌本源诀 yields five modifiers: spirit 0.5 and
        // vitality, willpower, speed and wisdom at 0.1 each. Bonuses such as 反击+12% or 妖王伤害+15%
        // match no pattern and are skipped. A decimal like 12.5% also fails, because the dot
        // breaks the pattern.
        statPattern.findAll(desc).forEach { match ->
            val statName = match.groupValues[1]
            // The captured group holds only digits, so 28 becomes 0.28. The zero fallback would
            // apply only to a digit string too long to parse.
            val value = (match.groupValues[2].toDoubleOrNull() ?: 0.0) / 100.0
            // Both 智慧 and 悟性 map to "wisdom", so 九天玄鼎诀's "智慧+20%，悟性+10%" gives two separate wisdom
            // modifiers of 0.20 and 0.10. The else branch skips just the current match via
            // return@forEach; with this alternation in the pattern it cannot be reached.
            val statKey = when (statName) {
                "体魄" -> "vitality"
                "灵力" -> "spirit"
                "速度" -> "speed"
                "意志" -> "willpower"
                "智慧" -> "wisdom"
                "悟性" -> "wisdom"
                "全属性" -> "all"
                else -> return@forEach
            }
            // Every stat bonus becomes a percent STAT_MODIFIER applied at stat calculation. The
            // value is the fraction, not the whole-number percent.
            effects.add(EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
                mapOf("stat" to statKey, "modType" to "percent", "value" to value)))
        }
        // 暴击加成：暴击+X%
        val critMatch = Regex("暴击\\s*[+＋](\\d+)\\s*%").find(desc)
        // find returns only the first occurrence, so a second 暴击 mention in one description would
        // be ignored. The same holds for the damage-reduction and retreat patterns below.
        if (critMatch != null) {
            // For example, 万剑归宗's "暴击+4%" gives critBonus 0.04.
            val critBonus = (critMatch.groupValues[1].toDoubleOrNull() ?: 0.0) / 100.0
            // Critical bonuses are applied at stat calculation, under their own key critBonus
            // rather than the stat map.
            effects.add(EffectConfig(EffectType.CRITICAL, EffectTrigger.ON_STAT_CALC,
                mapOf("critBonus" to critBonus)))
        }
        // 减伤加成：减伤+X%
        val defMatch = Regex("减伤\\s*[+＋](\\d+)\\s*%").find(desc)
        // The 减伤 text is not part of the stat alternation, so it is picked up only here.
        if (defMatch != null) {
            // For example, 金刚不坏体's "减伤+10%" gives reductionRate 0.10.
            val reductionRate = (defMatch.groupValues[1].toDoubleOrNull() ?: 0.0) / 100.0
            // Damage reduction is applied at stat calculation, under the key reductionRate.
            effects.add(EffectConfig(EffectType.DAMAGE_REDUCTION, EffectTrigger.ON_STAT_CALC,
                mapOf("reductionRate" to reductionRate)))
        }
        // 闭关效率：闭关效率+X%
        val retreatMatch = Regex("闭关效率\\s*[+＋](\\d+)\\s*%").find(desc)
        // The whole phrase 闭关效率 must appear, followed by the plus sign and the percent value.
        if (retreatMatch != null) {
            // For example, 丹鼎真经's "闭关效率+8%" gives bonusRate 0.08.
            val bonusRate = (retreatMatch.groupValues[1].toDoubleOrNull() ?: 0.0) / 100.0
            // Unlike the other effects, this one uses the ON_RETREAT trigger, so it applies during
            // retreat rather than at stat calculation.
            effects.add(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, EffectTrigger.ON_RETREAT,
                mapOf("bonusRate" to bonusRate)))
        }
        // Returns a new list on every call, so the two parses in createTechniqueItem produce
        // separate lists with equal contents.
        return effects
    }

    /**
     * A row type used only by createSkillItem's table. Its cost becomes Skill.manaCost, and its
     * quality goes only onto the Item, not the Skill.
     */
    private data class SkillTemplate(
        val quality: Quality,
        val grade: SkillGrade,
        val element: ElementType,
        val cost: Int,
        val cooldown: Int,
        val desc: String
    )
}
