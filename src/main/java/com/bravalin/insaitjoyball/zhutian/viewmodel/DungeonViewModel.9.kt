package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlin.random.Random

class DungeonViewModel(application: Application) : AndroidViewModel(application) {

    private val dungeonPrefs: SharedPreferences =
        application.getSharedPreferences("zhutian_dungeon", Context.MODE_PRIVATE)
    private val gossipPrefs: SharedPreferences =
        application.getSharedPreferences("zhutian_gossip", Context.MODE_PRIVATE)

    private fun generateBlessingChoices(isBoss: Boolean): List<DungeonBlessing> {
        if (isBoss) return emptyList()
        // One of the four blessings is dropped at random on every call. Boss nodes get no choices
        // at all.
        return listOf(
            DungeonBlessing("atk_${System.nanoTime()}", "剑气残意", "本次秘境攻击+15%", attackMultiplier = 0.15),
            DungeonBlessing("def_${System.nanoTime()}", "护体灵纹", "本次秘境减伤+15%", defenseMultiplier = 0.15),
            DungeonBlessing("loot_${System.nanoTime()}", "探宝灵感", "后续资源奖励+1", lootTier = 1),
            DungeonBlessing("sense_${System.nanoTime()}", "稳息诀", "立即回复2点神识，移动消耗-1", awarenessBonus = 1)
        ).shuffled().take(3)
    }

    private fun bossWeaknessBlessing(): DungeonBlessing =
        DungeonBlessing("boss_weak_${System.nanoTime()}", "首领弱点", "Boss战力下降", bossDebuff = 2)

    private fun generateMaterials(state: DungeonState, count: Int, preferred: Quality): List<Item> {
        val stage = stageForRealm(state.realm)
        val catalog = SinglePlayerContentCatalog.materialsForStage(stage)
        val fallbackNames = listOf("灵露", "凝气草", "青铜", "妖王精华", "命格碎片")
        return List(count) {
            // With an empty catalog, the name comes from the fallback list and the quality from
            // `preferred`. The category is then inferred from the name.
            val spec = catalog.randomOrNull()
            val materialName = spec?.name ?: fallbackNames.random()
            Item(
                name = materialName,
                type = ItemType.MATERIAL,
                quantity = 1,
                quality = rollDropQuality(spec?.quality ?: preferred, preferred),
                description = "${state.nodeName}秘境所得，可用于炼造或任务。",
                materialCategory = spec?.category ?: if (materialName.contains("碎片") || materialName.contains("精华")) MaterialType.AUX else MaterialType.TCDB
            )
        }
    }

    private fun rollDropQuality(expectedQuality: Quality, preferred: Quality): Quality {
        // The roll starts from the higher of the two qualities. The odds are 35% unchanged, 28%
        // one step down, 20% two down, 12% three down and 5% one step up. Drops are floored at
        // order 0 and rises are capped at DIVINE.
        val baseOrder = maxOf(expectedQuality.order, preferred.order)
        val roll = Random.nextDouble()
        val adjustedOrder = when {
            roll < 0.35 -> baseOrder
            roll < 0.63 -> (baseOrder - 1).coerceAtLeast(0)
            roll < 0.83 -> (baseOrder - 2).coerceAtLeast(0)
            roll < 0.95 -> (baseOrder - 3).coerceAtLeast(0)
            else -> (baseOrder + 1).coerceAtMost(Quality.DIVINE.order)
        }
        // If no entry has the computed order, the result falls back to COMMON.
        return Quality.entries.firstOrNull { it.order == adjustedOrder } ?: Quality.COMMON
    }

    private fun createDungeonPill(state: DungeonState): Item {
        val modifier = realmFactor(state)
        return Item(
            name = if (state.realm.order >= RealmType.ZHU_JI.order) "聚灵丹" else "凝气丹",
            type = ItemType.CONSUMABLE,
            quantity = 1,
            quality = if (state.realm.order >= RealmType.ZHU_JI.order) Quality.SPIRIT else Quality.COMMON,
            consumableType = ConsumableType.PILL,
            effects = listOf(
                EffectConfig(
                    type = EffectType.CONSUME_GAIN_CULTIVATION_EXP,
                    trigger = EffectTrigger.ON_CONSUME,
                    params = mapOf("value" to 180 * modifier)
                )
            ),
            description = "秘境封灵匣所得，服用后获得修为。"
        )
    }

