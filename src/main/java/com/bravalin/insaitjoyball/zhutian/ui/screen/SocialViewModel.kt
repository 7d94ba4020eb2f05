/*
 * Keeps a roster of generated NPCs and a log of encounters for the player, exposes both through
 * LiveData, and saves both as JSON strings in SharedPreferences after each change. loadSocial
 * fills npcs from storage, and every interaction method looks up its target in npcs.value,
 * returning quietly when that is null or the id is absent. Interactions clamp favorability to
 * -100..100, replace the NPC at its index in a copied list, write the list back and report the
 * outcome through message. Stone payments, inventory changes and battles run in viewModelScope
 * coroutines through the repositories. A separate preferences file holds gift timestamps and a
 * per-day action counter.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleEngine
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPC
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCAction
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCEngine
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCPersonality
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCRelationship

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * LiveData here is updated with value, so callers must be on the main thread; viewModelScope
 * coroutines resume on the main dispatcher, which allows the same inside launch blocks.
 */
class SocialViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * A snapshot of the NPC at the moment of meeting. It is stored whole inside encounter_list, so
     * later favorability changes in the roster do not alter logged entries.
     */
    data class EncounterEvent(
        val npc: NPC,
        val action: NPCAction,
        val timestamp: Long
    )

    /**
     * Stores npc_list and encounter_list as JSON array strings.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("social_state", Context.MODE_PRIVATE)
    /**
     * Only the realm key is read and only spirit_stones is written here.
     */
    private val cultivatorPrefs: SharedPreferences = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)

    private val cultivatorRepository = CultivatorRepository(AppDatabase.getInstance(application).cultivatorDao())
    /**
     * All three constructor arguments come from the same AppDatabase singleton.
     */
    private val inventoryRepository = InventoryRepository(AppDatabase.getInstance(application).inventoryDao(), AppDatabase.getInstance(application).cultivatorDao(), AppDatabase.getInstance(application))

    /**
     * Newest first, because triggerEncounter inserts at index 0. Updates always assign a new list
     * so that observers get a fresh value.
     */
    val npcs = MutableLiveData<List<NPC>>()
    /**
     * Newest first and kept to at most 20 entries by triggerEncounter.
     */
    val encounters = MutableLiveData<List<EncounterEvent>>()
    /**
     * One-shot status text for the UI; null means nothing is pending (see clearMessage).
     */
    val message = MutableLiveData<String?>()
    /**
     * Filled only by loadGiftItems.
     */
    val giftItems = MutableLiveData<List<Item>>()

    /**
     * Cached realm, refreshed from cultivatorPrefs before each use that depends on it.
     */
    private var playerRealm = RealmType.LIAN_QI

    companion object {
        /**
         * 2 × 60 × 60 × 1000 = 7,200,000 ms, checked against the last_gift_<npcId> timestamps.
         */
        const val GIFT_COOLDOWN_MS = 2 * 60 * 60 * 1000L  // 赠送冷却2小时
        /**
         * Compared with the social_action_<yyyyMMdd> counter in performAction.
         */
        const val MAX_DAILY_SOCIAL_ACTIONS = 10  // 每日社交动作上限
    }

    // 每日社交动作计数
    private val socialPrefs = application.getSharedPreferences("social_limits", Context.MODE_PRIVATE)

    /**
     * With no active cultivator, giftItems keeps its previous value; any repository exception
     * empties it instead.
     */
    fun loadGiftItems() {
        viewModelScope.launch {
            val active = cultivatorRepository.getActiveCultivator() ?: return@launch
            try {
                val consumables = inventoryRepository.getConsumables(active.id)
                val materials = inventoryRepository.getMaterials(active.id)
                val allItems = (consumables + materials).filter {
                    it.type == com.bravalin.insaitjoyball.zhutian.data.model.ItemType.CONSUMABLE ||
                    it.type == com.bravalin.insaitjoyball.zhutian.data.model.ItemType.MATERIAL
                }
                giftItems.value = allItems
            } catch (e: Exception) {
                giftItems.value = emptyList()
            }
        }
    }

    /**
     * Gain is chosen by item quality, not by action string. This path skips the daily limit and
     * the cooldown check, but it stamps last_gift_<npcId>, which blocks performAction's gift_
     * actions for that NPC for two hours.
     */
    fun giftItemToNPC(npcId: String, item: Item) {
        viewModelScope.launch {
            val active = cultivatorRepository.getActiveCultivator() ?: return@launch
            // 计算物品赠送好感增益
            val giftValue = when (item.quality) {
                // Any quality not listed, such as COMMON or SPIRIT, falls to the else branch worth
                // 3.
                Quality.IMMORTAL -> 30
                Quality.HEAVEN -> 20
                Quality.EARTH -> 15
                Quality.TRUE -> 10
                Quality.MYSTIC -> 7
                else -> 3
            }
            // 消耗物品
            try {
                // A failed removal is swallowed, so favorability is still raised below.
                inventoryRepository.removeItem(active.id, item.id, 1)
            } catch (e: Exception) {
                // 忽略失败
            }
            // The roster is read after the suspend calls, so an NPC removed meanwhile ends the
            // coroutine with no message.
            val list = npcs.value ?: return@launch
            val idx = list.indexOfFirst { it.id == npcId }
            if (idx < 0) return@launch
            val npc = list[idx]
            // Example: 95 + 20 = 115 clamps to 100.
            val newFav = (npc.favorability + giftValue).coerceIn(-100, 100)
            // Relationship is left unchanged here, unlike the threshold mapping in performAction.
            val updated = npc.copy(favorability = newFav, lastInteractionTime = System.currentTimeMillis())
            val newList = list.toMutableList()
            newList[idx] = updated
            npcs.value = newList
            saveNPCs(newList)
            // 记录赠送时间
            socialPrefs.edit().putLong("last_gift_$npcId", System.currentTimeMillis()).apply()
            message.value = "赠送${item.name}，好感度+$giftValue（当前$newFav）"
        }
    }

    /**
     * Synchronous restore that replaces both LiveData values wholesale.
     */
    fun loadSocial() {
        loadPlayerRealm()
        npcs.value = loadSavedNPCs()
        encounters.value = loadSavedEncounters()
    }

    private fun loadPlayerRealm() {
        // Both a missing key and an unknown enum name end up as LIAN_QI.
        val str = cultivatorPrefs.getString("realm", "LIAN_QI") ?: "LIAN_QI"
        playerRealm = try {
            RealmType.valueOf(str)
        } catch (_: Exception) {
            RealmType.LIAN_QI
        }
    }

    private fun loadSavedNPCs(): List<NPC> {
        // A missing key or malformed array yields an empty roster; single unparseable entries are
        // dropped through parseNPC returning null.
        val json = prefs.getString("npc_list", null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                parseNPC(arr.getJSONObject(i))
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun loadSavedEncounters(): List<EncounterEvent> {
        val json = prefs.getString("encounter_list", null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.getJSONObject(i)
                // A missing npc or action key throws out of mapNotNull into the outer catch and
                // empties the whole log, while an NPC that fails to parse drops only its own
                // entry.
                val npcObj = obj.getJSONObject("npc")
                val npc = parseNPC(npcObj)
                val actionObj = obj.getJSONObject("action")
                if (npc == null) return@mapNotNull null
                val action = NPCAction(
                    type = actionObj.getString("type"),
                    description = actionObj.getString("description"),
                    effect = actionObj.getString("effect")
                )
                EncounterEvent(npc, action, obj.getLong("timestamp"))
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Required fields use get* and enum valueOf, so a missing key or unknown enum name makes the
     * result null. Skills and techniques default to empty lists, and isAlive and gender default to
     * true.
     */
    private fun parseNPC(obj: JSONObject): NPC? {
        return try {
            NPC(
                id = obj.getString("id"),
                name = obj.getString("name"),
                realm = RealmType.valueOf(obj.getString("realm")),
                realmStage = RealmStage.valueOf(obj.getString("realmStage")),
                personality = NPCPersonality.valueOf(obj.getString("personality")),
                favorability = obj.getInt("favorability"),
                relationship = NPCRelationship.valueOf(obj.getString("relationship")),
                skills = obj.optJSONArray("skills")?.let { arr ->
                    (0 until arr.length()).map { arr.getString(it) }
                } ?: emptyList(),
                techniques = obj.optJSONArray("techniques")?.let { arr ->
                    (0 until arr.length()).map { arr.getString(it) }
                } ?: emptyList(),
                lastInteractionTime = obj.getLong("lastInteractionTime"),
                isAlive = obj.optBoolean("isAlive", true),
                gender = obj.optBoolean("gender", true)
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Rewrites the whole roster each time. apply() updates the in-memory preferences at once and
     * writes to disk later.
     */
    private fun saveNPCs(npcList: List<NPC>) {
        val arr = JSONArray()
        npcList.forEach { arr.put(npcToJSON(it)) }
        prefs.edit().putString("npc_list", arr.toString()).apply()
    }

    /**
     * The layout must match loadSavedEncounters: the npc goes through npcToJSON, the action holds
     * type, description and effect, plus a timestamp.
     */
    private fun saveEncounters(encounterList: List<EncounterEvent>) {
        val arr = JSONArray()
        encounterList.forEach { e ->
            val obj = JSONObject()
            obj.put("npc", npcToJSON(e.npc))
            val actionObj = JSONObject()
            actionObj.put("type", e.action.type)
            actionObj.put("description", e.action.description)
            actionObj.put("effect", e.action.effect)
            obj.put("action", actionObj)
            obj.put("timestamp", e.timestamp)
            arr.put(obj)
        }
        prefs.edit().putString("encounter_list", arr.toString()).apply()
    }

    /**
     * Enums are stored by name so that parseNPC's valueOf can read them back; the keys must stay
     * in step with parseNPC.
     */
    private fun npcToJSON(npc: NPC): JSONObject {
        val obj = JSONObject()
        obj.put("id", npc.id)
        obj.put("name", npc.name)
        obj.put("realm", npc.realm.name)
        obj.put("realmStage", npc.realmStage.name)
        obj.put("personality", npc.personality.name)
        obj.put("favorability", npc.favorability)
        obj.put("relationship", npc.relationship.name)
        val skillsArr = JSONArray()
        npc.skills.forEach { skillsArr.put(it) }
        obj.put("skills", skillsArr)
        val techArr = JSONArray()
        npc.techniques.forEach { techArr.put(it) }
        obj.put("techniques", techArr)
        obj.put("lastInteractionTime", npc.lastInteractionTime)
        obj.put("isAlive", npc.isAlive)
        obj.put("gender", npc.gender)
        return obj
    }

    /**
     * The roster has no size cap here; only the encounter log is trimmed.
     */
    fun triggerEncounter() {
        loadPlayerRealm()
        val npc = NPCEngine.generateNPC(playerRealm)
        val action = NPCEngine.getNPCAction(npc)

        // Add NPC to list
        val currentNPCs = npcs.value?.toMutableList() ?: mutableListOf()
        currentNPCs.add(0, npc)
        npcs.value = currentNPCs
        saveNPCs(currentNPCs)

        // Add encounter event
        val currentEncounters = encounters.value?.toMutableList() ?: mutableListOf()
        currentEncounters.add(0, EncounterEvent(npc, action, System.currentTimeMillis()))
        // Adding one entry at a time keeps the log at 20 or fewer: the 21st insert drops the
        // oldest entry, at the tail.
        if (currentEncounters.size > 20) {
            currentEncounters.removeAt(currentEncounters.size - 1)
        }
        encounters.value = currentEncounters
        saveEncounters(currentEncounters)

        message.value = "${npc.name}${action.description}"
    }

    /**
     * Checks run in this order: roster lookup, daily limit, gift cooldown. Then either a simulated
     * battle runs, or a favorability change happens with an optional stone cost and trade reward.
     * The daily counter rises on the battle path as soon as the coroutine launches; on the other
     * path it rises only once any stone payment succeeds.
     */
    fun performAction(npcId: String, action: String) {
        val list = npcs.value ?: return
        val idx = list.indexOfFirst { it.id == npcId }
        if (idx < 0) return
        val npc = list[idx]

        // 每日动作上限检查
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // The key depends on the device's local date, so the count starts again at zero each day;
        // keys from earlier days remain in the file.
        val dailyActions = socialPrefs.getInt("social_action_$today", 0)
        if (dailyActions >= MAX_DAILY_SOCIAL_ACTIONS) {
            message.value = "今日交互次数已用完（${MAX_DAILY_SOCIAL_ACTIONS}次/日）"
            return
        }

        // 冷却时间检查（仅送礼动作有冷却）
        if (action.startsWith("gift_") && System.currentTimeMillis() - socialPrefs.getLong("last_gift_${npc.id}", 0L) < GIFT_COOLDOWN_MS) {
            // Example: a gift 30 minutes ago leaves 7,200,000 − 1,800,000 = 5,400,000 ms, shown as
            // 90; integer division rounds down.
            val remaining = (GIFT_COOLDOWN_MS - (System.currentTimeMillis() - socialPrefs.getLong("last_gift_${npc.id}", 0L))) / 60000
            message.value = "送礼冷却中，${remaining}分钟后可再送"
            return
        }

        // Based on favorability before this action; the battle path ignores it and recomputes from
        // the fight result.
        val change = NPCEngine.calculateFavorabilityChange(npc.favorability, action)

        // 更新赠送冷却时间
        if (action.startsWith("gift_")) {
            socialPrefs.edit().putLong("last_gift_${npc.id}", System.currentTimeMillis()).apply()
        }

        // Both battle actions run the same fight; only a winner equal to "player" counts as a win,
        // and any other value counts as a loss.
        if (action == "battle_win" || action == "battle_lose") {
            // Real battle decides the actual outcome
            viewModelScope.launch {
                // Player vitality below is cultivationExp as an Int, raised to at least 10,
                // divided by 100, plus 10: exp 0 gives 10 and exp 5,000 gives 60. An NPC of realm
                // order 3 gets vitality 32 and wisdom 17.
                val active = cultivatorRepository.getActiveCultivator() ?: return@launch

            // Build player attributes from cultivator
            val playerAttrs = Attributes(
                vitality = active.cultivationProgress.cultivationExp.toInt().coerceAtLeast(10) / 100 + 10,
                wisdom = active.cultivationProgress.comprehensionInsight,
                critRate = 0.1,
                critDamage = 1.5,
                hitRate = 0.9,
                dodgeRate = 0.1
            )

            // Build NPC attributes
            val npcAttrs = Attributes(
                vitality = npc.realm.order * 8 + 8,
                wisdom = npc.realm.order * 4 + 5,
                critRate = 0.1,
                critDamage = 1.5,
                hitRate = 0.85,
                dodgeRate = 0.08
            )

            // Player HP grows linearly with realm order. For example, order 2 gives 400 HP; the
            // assembler derives attack from vitality.
            val playerUnit = BattleAssembler.assemblePlayerUnit(
                baseHp = active.realm.order * 100 + 200,
                baseMp = active.maxMp,
                baseAttrs = playerAttrs,
                playerSkills = emptyList(),
                playerRealm = active.realm
            )
            // NPC HP uses a smaller slope than the player's. For example, order 2 gives 360 HP.
            // The id is prefixed with "npc_".
            val enemyUnit = BattleAssembler.assembleEnemyUnit(
                id = "npc_${npc.id}",
                name = npc.name,
                hp = npc.realm.order * 90 + 180,
                mp = 0,
                attrs = npcAttrs,
                element = "none"
            )

            val engine = BattleEngine(playerUnit, enemyUnit)
            val result = engine.execute()

                val battleAction = if (result.winner == "player") "battle_win" else "battle_lose"
                // The roster is read again after the fight, so the change applies to the NPC's
                // current favorability and index.
                val current = npcs.value ?: return@launch
                val curIdx = current.indexOfFirst { it.id == npc.id }
                if (curIdx < 0) return@launch
                val curNpc = current[curIdx]
                val actualChange = NPCEngine.calculateFavorabilityChange(curNpc.favorability, battleAction)
                val newFavorability = (curNpc.favorability + actualChange).coerceIn(-100, 100)

                val updated = curNpc.copy(
                    favorability = newFavorability,
                    lastInteractionTime = System.currentTimeMillis()
                )
                val newList = current.toMutableList()
                newList[curIdx] = updated
                npcs.value = newList
                saveNPCs(newList)

                // Negative numbers already print with a minus sign, so only non-negative ones get
                // "+".
                val sign = if (actualChange >= 0) "+" else ""
                val resultText = if (result.winner == "player") "获胜" else "落败"
                message.value = "切磋$resultText！${result.turns}回合结束，好感度${sign}${actualChange}（当前${newFavorability}）"
            }
            // Written at launch, before the fight's coroutine finishes.
            socialPrefs.edit().putInt("social_action_$today", dailyActions + 1).apply()
            return
        }

        // Non-battle actions
        val newFavorability = (npc.favorability + change).coerceIn(-100, 100)

        // The bands are: ≤ −60 ENEMY, −59..−20 STRANGER, −19..19 ACQUAINTANCE, 20..59 FRIEND; 60
        // and above keeps the current relationship. Example: 45 maps to FRIEND, so an NPC below 60
        // loses any higher relationship.
        val newRelationship = when {
            newFavorability <= -60 -> NPCRelationship.ENEMY
            newFavorability <= -20 -> NPCRelationship.STRANGER
            newFavorability < 20 -> NPCRelationship.ACQUAINTANCE
            newFavorability < 60 -> NPCRelationship.FRIEND
            else -> npc.relationship
        }

        // 灵石消耗：贸易需要消耗200灵石，送礼消耗对应灵石
        val stoneCost = when (action) {
            "trade" -> 200
            "gift_small" -> 100
            "gift_large" -> 500
            else -> 0
        }
        // The balance check and deduction run first in the coroutine, and the NPC update and
        // message below follow only once the stones are paid.
        viewModelScope.launch {
            // The balance comes from the repository, not from preferences. On a shortfall the
            // coroutine ends before the NPC update, the result message and the daily count.
            if (stoneCost > 0) {
                val active = cultivatorRepository.getActiveCultivator()
                if (active == null || active.spiritStones < stoneCost) {
                    message.value = "灵石不足！需要${stoneCost}灵石"
                    return@launch
                }
                // Passing a negative amount makes the add a deduction.
                cultivatorRepository.addSpiritStones(active.id, -stoneCost.toLong())
                val fresh = cultivatorRepository.getActiveCultivator()
                if (fresh != null) {
                    // commit() writes synchronously, so cultivatorPrefs reflects the database
                    // balance right after the deduction.
                    cultivatorPrefs.edit().putLong("spirit_stones", fresh.spiritStones).commit()
                }
            }

        // Built from the npc captured before launch, but placed at the id's current index in the
        // latest roster.
        val updated = npc.copy(
            favorability = newFavorability,
            relationship = newRelationship,
            lastInteractionTime = System.currentTimeMillis()
        )

        val newList = (npcs.value ?: list).toMutableList()
        val curIdx = newList.indexOfFirst { it.id == npcId }
        if (curIdx < 0) return@launch
        newList[curIdx] = updated
        npcs.value = newList
        saveNPCs(newList)

        // Unrecognised action strings are shown as they are.
        val actionName = when (action) {
            "praise" -> "称赞"
            "gift_small" -> "赠送小礼"
            "gift_large" -> "赠送厚礼"
            "insult" -> "出言挑衅"
            "battle_win" -> "切磋获胜"
            "battle_lose" -> "切磋落败"
            "dual_cultivation" -> "双修"
            "trade" -> "交易"
            else -> action
        }
        val sign = if (change >= 0) "+" else ""

        // 贸易获得物品奖励
        if (action == "trade") {
            // A nested launch, so the daily count below is written before the reward is granted.
            viewModelScope.launch {
                val active = cultivatorRepository.getActiveCultivator()
                if (active != null) {
                    val tradeItems = listOf(
                        Item(type = ItemType.MATERIAL, name = "灵草", quality = Quality.COMMON, quantity = 2, description = "交易所得", materialType = MaterialType.HERB),
                        Item(type = ItemType.MATERIAL, name = "青铜", quality = Quality.COMMON, quantity = 2, description = "交易所得", materialType = MaterialType.ORE),
                        Item(type = ItemType.CONSUMABLE, name = "凝气丹", quality = Quality.COMMON, quantity = 1, description = "交易所得丹药", consumableType = ConsumableType.PILL),
                        Item(type = ItemType.MATERIAL, name = "灵露", quality = Quality.SPIRIT, quantity = 1, description = "交易所得灵材", materialType = MaterialType.HERB)
                    )
                    // Each of the four rewards has an equal chance.
                    val reward = tradeItems.random()
                    inventoryRepository.addItem(active.id, reward)
                    message.value = "${npc.name}·${actionName} → 好感度${sign}${change}（当前${newFavorability}），获得${reward.name}x${reward.quantity}"
                } else {
                    message.value = "${npc.name}·${actionName} → 好感度${sign}${change}（当前${newFavorability}）"
                }
            }
        } else {
            message.value = "${npc.name}·${actionName} → 好感度${sign}${change}（当前${newFavorability}）"
        }
        // On this path the count rises only after any stone payment has gone through.
        socialPrefs.edit().putInt("social_action_${today}", dailyActions + 1).apply()
        }
    }

    /**
     * Eligibility is left wholly to NPCEngine.canBecomeDaoPartner. On success only the
     * relationship and timestamp change, and the daily limit is not used.
     */
    fun requestDaoPartner(npcId: String) {
        val list = npcs.value ?: return
        val idx = list.indexOfFirst { it.id == npcId }
        if (idx < 0) return
        val npc = list[idx]
        if (NPCEngine.canBecomeDaoPartner(npc)) {
            val updated = npc.copy(relationship = NPCRelationship.DAO_PARTNER, lastInteractionTime = System.currentTimeMillis())
            val newList = list.toMutableList()
            newList[idx] = updated
            npcs.value = newList
            saveNPCs(newList)
            message.value = "与${npc.name}结为道侣！"
        } else {
            message.value = "条件不足：需好感度≥80且关系为好友"
        }
    }

    /**
     * playerRealm is refreshed first because canBecomeMaster receives it.
     */
    fun requestMaster(npcId: String) {
        loadPlayerRealm()
        val list = npcs.value ?: return
        val idx = list.indexOfFirst { it.id == npcId }
        if (idx < 0) return
        val npc = list[idx]
        if (NPCEngine.canBecomeMaster(npc, playerRealm)) {
            val updated = npc.copy(relationship = NPCRelationship.MASTER, lastInteractionTime = System.currentTimeMillis())
            val newList = list.toMutableList()
            newList[idx] = updated
            npcs.value = newList
            saveNPCs(newList)
            message.value = "拜${npc.name}为师！"
        } else {
            message.value = "条件不足：需对方境界高于你2阶且好感度≥60"
        }
    }

    /**
     * Resets message to null so the UI does not show the same text again.
     */
    fun clearMessage() {
        message.value = null
    }
}
