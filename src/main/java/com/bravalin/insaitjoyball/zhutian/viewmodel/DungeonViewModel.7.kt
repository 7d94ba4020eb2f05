package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.preset.DungeonEventPool
import kotlin.random.Random

class DungeonViewModel(application: Application) : AndroidViewModel(application) {

    private fun buildEventForCell(cell: DungeonCell, state: DungeonState): DungeonEventState {
        return when (cell.type) {
            // Option order must match the optionIndex branches in resolveEvent.
            DungeonCellType.SEAL -> DungeonEventState(
                title = "古老封印",
                description = "封印符纹明灭不定，强行破开会提升首领威胁，但也可能获得稀有奖励。",
                options = listOf(
                    DungeonEventOption("careful", "细查阵眼", "神识-1", "削弱Boss并获得感悟"),
                    DungeonEventOption("break", "强行破封", "气血-12%", "高奖励，Boss威胁上升"),
                    DungeonEventOption("leave", "绕过封印", "无", "安全离开，回复神识")
                )
            )
            DungeonCellType.MERCHANT -> DungeonEventState(
                title = "秘境商人",
                description = "商人摆出几只封灵匣，里面有丹药、地图与未知残片。",
                options = listOf(
                    DungeonEventOption("buy", "购买封灵匣", "灵石-80", "获得丹药或材料"),
                    DungeonEventOption("map", "交换路线情报", "神识-1", "揭露周围并削弱Boss"),
                    DungeonEventOption("ignore", "警惕离开", "无", "安全通过")
                )
            )
            else -> {
                val event = DungeonEventPool.randomEvent()
                // A spirit beast event picks a wild beast no higher than the player's realm,
                // preferring the same realm most of the time.
                val spiritBeast = if (event.eventType == DungeonEventPool.DungeonEventType.SPIRIT_BEAST) {
                    val candidates = SpiritBeastPool.getAllBeasts().filter { it.realm.order <= state.realm.order }
                    // With no beast at or below the player's realm, this stays null and the pool
                    // event's own choices are used instead.
                    if (candidates.isNotEmpty()) {
                        val sameRealm = candidates.filter { it.realm.order == state.realm.order }
                        // About 70% of the time the pick comes from the same realm; otherwise any
                        // candidate is possible, same realm included.
                        val selected = if (sameRealm.isNotEmpty() && Random.nextFloat() < 0.7f) {
                            sameRealm.random()
                        } else {
                            candidates.random()
                        }
                        // Each wild encounter gets a fresh id from the current millis plus a
                        // random 0..9999, keeping it distinct from the pool template.
                        selected.copy(
                            id = "wild_${System.currentTimeMillis()}_${Random.nextInt(10000)}",
                            isTamed = false
                        )
                    } else null
                } else null
                val options = if (spiritBeast != null) {
                    listOf(
                        DungeonEventOption("fight_beast", "正面战斗", "无", "与${spiritBeast.name}战斗，可尝试捕捉"),
                        DungeonEventOption("leave_beast", "悄悄离开", "无", "安全离开")
                    )
                } else {
                    // Only the first three choices are offered, matching the 0, 1 and else
                    // branches of resolveEvent; index 1 is labelled as the risky one.
                    event.choices.take(3).mapIndexed { index, choice ->
                        DungeonEventOption("event_$index", choice.text, if (index == 1) "风险" else "无", choice.outcome)
                    }.ifEmpty {
                        listOf(DungeonEventOption("event_0", "继续深入", "无", "离开此处"))
                    }
                }
                DungeonEventState(
                    title = event.eventType.label,
                    description = if (spiritBeast != null) {
                        "在${state.nodeName}发现了一只野生${spiritBeast.name}！${spiritBeast.name}散发着${spiritBeast.element.label}的气息，极为罕见！"
                    } else event.description,
                    options = options,
                    spiritBeast = spiritBeast
                )
            }
        }
    }

    private fun resolveEvent(
        cellType: DungeonCellType,
        optionIndex: Int,
        state: DungeonState
    ): EventResult {
        // Rewards scale linearly; with a factor of 2, breaking the seal yields 160 spirit stones.
        val factor = realmFactor(state)
        return when (cellType) {
            DungeonCellType.SEAL -> when (optionIndex) {
                0 -> EventResult("你找出封印阵眼，Boss弱点暴露。", "破解封印阵眼，Boss威胁-2。", spiritSenseDelta = -1, bossThreatDelta = -2, loot = DungeonLootBundle(cultivationDelta = factor * 25, insightDelta = 2), blessings = listOf(bossWeaknessBlessing()))
                // For example, playerMaxHp 500 costs 60 qi-blood; toInt truncates, so the loss is
                // rounded down.
                1 -> EventResult("封印破碎，珍稀材料涌出，但核心妖主被惊动。", "强行破封，Boss威胁+3。", qiBloodDelta = -(state.playerMaxHp * 0.12).toInt(), bossThreatDelta = 3, loot = DungeonLootBundle(spiritStoneDelta = factor * 80, items = generateMaterials(state, 3, Quality.TRUE)))
                else -> EventResult("你绕过封印，神识稍稍恢复。", "绕过封印，神识+2。", spiritSenseDelta = 2)
            }
            DungeonCellType.MERCHANT -> when (optionIndex) {
                0 -> EventResult("你购得封灵匣，里面有可入背包的丹药。", "购买秘境封灵匣。", loot = DungeonLootBundle(items = listOf(createDungeonPill(state))))
                1 -> EventResult("商人指给你一条安全路线，首领气机弱了几分。", "交换秘境路线情报，Boss威胁-1。", spiritSenseDelta = -1, bossThreatDelta = -1, blessings = listOf(DungeonBlessing("merchant_map", "残图指路", "移动神识消耗-1", restBonus = 1)))
                else -> EventResult("你没有与商人交易，安全离开。", "离开秘境商人。")
            }
            else -> {
                // A spirit beast on the current event overrides optionIndex, so every index
                // reaching here resolves as the quiet exit.
                val beast = state.currentEvent?.spiritBeast
                if (beast != null) {
                    EventResult("你悄悄退开，${beast.name}没有发现你。", "离开野生${beast.name}的区域。")
                } else {
                    when (optionIndex) {
                        0 -> EventResult("你谨慎处理机缘，获得稳定收益。", "处理奇遇，获得稳定收益。", loot = DungeonLootBundle(cultivationDelta = factor * 30, insightDelta = 2, items = generateMaterials(state, 1, Quality.SPIRIT)))
                        // For example, playerMaxHp 500 costs 40 qi-blood here.
                        1 -> EventResult("你冒险深入机缘核心，收获更高，Boss威胁也随之上升。", "冒险处理奇遇，Boss威胁+1。", qiBloodDelta = -(state.playerMaxHp * 0.08).toInt(), bossThreatDelta = 1, loot = DungeonLootBundle(spiritStoneDelta = factor * 60, cultivationDelta = factor * 40, items = generateMaterials(state, 2, Quality.MYSTIC)))
                        else -> EventResult("你以守为进，恢复神识并获得临时护体灵纹。", "保守处理奇遇，获得护体灵纹。", spiritSenseDelta = 2, blessings = listOf(DungeonBlessing("guard_mark_${System.currentTimeMillis()}", "护体灵纹", "本次秘境减伤+12%", damageReduction = 0.12)))
                    }
                }
            }
        }
    }
}
