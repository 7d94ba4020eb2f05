package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.DiscipleType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import kotlin.random.Random
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences = application.getSharedPreferences("zhutian_game", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(
        com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase.getInstance(application).cultivatorDao()
    )

    private val _disciples = MutableLiveData<List<SectDisciple>>()
    private val _message = MutableLiveData<String>()

    /**
     * 培养弟子：消耗灵石，等级+1，按类型提升属性，到达特定等级时领悟新技能。
     * 仅宗主可用，每日有次数上限。
     */
    fun trainDisciple(discipleId: String) {
        // viewModelScope runs on the main dispatcher, which lets the LiveData values be set
        // directly instead of posted.
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                _message.value = "请先创建角色。"
                return@launch
            }
            val isMaster = prefs.getBoolean("is_master", false)
            if (!isMaster) {
                _message.value = "只有宗主才能培养弟子，客卿无此权限。"
                return@launch
            }
            val dailyUsed = progress.getDaily("sect_train_disciple")
            // The daily limit is checked before the level cap and the cost, so a refused attempt
            // never uses up one of the 10 daily uses. The 10th use passes here with dailyUsed at
            // 9.
            if (dailyUsed >= 10) {
                _message.value = "今日弟子培养次数已用完（10/日）。"
                return@launch
            }
            val cost = 300L
            if (cultivator.spiritStones < cost) {
                _message.value = "培养弟子需${cost} 灵石，当前灵石不足。"
                return@launch
            }

            // This edits a copy of the loaded list. If no disciples have been loaded yet, it is
            // empty and every id falls through to "弟子不存在".
            val current = _disciples.value?.toMutableList() ?: mutableListOf()
            val idx = current.indexOfFirst { it.id == discipleId }
            if (idx < 0) { _message.value = "弟子不存在。"; return@launch }
            val disciple = current[idx]

            val maxLevel = 20
            // Training adds one level per call, so 19 is the last level that can train and 20 is
            // the highest level reached.
            if (disciple.level >= maxLevel) {
                _message.value = "「${disciple.name}」已达等级上限，需突破境界后方可继续培养。"
                return@launch
            }

            val newLevel = disciple.level + 1
            val newAttrs = trainAttrsByType(disciple)
            val newSkill = unlockSkillAtLevel(disciple.type, newLevel)
            val newSkills = disciple.skills.toMutableList()
            // A skill is added only if no skill with the same id is already owned, so the level 5
            // and level 10 skills are never duplicated.
            val bonusSkillMsg = if (newSkill != null && !newSkills.any { it.id == newSkill.id }) {
                newSkills.add(newSkill)
                "，领悟新技能「${newSkill.name}」！"
            } else ""

            current[idx] = disciple.copy(
                level = newLevel,
                exp = disciple.exp + 100,
                attributes = newAttrs,
                maxHp = disciple.maxHp + 3 + Random.nextInt(1, 5),
                maxMp = disciple.maxMp + 2 + Random.nextInt(1, 3),
                skills = newSkills
            )

            // Spirit stones are saved first, then the disciple list, then the daily counter, so a
            // use only counts toward the limit after both saves have run.
            cultivatorRepository.saveCultivator(
                cultivator.copy(spiritStones = cultivator.spiritStones - cost)
            )
            saveDisciples(current)
            progress.incrementDaily("sect_train_disciple")
            loadMembers()
            _message.value = "「${disciple.name}」培养成功，等级提升至$newLevel$bonusSkillMsg！"
        }
    }

    /** 按弟子类型培养属性（不同类型属性方向不同） */
    private fun trainAttrsByType(d: SectDisciple): Attributes {
        val a = d.attributes
        // boost is 1 to 3. A type's lead stat gains boost + 1 (2 to 4), and each nextInt(0, 2)
        // adds 0 or 1.
        val boost = Random.nextInt(1, 4)
        // This when has no else branch, so adding a DiscipleType means adding a branch here.
        return when (d.type) {
            DiscipleType.SWORD -> a.copy(
                vitality = a.vitality + boost,
                speed = a.speed + boost + 1,
                critRate = (a.critRate + 0.005).coerceAtMost(0.30),
                spirit = a.spirit + Random.nextInt(0, 2),
                wisdom = a.wisdom + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.ALCHEMY -> a.copy(
                spirit = a.spirit + boost + 1,
                wisdom = a.wisdom + boost,
                vitality = a.vitality + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.ARTIFACT -> a.copy(
                willpower = a.willpower + boost + 1,
                spirit = a.spirit + boost,
                damageReduction = (a.damageReduction + 0.005).coerceAtMost(0.20),
                vitality = a.vitality + Random.nextInt(0, 2),
                wisdom = a.wisdom + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2)
            )
            DiscipleType.FORMATION -> a.copy(
                wisdom = a.wisdom + boost + 1,
                spirit = a.spirit + boost,
                vitality = a.vitality + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.MERCHANT -> a.copy(
                speed = a.speed + boost,
                wisdom = a.wisdom + boost,
                spirit = a.spirit + Random.nextInt(0, 2),
                vitality = a.vitality + Random.nextInt(0, 2),
                dodgeRate = (a.dodgeRate + 0.005).coerceAtMost(0.15),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.OUTER -> a.copy(
                vitality = a.vitality + boost,
                spirit = a.spirit + boost,
                wisdom = a.wisdom + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
        }
    }

    /** 等级特定技能领悟 */
    private fun unlockSkillAtLevel(type: DiscipleType, level: Int): Skill? {
        // Only exact levels 5 and 10 grant a skill, and every other level returns null. Since
        // training raises the level by one each time, neither threshold is ever skipped.
        return when {
            type == DiscipleType.SWORD && level == 5 ->
                Skill("sword_skill2", "剑意", ElementType.METAL, SkillGrade.MYSTIC_LOW, 20, 3, false, "剑意凝形，强力攻击")
            type == DiscipleType.SWORD && level == 10 ->
                Skill("sword_ult", "万剑归宗", ElementType.METAL, SkillGrade.MYSTIC_HIGH, 30, 4, false, "万剑齐发，宗门剑道绝学")
            type == DiscipleType.ALCHEMY && level == 5 ->
                Skill("alchemy_skill2", "灵丹术", ElementType.WOOD, SkillGrade.MYSTIC_LOW, 18, 3, true, "炼制灵丹恢复大量生命")
            type == DiscipleType.ALCHEMY && level == 10 ->
                Skill("alchemy_ult", "九转回春", ElementType.WOOD, SkillGrade.MYSTIC_HIGH, 28, 4, true, "起死回生之术")
            type == DiscipleType.ARTIFACT && level == 5 ->
                Skill("artifact_skill2", "熔金术", ElementType.FIRE, SkillGrade.MYSTIC_LOW, 20, 3, false, "熔金化铁，强力火攻")
            type == DiscipleType.ARTIFACT && level == 10 ->
                Skill("artifact_ult", "天火炼器", ElementType.FIRE, SkillGrade.MYSTIC_HIGH, 30, 4, false, "天火炼器之威")
            type == DiscipleType.FORMATION && level == 5 ->
                Skill("formation_skill2", "困敌阵", ElementType.NONE, SkillGrade.MYSTIC_LOW, 18, 3, false, "阵法困敌，削弱敌方")
            type == DiscipleType.FORMATION && level == 10 ->
                Skill("formation_ult", "天地大阵", ElementType.NONE, SkillGrade.MYSTIC_HIGH, 28, 4, false, "天地阵法，攻防一体")
            type == DiscipleType.MERCHANT && level == 5 ->
                Skill("merchant_skill2", "重金悬赏", ElementType.METAL, SkillGrade.MYSTIC_LOW, 20, 3, false, "重金悬赏，强力一击")
            type == DiscipleType.MERCHANT && level == 10 ->
                Skill("merchant_ult", "富可敌国", ElementType.METAL, SkillGrade.MYSTIC_HIGH, 28, 4, false, "财富之力，势不可挡")
            type == DiscipleType.OUTER && level == 5 ->
                Skill("outer_skill2", "铁山靠", ElementType.EARTH, SkillGrade.YELLOW_HIGH, 14, 2, false, "铁山靠击，刚猛攻击")
            type == DiscipleType.OUTER && level == 10 ->
                Skill("outer_ult", "外门绝学", ElementType.NONE, SkillGrade.MYSTIC_LOW, 22, 3, false, "外门弟子终极绝学")
            else -> null
        }
    }

    fun getRaidTargets(): List<RaidTarget> {
        // The level comes from prefs and defaults to 1. The required power scales with it, so at
        // level 3 raid_1 needs 3 * 100 + 800 = 1100.
        val level = prefs.getInt("level", 1)
        return listOf(
            RaidTarget("raid_1", "黑水宗分舵", "筑基", level * 100 + 800, "灵石200、声望20"),
            RaidTarget("raid_2", "血煞门据点", "金丹", level * 200 + 1500, "灵石500、声望50、突破丹概率掉落"),
            RaidTarget("raid_3", "幽冥教坛", "元婴", level * 400 + 3000, "灵石1000、声望100、稀有材料"),
            RaidTarget("raid_4", "魔道联军", "化神", level * 800 + 6000, "灵石2000、声望200、天品材料")
        )
    }

}