    private fun createDungeonArtifact(state: DungeonState): Item {
        val slot = listOf(EquipmentSlot.WEAPON, EquipmentSlot.ARMOR, EquipmentSlot.ACCESSORY).random()
        val forcedQuality = Random.nextDouble()
        // The split is 60% SPIRIT and 25% MYSTIC. The last 15% yields TRUE only on an S rating,
        // otherwise MYSTIC.
        val quality = when {
            forcedQuality < 0.6 -> Quality.SPIRIT
            forcedQuality < 0.85 -> Quality.MYSTIC
            else -> if (state.rating == "S") Quality.TRUE else Quality.MYSTIC
        }
        val stat = if (slot == EquipmentSlot.WEAPON) "spirit" else "vitality"
        return Item(
            name = "${state.nodeName.take(2)}遗宝",
            type = ItemType.ARTIFACT,
            quantity = 1,
            quality = quality,
            slot = slot,
            effects = listOf(
                EffectConfig(
                    EffectType.STAT_MODIFIER,
                    EffectTrigger.ON_STAT_CALC,
                    mapOf("stat" to stat, "modType" to "flat", "value" to 8 + state.realm.order * 2)
                )
            ),
            description = "秘境首领掉落的法宝，可装备或回收。"
        )
    }

    private fun finishRun(state: DungeonState, escaped: Boolean, message: String): DungeonState {
        // Integer percent of visited cells; the size is floored at 1 so an empty grid gives 0
        // instead of dividing by zero. For example, 20 of 40 visited gives 50.
        val exploredRate = state.cells.count { it.visited } * 100 / state.cells.size.coerceAtLeast(1)
        // The escape penalty applies only when the boss is still alive. For example, 50 explored
        // plus 1 elite kill (8) plus 2 awareness (4) gives 62, which rates B; escaping without the
        // boss drops it to 47, which rates C.
        val score = exploredRate +
            state.stats.eliteKills * 8 +
            state.stats.eventsResolved * 4 +
            state.stats.resourcesCollected * 3 +
            (if (state.stats.bossKilled) 35 else 0) + state.awareness * 2 - (if (escaped && !state.stats.bossKilled) 15 else 0)
        val rating = when {
            score >= 100 -> "S"
            score >= 75 -> "A"
            score >= 50 -> "B"
            else -> "C"
        }
        // 有待完成的法宝收集时，结算即点亮探索完成标记
        if (dungeonPrefs.getBoolean("pending_collect_for_artifact", false)) {
            dungeonPrefs.edit().putBoolean("last_explore_completed", true).apply()
        }

        // Stones and exp scale with realmFactor. For example, an A rating at realm order 2 gives
        // 100 * 3 = 300 of each. A C rating adds no items and no comprehension.
        val loot = when (rating) {
            "S" -> DungeonLootBundle(
                spiritStones = 160 * realmFactor(state),
                exp = 160 * realmFactor(state),
                comprehension = 8,
                items = generateMaterials(state, 3, Quality.TRUE)
            )
            "A" -> DungeonLootBundle(
                spiritStones = 100 * realmFactor(state),
                exp = 100 * realmFactor(state),
                comprehension = 5,
                items = generateMaterials(state, 2, Quality.MYSTIC)
            )
            "B" -> DungeonLootBundle(
                spiritStones = 60 * realmFactor(state),
                exp = 60 * realmFactor(state),
                items = generateMaterials(state, 1, Quality.SPIRIT)
            )
            else -> DungeonLootBundle(
                spiritStones = 25 * realmFactor(state),
                exp = 25 * realmFactor(state)
            )
        }

        // lastMessage is set in a second copy, after the settlement fields are filled in.
        return state.copy(
            phase = DungeonPhase.SETTLED,
            rating = rating,
            pendingBattle = null,
            pendingEvent = null,
            pendingLoot = null,
            runSpiritStones = state.runSpiritStones + loot.spiritStones,
            runExp = state.runExp + loot.exp,
            runComprehension = state.runComprehension + loot.comprehension,
            runLootItems = state.runLootItems + loot.items,
            stats = state.stats.copy(escaped = escaped),
            logs = state.logs + "秘境结算评级：$rating。"
        ).copy(lastMessage = message)
    }

