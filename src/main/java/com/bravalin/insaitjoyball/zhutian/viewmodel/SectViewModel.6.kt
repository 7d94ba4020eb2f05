package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.DiscipleType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleResult
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlin.random.Random
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences =
        application.getSharedPreferences("zhutian_sect", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )

    private val _sectInfo = MutableLiveData<SectInfo?>(null)
    private val _message = MutableLiveData<String?>(null)
    /**
     * This is true exactly when a sect name is stored. leaveSect removes "name", so it then reads
     * false on the next launch as well.
     */
    private val _hasSect = MutableLiveData(prefs.getString("name", null) != null)

    // ===================== 周常声望 =====================

    /**
     * 周常完成时增加宗门声望（固定 +15）。
     */
    fun addPrestigeFromWeekly() {
        // This is a read-modify-write on prefs. apply() updates the in-memory map at once, so
        // loadSectInfo re-reads the new value even though the disk write is asynchronous.
        val oldPrestige = prefs.getInt("prestige", 0)
        val newPrestige = oldPrestige + 15
        prefs.edit().putInt("prestige", newPrestige).apply()
        loadSectInfo()
        _message.value = "周常完成奖励，宗门声望 +15。"
    }

    fun clearMessage() {
        _message.value = null
    }

    /**
     * 退出宗门。宗主不可直接退出。
     * 退出后宗门字段清空。
     */
    fun leaveSect() {
        viewModelScope.launch {
            val sectName = prefs.getString("name", null)
            if (sectName == null) {
                _message.value = "你尚未加入任何宗门。"
                return@launch
            }

            // A missing key reads as false, so any member without the flag can leave.
            val isMaster = prefs.getBoolean("is_master", false)
            if (isMaster) {
                _message.value = "宗主无法直接退出门派。如需解散宗门，请联系管理员。"
                return@launch
            }

            // 清空宗门相关字段
            prefs.edit()
                .remove("name").remove("level").remove("contribution")
                .remove("is_master").remove("disciples")
                .apply()

            // The "prestige" key is not among the removed keys, so it survives leaving. The
            // LiveData values are reset here to match the cleared prefs.
            _hasSect.value = false
            _sectInfo.value = null
            _disciples.value = emptyList()

            _message.value = "已退出「$sectName」，现为散修。"
        }
    }

    // ===================== 弟子招募 =====================

    private val _disciples = MutableLiveData<List<SectDisciple>>(emptyList())
    val disciples: LiveData<List<SectDisciple>> = _disciples

    private val _battleResult = MutableLiveData<SectBattleResult?>(null)

    fun clearBattleResult() {
        _battleResult.value = null
    }

    // ===================== 弟子管理 =====================

    /**
     * 加载已保存的弟子并刷新成员。
     */
    fun loadDisciples() {
        _disciples.value = loadSavedDisciples()
        loadMembers()
    }

    private fun loadSavedDisciples(): List<SectDisciple> {
        // A missing or unparsable entry yields an empty list. The next saveDisciples then
        // overwrites the bad JSON.
        val json = prefs.getString("disciples", null) ?: return emptyList()
        return try {
            JsonHelper.fromJsonList(json, SectDisciple::class.java)
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun saveDisciples(disciples: List<SectDisciple>) {
        // apply() writes asynchronously. Setting the LiveData needs the main thread, which
        // viewModelScope provides here.
        prefs.edit().putString("disciples", JsonHelper.toJson(disciples)).apply()
        _disciples.value = disciples
    }

    // ===== 招募 =====

    /**
     * 招募弟子。
     * 权限：宗主才能招募，客卿不可。
     * 限制：每日 3 次。
     * 消耗：500 + 已有弟子数量 × 200 灵石。
     * 上限：{宗门等级-1}×2+5 人。
     */
    fun recruitDisciple() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                _message.value = "请先创建角色。"
                return@launch
            }

            // 权限检查：宗主才能招募
            val isMaster = prefs.getBoolean("is_master", false)
            // A missing "is_master" key counts as not master, so recruiting is refused.
            if (!isMaster) {
                _message.value = "只有宗主才能招募弟子，客卿无此权限。"
                return@launch
            }

            // 每日限制
            val dailyCount = progress.getDaily("sect_recruits")
            if (dailyCount >= 3) {
                _message.value = "今日招募次数已用完（3/日）。"
                return@launch
            }

            // The cap and cost are computed from the in-memory list, not from prefs, so
            // loadDisciples must have run first or both are computed as if there were zero
            // disciples.
            val currentDisciples = _disciples.value ?: emptyList()
            val sectLevel = prefs.getInt("level", 1)

            // 弟子上限 = {宗门等级-1} × 2 + 初始 5
            val maxDisciples = (sectLevel - 1) * 2 + 5
            if (currentDisciples.size >= maxDisciples) {
                _message.value = "弟子数量已达上限（${maxDisciples}人），请升级宗门大殿。"
                return@launch
            }

            // 灵石消耗
            val cost = 500 + currentDisciples.size * 200
            if (cultivator.spiritStones < cost) {
                _message.value = "招募弟子需$cost 灵石，当前灵石不足。"
                return@launch
            }

            // 随机生成弟子
            val names = listOf(
                "林风", "赵雨", "孙雷", "周雪", "吴月", "郑星", "王霜", "李炎", "陈冰", "刘云"
            )
            // Names may repeat. Only the id, built from the current time in millis, tells
            // disciples apart.
            val name = names.random()
            val type = DiscipleType.entries.random()
            val skills = discipleSkillsForType(type)
            val attrs = discipleBaseAttrsForType(type)

            val disciple = SectDisciple(
                id = "disciple_${System.currentTimeMillis()}",
                name = name,
                type = type,
                attributes = attrs,
                maxHp = (Random.nextInt(20, 50) + 80),
                maxMp = (Random.nextInt(10, 30) + 40),
                skills = skills
            )

            // 扣除灵石
            val updated = cultivator.copy(spiritStones = cultivator.spiritStones - cost)
            // Stones are saved before the disciple is added and the daily count is bumped. If this
            // suspend call throws, the coroutine stops and neither later step happens.
            cultivatorRepository.saveCultivator(updated)

            // 保存弟子
            saveDisciples(currentDisciples + disciple)

            // 更新每日计数
            progress.incrementDaily("sect_recruits")

            loadMembers()
            _message.value = "成功招募${type.label}弟子「${disciple.name}」，消耗${cost} 灵石。"
        }
    }

    /** 按弟子类型给出其初始技能（普攻 + 一个类型技能）。 */
    private fun discipleSkillsForType(type: DiscipleType): List<Skill> {
        // This when is exhaustive over DiscipleType with no else branch, so a new type will not
        // compile until it gets a branch here and in discipleBaseAttrsForType.
        return when (type) {
            DiscipleType.SWORD -> listOf(
                Skill("sword_basic", "剑气斩", ElementType.METAL, SkillGrade.YELLOW_MID, 8, 0, false, "基础剑气攻击"),
                Skill("sword_skill1", "御剑术", ElementType.METAL, SkillGrade.YELLOW_HIGH, 15, 2, false, "御剑攻击敌方")
            )
            DiscipleType.ALCHEMY -> listOf(
                Skill("alchemy_basic", "毒雾术", ElementType.WOOD, SkillGrade.YELLOW_MID, 8, 0, false, "释放毒雾攻击"),
                Skill("alchemy_heal", "回春术", ElementType.WOOD, SkillGrade.YELLOW_HIGH, 12, 2, true, "恢复己方生命")
            )
            DiscipleType.ARTIFACT -> listOf(
                Skill("artifact_basic", "火锤击", ElementType.FIRE, SkillGrade.YELLOW_MID, 8, 0, false, "烈火锤击"),
                Skill("artifact_skill1", "铸甲术", ElementType.EARTH, SkillGrade.YELLOW_HIGH, 14, 2, true, "提升自身防御")
            )
            DiscipleType.FORMATION -> listOf(
                Skill("formation_basic", "阵法攻击", ElementType.NONE, SkillGrade.YELLOW_MID, 8, 0, false, "阵法之力攻击"),
                Skill("formation_buff", "聚灵阵", ElementType.NONE, SkillGrade.YELLOW_HIGH, 14, 2, true, "聚灵提升全属性")
            )
            DiscipleType.MERCHANT -> listOf(
                Skill("merchant_basic", "金钱镖", ElementType.METAL, SkillGrade.YELLOW_MID, 8, 0, false, "金钱之力攻击"),
                Skill("merchant_debuff", "商道压制", ElementType.NONE, SkillGrade.YELLOW_HIGH, 12, 2, false, "削弱敌方战意")
            )
            DiscipleType.OUTER -> listOf(
                Skill("outer_basic", "基础拳法", ElementType.NONE, SkillGrade.YELLOW_LOW, 5, 0, false, "外门基础拳法"),
                Skill("outer_defend", "硬气功", ElementType.EARTH, SkillGrade.YELLOW_LOW, 8, 2, true, "硬气功防御")
            )
        }
    }

    /** 按弟子类型随机生成基础属性。 */
    private fun discipleBaseAttrsForType(type: DiscipleType): Attributes {
        // The first five values are random, with the upper bound exclusive. For example, the first
        // SWORD value is 3..7 + 10 = 13..17. The remaining values are fixed per type.
        return when (type) {
            DiscipleType.SWORD -> Attributes(
                Random.nextInt(3, 8) + 10, Random.nextInt(2, 6) + 8,
                Random.nextInt(2, 5) + 6, Random.nextInt(3, 7) + 12,
                Random.nextInt(2, 5) + 7, 0, 0, 0.08, 1.6, 0.02, 0.95, 0.05
            )
            DiscipleType.ALCHEMY -> Attributes(
                Random.nextInt(2, 5) + 7, Random.nextInt(3, 8) + 12,
                Random.nextInt(3, 7) + 10, Random.nextInt(2, 5) + 7,
                Random.nextInt(2, 5) + 8, 0, 0, 0.05, 1.5, 0.03, 0.93, 0.03
            )
            DiscipleType.ARTIFACT -> Attributes(
                Random.nextInt(3, 7) + 9, Random.nextInt(3, 7) + 10,
                Random.nextInt(2, 6) + 8, Random.nextInt(2, 5) + 7,
                Random.nextInt(3, 7) + 10, 0, 0, 0.06, 1.5, 0.05, 0.94, 0.02
            )
            DiscipleType.FORMATION -> Attributes(
                Random.nextInt(2, 6) + 7, Random.nextInt(3, 8) + 11,
                Random.nextInt(3, 8) + 12, Random.nextInt(2, 5) + 8,
                Random.nextInt(2, 6) + 9, 0, 0, 0.05, 1.5, 0.04, 0.94, 0.03
            )
            DiscipleType.MERCHANT -> Attributes(
                Random.nextInt(2, 5) + 7, Random.nextInt(2, 6) + 9,
                Random.nextInt(3, 7) + 10, Random.nextInt(3, 7) + 10,
                Random.nextInt(2, 5) + 8, 0, 0, 0.07, 1.5, 0.02, 0.92, 0.06
            )
            DiscipleType.OUTER -> Attributes(
                Random.nextInt(3, 8) + 8, Random.nextInt(3, 8) + 8,
                Random.nextInt(2, 6) + 8, Random.nextInt(2, 6) + 8,
                Random.nextInt(2, 6) + 8, 0, 0, 0.05, 1.5, 0.0, 0.95, 0.03
            )
        }
    }

}
