package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.ui.screen.ExtraItem
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import kotlinx.coroutines.launch

/**
 * Builds, stores and activates a new cultivator with starter skills, technique and kit. Runs in
 * viewModelScope and returns the launched Job.
 */
fun GameViewModel.createCharacter(
    originExtraStones: Int,
    name: String,
    spiritualRoots: List<SpiritualRoot>,
    fates: List<PreHeavenFate>,
    gender: GenderType,
    origin: String,
    personality: String,
    originExtraItems: List<ExtraItem>
) = viewModelScope.launch {
    // 计算初始属性
    val attrs = Attributes(
        stampina = 12,
        strength = 12,
        sensitivity = 10,
        burstPower = 10,
        endurance = 10,
        critRate = 0.03,
        critDamage = 1.5,
        naturalReturnRate = 0.02,
        hitRate = 0.95,
        dodgeRate = 0.03
    )

    // Base 1200 plus the origin bonus, with reincarnation stones added later. For example, 1200 +
    // 300 + 500 gives 2000.
    val startingStones = 1200L + originExtraStones
    // 读取转世奖励
    val reincarnateBonusPrefs = getApplication<Application>()
        .getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE)
    // Missing keys read as zero, so without a stored reincarnation there is no bonus.
    val reincarnateStones = reincarnateBonusPrefs.getInt("reincarnate_bonus_stones", 0).toLong()
    val reincarnateExpBonus = reincarnateBonusPrefs.getFloat("reincarnate_cultivation_bonus", 0f)

    val starterSkills = listOf(
        Skill(
            name = "灵气。",
            element = ElementType.FIRE,
            grade = SkillGrade.YELLOW_LOW,
            spellPowerCost = 8,
            cooldown = 2,
            description = "凝聚灵气斩出，对敌造成伤害。",
            effects = listOf(
                EffectConfig(
                    type = EffectType.DAMAGE,
                    params = mapOf("multiplier" to 2.0)
                )
            )
        ),
        Skill(
            name = "玄气。",
            element = ElementType.WATER,
            grade = SkillGrade.YELLOW_LOW,
            spellPowerCost = 15,
            cooldown = 3,
            description = "玄气凝聚一击，伤害更高。",
            effects = listOf(
                EffectConfig(
                    type = EffectType.DAMAGE,
                    params = mapOf("multiplier" to 3.0)
                )
            )
        ),
        Skill(
            name = "护体真元",
            element = ElementType.EARTH,
            grade = SkillGrade.YELLOW_LOW,
            spellPowerCost = 6,
            cooldown = 4,
            isDefense = true,
            description = "凝聚真元护体，减少受到的伤害。",
            effects = listOf(
                EffectConfig(
                    type = EffectType.ADD_BUFF,
                    params = mapOf("buffType" to "shield", "duration" to 2)
                )
            )
        )
    )

    val starterTechniques = listOf(
        Technique(
            name = "吐纳。",
            description = "基础吐纳之法，修炼速度微增。",
            grade = SkillGrade.YELLOW_LOW,
            element = ElementType.WOOD,
            realm = RealmType.LIAN_QI,
            effects = listOf(
                EffectConfig(
                    type = EffectType.RETREAT_CULTIVATION_BONUS,
                    params = mapOf("rate" to 0.1)
                )
            )
        )
    )

    // Health and spell power start full, and experience starts at 0 of a 1000 cap. Roots, fates,
    // skills and techniques are stored as Gson JSON strings.
    val newCultivator = Cultivator(
        name = name.trim(),
        gender = gender,
        origin = origin,
        personality = personality,
        state = "active",
        healthMax = 120,
        health = 120,
        spellPowerMax = 96,
        spellPower = 96,
        attributes = attrs,
        spiritStones = startingStones + reincarnateStones,
        cultivationProgress = CultivationProgress(
            cultivationExp = 0L,
            expCap = 1000L,
            comprehensionInsight = 20
        ),
        spiritualRootsJson = JsonHelper.gson.toJson(spiritualRoots),
        fatesJson = JsonHelper.gson.toJson(fates),
        skillsJson = JsonHelper.gson.toJson(starterSkills),
        techniquesJson = JsonHelper.gson.toJson(starterTechniques)
    )

    // The returned cultivator is used from here on, since its id feeds the starter kit and the
    // active-id pref.
    val cultivator = cultivatorRepository.createNewCultivator(name.trim(), newCultivator)

    // 赠送初始道具
    grantStarterKit(cultivator.id, originExtraItems)

    // Only a positive bonus is written; a zero bonus leaves prefs untouched.
    if (reincarnateExpBonus > 0f) {
        prefs.edit().putFloat("reincarnate_cultivation_bonus", reincarnateExpBonus).apply()
    }

    // The local cultivator shadows the view-model property, hence the qualified receiver.
    this@createCharacter.cultivator.value = cultivator
    cultivatorPrefs.edit()
        .putString("active_cultivator_id", cultivator.id)
        .putString("realm", cultivator.realm.name)
        .putLong("spirit_stones", cultivator.spiritStones)
        .apply()
    // characterCreated is raised last, after the active time, pending yield and loading flag are
    // settled.
    markActiveNow()
    pendingYield.value = null
    isLoading.value = false
    characterCreated.value = true
}
