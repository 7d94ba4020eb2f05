/*
 * Runs a timed daily auction and a black market for the active cultivator, and turns won lots and
 * purchases into inventory items. loadAuctionHouse reads the cultivator, checks a per-day key in
 * SharedPreferences and, if no auction has run today, builds the lot list and starts a chain:
 * startNextAuction opens a lot, runAuctionLoop ticks it once per second through the engine, and
 * finishCurrentAuction settles it, then advances the index and calls startNextAuction again. The
 * chain shares isAuctionRunning, allItems and currentItemIndex with passAuction and
 * refreshAuctions. Player wins and black-market deals deduct spirit stones through the repository
 * and update the cached spiritStones LiveData locally.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.market.AuctionHouseEngine
import com.bravalin.insaitjoyball.zhutian.engine.market.AuctionItem
import com.bravalin.insaitjoyball.zhutian.engine.market.AuctionState
import com.bravalin.insaitjoyball.zhutian.engine.market.BlackMarketItem
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AuctionHouseViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(),
        database.cultivatorDao(),
        database
    )
    /**
     * Holds only the "auction_date" key, written when the last lot of a day finishes and removed
     * on manual refresh.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("auction_house", Application.MODE_PRIVATE)

    /** 当前拍卖状态 */
    val auctionState = MutableLiveData<AuctionState?>(null)

    /** 黑市商品列表 */
    val blackMarketItems = MutableLiveData<List<BlackMarketItem>>(emptyList())

    /** 玩家灵石 */
    val spiritStones = MutableLiveData(0L)

    /** 当前境界 */
    val currentRealm = MutableLiveData(RealmType.LIAN_QI)

    /** 提示消息 */
    val message = MutableLiveData<String?>(null)

    /** 交易流水日志 */
    val transactionLog = MutableLiveData<List<String>>(emptyList())

    /**
     * The timer coroutine loops only while this is true, so clearing it stops ticking. It is
     * cleared by finishCurrentAuction, passAuction and refreshAuctions, and set again when each
     * new lot opens.
     */
    private var isAuctionRunning = false

    /** 今日拍卖行是否已举行过 */
    private var auctionStartedToday = false

    /** 拍卖行待拍品列表 */
    private var allItems: List<AuctionItem> = emptyList()

    /** 当前拍卖的物品索引 */
    private var currentItemIndex = 0

    /**
     * Must run before the auction can start, because startNextAuction depends on allItems that
     * only this method or refreshAuctions fills.
     */
    fun loadAuctionHouse() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }
            spiritStones.value = cultivator.spiritStones
            currentRealm.value = cultivator.realm

            // 检查今日是否已拍卖
            val lastAuctionDate = prefs.getString("auction_date", "")
            val today = todayKey()
            // True only when the stored key equals today's key. A missing key or one from an
            // earlier day lets the auction run again.
            auctionStartedToday = (lastAuctionDate == today)

            // 黑市商品每次刷新
            blackMarketItems.value = AuctionHouseEngine.generateBlackMarketItems(cultivator.realm)

            // 如果今日未拍卖过，开始自动拍卖
            if (!auctionStartedToday) {
                // The lot list is regenerated on each load that finds no auction for today, so
                // reopening the screen mid-auction restarts from the first lot.
                allItems = AuctionHouseEngine.generateAuctionItems(cultivator.realm)
                currentItemIndex = 0
                startNextAuction()
            }
        }
    }

    /** 开始下一件拍卖品 */
    private fun startNextAuction() {
        // Reaching the end clears the state and stores today's key, so later loads on the same day
        // skip the auction.
        if (currentItemIndex >= allItems.size) {
            // 所有物品拍完
            auctionState.value = null
            addLog("今日拍卖全部结束，共${allItems.size}件拍品")
            // 记录今日已拍卖
            prefs.edit().putString("auction_date", todayKey()).apply()
            auctionStartedToday = true
            return
        }

        val item = allItems[currentItemIndex]
        val newState = AuctionHouseEngine.startAuction(item)
        auctionState.value = newState
        addLog("── 第${currentItemIndex + 1}/${allItems.size}件拍品 ──")
        // Relies on startAuction returning a non-empty bidLog; first() throws on an empty list.
        addLog(newState.bidLog.first())
        // Set before the loop is launched, because the loop's while condition is checked
        // immediately.
        isAuctionRunning = true

        // 自动推进拍卖轮次
        runAuctionLoop()
    }

    /** 拍卖轮次定时器 */
    private fun runAuctionLoop() {
        viewModelScope.launch {
            while (isAuctionRunning) {
                delay(1000) // 每秒一轮
                // 等待期间拍卖可能已被放弃，由放弃流程自行结算
                if (!isAuctionRunning) break
                // A null state, as left by refreshAuctions or the end of the list, ends this loop.
                val state = auctionState.value ?: break
                // A lot already closed or won before this tick, for example by playerBid, is
                // settled after a 3 s pause without another NPC bid.
                if (!state.isActive || state.winner != null) {
                    delay(3000)
                    finishCurrentAuction(state)
                    break
                }

                // NPC 自动出价
                val afterNpc = AuctionHouseEngine.npcAutoBid(state)
                // 锤子推进
                val afterTick = AuctionHouseEngine.tick(afterNpc)
                // Each second NPCs bid first and the hammer tick is applied to that result, so an
                // NPC bid in this round is seen by tick.
                auctionState.value = afterTick

                // 结算状态
                if (!afterTick.isActive) {
                    delay(3000)
                    finishCurrentAuction(afterTick)
                    break
                }
            }
        }
    }

    /** 完成当前拍卖品的结算，继续下一件 */
    private suspend fun finishCurrentAuction(state: AuctionState) {
        // Cleared first so that no loop keeps ticking a lot that is being settled. If no active
        // cultivator is found, the method returns here and the next lot is never opened.
        isAuctionRunning = false
        val cultivator = cultivatorRepository.getActiveCultivator() ?: return

        // The winner string selects the branch: "player" for the user, "流拍" for no sale, and any
        // other value is shown as an NPC name.
        when (state.winner) {
            "player" -> {
                val cost = state.currentPrice
                cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
                val inventoryItem = state.item.toInventoryItem()
                inventoryRepository.addItem(cultivator.id, inventoryItem)
                // Subtracts locally instead of reloading the cultivator, mirroring the repository
                // deduction above.
                spiritStones.value = (spiritStones.value ?: 0L) - cost
                message.value = "竞拍成功！获得 ${state.item.name}，花费 ${cost} 灵石"
                addLog("【获得】${state.item.name} 已放入背包")
            }
            "流拍" -> {
                message.value = "${state.item.name} 流拍"
            }
            else -> {
                message.value = "${state.item.name} 被 ${state.winner} 竞得"
            }
        }

        // 延迟2秒后进入下一件
        delay(2000)
        // Advancing after the 2 s delay keeps the settled result visible before the next lot
        // replaces it.
        currentItemIndex++
        startNextAuction()
    }

    /** 玩家出价 */
    fun playerBid() {
        val state = auctionState.value ?: return
        // Uses the cached balance, which is only as fresh as the last load or local deduction.
        val money = spiritStones.value ?: 0L
        // The engine decides whether the bid is accepted and returns the new state together with
        // the message to show.
        val (newState, msg) = AuctionHouseEngine.playerBid(state, money)
        auctionState.value = newState
        message.value = msg
    }

    /** 玩家放弃当前拍卖品 */
    fun passAuction() {
        val state = auctionState.value ?: return
        val passState = state.copy(
            timeLeft = 0,
            isActive = false,
            bidLog = state.bidLog + "【你】放弃竞拍 ${state.item.name}"
        )
        auctionState.value = passState
        // Clearing the flag makes the timer loop break after its current delay, so this coroutine
        // alone settles the lot.
        isAuctionRunning = false
        // 直接结算（可能被 NPC 竞得或流拍）
        viewModelScope.launch {
            delay(2000)
            // 让仍在竞拍的 NPC 中预算最高的人就地竞得（或流拍）
            val bestNpc = state.npcBidders.filter { it.isActive }.maxByOrNull { it.budget }
            val settled = passState.copy(
                winner = bestNpc?.name ?: "流拍",
                bidLog = passState.bidLog + (
                    if (bestNpc != null) "【成交】${bestNpc.name} 以 ${passState.currentPrice} 灵石竞得"
                    else "【流拍】无人竞得"
                )
            )
            auctionState.value = settled
            delay(2000)
            currentItemIndex++
            startNextAuction()
        }
    }

    /** 购买黑市商品 */
    fun purchaseBlackMarketItem(item: BlackMarketItem) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) { message.value = "未找到活跃角色"; return@launch }
            // The balance is passed to the engine as Int, while the shortfall check below uses the
            // Long value.
            val result = AuctionHouseEngine.purchaseBlackMarketItem(item, cultivator.spiritStones.toInt())
            // An unaffordable item charges nothing and keeps the list unchanged, showing only the
            // engine's message.
            if (cultivator.spiritStones < item.price) { message.value = result.third; return@launch }
            val success = result.second
            // A failed deal still costs 30 % of the price, truncated, but at least 1. A price of
            // 500 costs 150, and a price of 3 gives 0.9, which becomes 0 and then 1.
            val cost = if (success) item.price else (item.price * 0.3).toInt().coerceAtLeast(1)
            cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
            if (success) {
                val inventoryItem = item.toInventoryItem()
                inventoryRepository.addItem(cultivator.id, inventoryItem)
            }
            // Computed from the balance read at the start of this coroutine, not from the cached
            // LiveData.
            spiritStones.value = cultivator.spiritStones - cost
            // The purchased entry is replaced by the engine's updated copy, matched by id, and
            // every other item stays as it was.
            blackMarketItems.value = (blackMarketItems.value ?: emptyList()).map {
                if (it.id == item.id) result.first else it
            }
            message.value = result.third
            if (success) addLog("黑市成交「${item.name}」，消耗 $cost 灵石")
            else addLog("黑市交易失败「${item.name}」，损失 $cost 灵石")
        }
    }

    fun clearMessage() {
        message.value = null
    }

    /** 刷新拍卖行（手动刷新，清除今日记录后重新拍卖） */
    fun refreshAuctions() {
        val realm = currentRealm.value ?: RealmType.LIAN_QI
        auctionState.value = null
        // Stops the running loop at its next check before a fresh list is started, and uses the
        // cached realm, not a database read.
        isAuctionRunning = false
        allItems = AuctionHouseEngine.generateAuctionItems(realm)
        blackMarketItems.value = AuctionHouseEngine.generateBlackMarketItems(realm)
        currentItemIndex = 0
        auctionStartedToday = false
        // Removing the key means the next loadAuctionHouse also treats today as not yet auctioned.
        prefs.edit().remove("auction_date").apply()
        addLog("拍卖行已刷新")
        startNextAuction()
    }

    // ── 拍品 → 背包物品 ──

    private fun AuctionItem.toInventoryItem(): Item {
        // Unknown itemType strings fall back to an auxiliary material with no effects.
        val (type, consumable, material) = when (itemType) {
            "pill" -> Triple(ItemType.CONSUMABLE, ConsumableType.PILL, null)
            "material" -> Triple(ItemType.MATERIAL, null, MaterialType.TCDB)
            "equipment" -> Triple(ItemType.ARTIFACT, null, null)
            "technique" -> Triple(ItemType.MATERIAL, null, MaterialType.GONGFA_MANUAL)
            else -> Triple(ItemType.MATERIAL, null, MaterialType.AUX)
        }
        val effects = when (itemType) {
            "pill" -> buildPillEffects(quality)
            "equipment" -> buildEquipmentEffects(quality)
            else -> emptyList()
        }
        // Every equipment lot goes into the weapon slot.
        val slot = if (itemType == "equipment") EquipmentSlot.WEAPON else null
        return Item(
            name = name, type = type, quantity = 1, quality = quality,
            description = description, slot = slot,
            consumableType = consumable, materialType = material,
            effects = effects
        )
    }

    // ── 黑市商品 → 背包物品 ──

    private fun BlackMarketItem.toInventoryItem(): Item {
        // Same mapping as for auction lots, keyed by the black-market type strings.
        val (type, consumable, material) = when (itemType) {
            "forbidden_pill" -> Triple(ItemType.CONSUMABLE, ConsumableType.PILL, null)
            "black_material" -> Triple(ItemType.MATERIAL, null, MaterialType.TCDB)
            "forbidden_technique" -> Triple(ItemType.MATERIAL, null, MaterialType.GONGFA_MANUAL)
            "black_artifact" -> Triple(ItemType.ARTIFACT, null, null)
            else -> Triple(ItemType.MATERIAL, null, MaterialType.AUX)
        }
        val effects = when (itemType) {
            "forbidden_pill" -> buildPillEffects(quality, forbidden = true)
            "black_artifact" -> buildEquipmentEffects(quality)
            else -> emptyList()
        }
        // Black artifacts always go into the weapon slot.
        val slot = if (itemType == "black_artifact") EquipmentSlot.WEAPON else null
        return Item(
            name = name, type = type, quantity = 1, quality = quality,
            description = description, slot = slot,
            consumableType = consumable, materialType = material,
            effects = effects
        )
    }

    // ── 效果构建 ──

    private fun buildPillEffects(quality: Quality, forbidden: Boolean = false): List<EffectConfig> {
        // Forbidden pills multiply experience by 2.5. MYSTIC gives 400 × 2.5 = 1000, and COMMON
        // gives 125.
        val multiplier = if (forbidden) 2.5 else 1.0
        // The when is used as a value, so it must list every Quality. Adding a quality requires a
        // new branch here and in buildEquipmentEffects.
        val flatExp = when (quality) {
            Quality.COMMON -> 50; Quality.SPIRIT -> 150; Quality.MYSTIC -> 400
            Quality.TRUE -> 1000; Quality.EARTH -> 3000; Quality.HEAVEN -> 8000
            Quality.IMMORTAL -> 20000; Quality.DIVINE -> 50000
        }
        val exp = (flatExp * multiplier).toInt()
        return listOf(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf("flatExp" to exp)))
    }

    private fun buildEquipmentEffects(quality: Quality): List<EffectConfig> {
        // Spirit takes the listed value, and vitality is 60 % of it, truncated, with a floor of 3.
        // SPIRIT 12 gives 7 vitality, and COMMON 5 gives 3.
        val stats = when (quality) {
            Quality.COMMON -> 5; Quality.SPIRIT -> 12; Quality.MYSTIC -> 25
            Quality.TRUE -> 50; Quality.EARTH -> 100; Quality.HEAVEN -> 200
            Quality.IMMORTAL -> 400; Quality.DIVINE -> 800
        }
        return listOf(
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "value" to stats)),
            EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "value" to (stats * 0.6).toInt().coerceAtLeast(3)))
        )
    }

    private fun addLog(text: String) {
        val current = transactionLog.value ?: emptyList()
        // Only the newest 30 entries are kept, and older lines are dropped first.
        transactionLog.value = (current + text).takeLast(30)
    }

    /**
     * Joins year and day-of-year from the device's local calendar, so the key changes at local
     * midnight and differs every day across years.
     */
    private fun todayKey(): String {
        val cal = Calendar.getInstance()
        return "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.DAY_OF_YEAR)}"
    }
}