    /**
     * The +1 keeps every reward multiplier at least 1 when the realm order is 0.
     */
    private fun realmFactor(state: DungeonState): Int = state.realm.order + 1

    private fun strategyLabel(strategy: String): String = when (strategy) {
        "burst" -> "全力爆发"
        "guard" -> "护体周旋"
        else -> "稳扎稳打"
    }

    private fun DungeonLootBundle.hasAnyReward(): Boolean =
        spiritStones != 0 || exp != 0 || comprehension != 0 || items.isNotEmpty()

    /**
     * Ties return `first`.
     */
    private fun maxQuality(first: Quality, second: Quality): Quality =
        if (first.order >= second.order) first else second

    /**
     * This `when` is exhaustive with no else, so adding a RealmType requires a new mapping here.
     */
    private fun stageForRealm(realm: RealmType): SinglePlayerContentCatalog.UnlockStage = when (realm) {
        RealmType.LIAN_QI -> SinglePlayerContentCatalog.UnlockStage.QI_LATE
        RealmType.ZHU_JI -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_LATE
        RealmType.JIN_DAN -> SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE
        RealmType.YUAN_YING -> SinglePlayerContentCatalog.UnlockStage.NASCENT_SOUL
        RealmType.HUA_SHEN -> SinglePlayerContentCatalog.UnlockStage.SPIRIT_TRANSFORM
        RealmType.LIAN_XU -> SinglePlayerContentCatalog.UnlockStage.VOID_REFINING
        RealmType.HE_TI -> SinglePlayerContentCatalog.UnlockStage.BODY_INTEGRATION
        RealmType.DA_CHENG -> SinglePlayerContentCatalog.UnlockStage.GREAT_SUCCESS
        RealmType.DU_JIE -> SinglePlayerContentCatalog.UnlockStage.TRIBULATION
    }

    private data class EventResult(
        val message: String,
        val log: String,
        val hpChange: Int = 0,
        val awarenessChange: Int = 0,
        val bossThreatChange: Int = 0,
        val loot: DungeonLootBundle = DungeonLootBundle(),
        val blessing: List<DungeonBlessing> = emptyList()
    )

    // 灵兽捕获保存到SharedPreferences
    private fun saveCapturedBeast(beast: com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast) {
        try {
            val prefs = getApplication<android.app.Application>().getSharedPreferences("spirit_beast", android.content.Context.MODE_PRIVATE)
            val existing = prefs.getString("captured_beasts", null)
            val type = object : TypeToken<MutableList<SpiritBeast>>() {}.type
            // Stored JSON that fails to parse is treated as an empty list, so this write then
            // replaces it with only the new beast.
            val beasts: MutableList<SpiritBeast> = if (existing != null) {
                try { JsonHelper.gson.fromJson(existing, type) ?: mutableListOf() } catch (e: Exception) { mutableListOf() }
            } else mutableListOf()
            beasts.add(beast)
            prefs.edit().putString("captured_beasts", JsonHelper.gson.toJson(beasts)).apply()
            android.util.Log.d("DungeonVM", "灵兽捕捉成功: ${beast.name} (${beast.id})")
        } catch (e: Exception) {
            android.util.Log.e("DungeonVM", "保存捕获灵兽失败", e)
        }
    }

    private fun writeGossip(type: String, description: String) {
        val timestamp = System.currentTimeMillis()
        // There is one key per calendar day, formatted with the device's default locale and
        // timezone.
        val dateKey = "game_events_" + java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date(timestamp))
        // The set from getStringSet is copied before it is modified, as SharedPreferences
        // requires. Entries are made distinct by their millisecond timestamp prefix.
        val currentSet = gossipPrefs.getStringSet(dateKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        currentSet.add("$timestamp:$type:$description")
        gossipPrefs.edit().putStringSet(dateKey, currentSet).apply()
    }

}
