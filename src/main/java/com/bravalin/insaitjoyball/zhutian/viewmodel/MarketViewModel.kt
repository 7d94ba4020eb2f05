/*
 * Runs the in-game market screen: it builds a daily stock list for a tier, sells entries for
 * spirit stones, buys back inventory items, identifies disguised entries, offers daily material
 * commissions and grants stones for watched ads. Market lists come from Random generators seeded
 * by the date, tier and refresh count, so repeated loads on one day give the same list. Each list
 * entry has a stable id that keys its stock and identification state in SharedPreferences. Every
 * action fetches the active cultivator, checks daily limits through OfflineProgress, writes to the
 * repositories and then pushes new values to the LiveData fields the screen observes. loadMarket
 * must run first, because it sets the realm, unlock stage and tier that generation reads.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.resource.ResourceEngine
import com.bravalin.insaitjoyball.zhutian.preset.GongFaPool
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.util.IdGenerator
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlin.ranges.ClosedRange

/**
 * Holds no UI references; all output goes through the MutableLiveData fields, and all database
 * work runs in viewModelScope coroutines so it is cancelled when the ViewModel is cleared.
 */
class MarketViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One database instance backs all three repositories, so they read and write the same tables.
     */
    private val database = AppDatabase.getInstance(application)
    /**
     * Supplies the active cultivator and changes its spirit stone balance; every public action
     * starts by asking it for the active cultivator.
     */
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    /**
     * Used only as the fallback path for adding items that have no catalog definition, both for
     * purchases and for commission rewards.
     */
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(), database.cultivatorDao(), database
    )
    /**
     * Works on catalog item definitions and player inventory rows; purchases, recycling and
     * commissions read and write inventory through it.
     */
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(), database.playerSkillDao(),
        database.playerTechniqueDao(), database.playerInventoryDao()
    )
    /**
     * Prices market entries and recycled items; catalog entries instead go through catalogPrice,
     * which also uses this engine.
     */
    private val resourceEngine = ResourceEngine()
    /**
     * Tracks the daily and weekly counters that enforce the purchase, refresh and recycle limits
     * and feed trade statistics.
     */
    private val progress = OfflineProgress(application)
    /**
     * Same preference file that completeCommission later opens by name to record finished
     * commissions; generateCommissions reads those records through this field.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("offline_progress", Context.MODE_PRIVATE)
    /**
     * Stores per-day refresh counts, per-entry remaining stock and per-entry identified flags, all
     * keyed by strings built from the date or from the stable entry id.
     */
    private val stockPrefs: SharedPreferences = application.getSharedPreferences("market_stock", Context.MODE_PRIVATE)
    /**
     * Decides which catalog entries the current unlock stage may offer; used with unlockedStage by
     * the three catalog generators.
     */
    private val unlockRules = UnlockRules(application)
    /**
     * Stays at START until loadMarket computes the real stage, so generation before a load only
     * offers content that canUse allows for START.
     */
    private var unlockedStage = SinglePlayerContentCatalog.UnlockStage.START

    /**
     * Part of the generation seed and of every stable id; it is reloaded from stockPrefs for today
     * on each loadMarket and bumped by refreshMarket.
     */
    private var currentRefreshCount = 0

    // ─── LiveData ───
    val marketItems = MutableLiveData<List<MarketItem>>(emptyList())
    /**
     * Only commissions not yet completed today appear here; completeCommission removes an entry
     * right after recording it.
     */
    val commissionItems = MutableLiveData<List<CommissionItem>>(emptyList())
    /**
     * Remembered so refreshMarket regenerates the same tier; falls back to COMMON if unset.
     */
    val currentTier = MutableLiveData(MarketTier.COMMON)
    /**
     * A display copy of the cultivator's balance, updated locally after each change instead of
     * re-reading the database.
     */
    val spiritStones = MutableLiveData<Long>(0)
    /**
     * One-shot status text for the screen; clearMessage sets it back to null after it has been
     * shown.
     */
    val message = MutableLiveData<String?>(null)
    val inventoryItems = MutableLiveData<List<Item>>(emptyList())
    /**
     * Read by generateItems for the black market quality cap and by generateCommissions for reward
     * scaling, so it must be set before those run.
     */
    val currentRealm = MutableLiveData(RealmType.LIAN_QI)

    // ─── LOAD MARKET ───
    fun loadMarket(tier: MarketTier) {
        // The tier is stored before any checks, so currentTier changes even when the realm check
        // below rejects entry.
        currentTier.value = tier
        // Dates use the device's local day, so the refresh-count key, the seeds and the commission
        // records all roll over at local midnight.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
        // Restores how many paid refreshes happened today, so the seed reproduces the list the
        // player last saw; a new day starts at 0.
        currentRefreshCount = stockPrefs.getInt("refresh_count_$today", 0)

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }

            // Realms are compared by their order value; a cultivator below the tier's required
            // realm gets a message and no list.
            if (cultivator.realm.order < tier.realmReq.order) {
                message.value = "境界不足，需要${tier.realmReq.label}才能进入${tier.label}"
                return@launch
            }

            spiritStones.value = cultivator.spiritStones
            currentRealm.value = cultivator.realm
            // Must be computed before generateItems, because the catalog generators filter by
            // unlockedStage.
            unlockedStage = unlockRules.currentStage(cultivator)

            // 生成市场物品（使用种子保证每日稳定）
            generateItems(tier)

            // 加载委托
            generateCommissions()
        }
    }

    // ─── BUY ITEM（扣灵石并往角色背包发放物品）───
    fun buyItem(item: MarketItem) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }
            // The limit is read before any stone is spent, so a player at 20 purchases today is
            // refused without being charged.
            if (progress.getDaily("market_purchases") >= MAX_DAILY_PURCHASES) {
                message.value = "今日购买次数已用完（20次）"
                return@launch
            }
            // Compares against the balance fetched at the start of this coroutine; price is an Int
            // widened for the comparison.
            if (cultivator.spiritStones < item.price) {
                message.value = "灵石不足"
                return@launch
            }
            // Payment is written as a negative stone delta, then the local balance is derived from
            // the same fetched snapshot.
            cultivatorRepository.addSpiritStones(cultivator.id, -item.price.toLong())
            spiritStones.value = cultivator.spiritStones - item.price
            progress.incrementDaily("market_purchases")
            // Grants the item through the catalog definition when one matches, otherwise through
            // the fallback conversion; see addBoughtItem.
            addBoughtItem(cultivator.id, item)
            progress.incrementDaily("market_trades")
            progress.incrementWeekly("market_trades")

            // 扣减库存并持久化，售罄则从列表移除
            val items = marketItems.value?.toMutableList() ?: mutableListOf()
            // Matching is by stable id, so only this one entry is touched even if another entry
            // has the same name.
            val idx = items.indexOfFirst { it.id == item.id }
            if (idx >= 0) {
                val newStock = items[idx].stock - 1
                // The new stock is saved under the entry's stable id; generateItems reads it back,
                // so a reload or app restart on the same day keeps the count.
                stockPrefs.edit().putInt("stock_${item.id}", newStock).apply()
                // Example: stock 1 becomes 0, the saved value is 0 and the entry is removed;
                // generateItems then skips it for the rest of the day.
                if (newStock <= 0) {
                    items.removeAt(idx)
                } else {
                    items[idx] = items[idx].copy(stock = newStock)
                }
            }
            marketItems.value = items
            // Notifies the quest system of one market action after the purchase has been applied.
            QuestViewModel.reportProgress(getApplication<Application>(), "market", 1)
            message.value = "购买成功！${item.name}"
        }
    }

    // ─── REFRESH MARKET ───
    fun refreshMarket() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }
            // The limit uses the OfflineProgress counter, while the seed uses currentRefreshCount
            // from stockPrefs; both are raised once per successful refresh.
            if (progress.getDaily("market_refreshes") >= MAX_DAILY_REFRESHES) {
                message.value = "今日刷新次数已用完（3次）"
                return@launch
            }
            // A refresh costs a flat 5 stones.
            if (cultivator.spiritStones < 5L) {
                message.value = "灵石不足，刷新需要灵石"
                return@launch
            }
            cultivatorRepository.addSpiritStones(cultivator.id, -5L)
            spiritStones.value = cultivator.spiritStones - 5
            progress.incrementDaily("market_refreshes")
            // Regenerates the tier loaded last, not a tier chosen here.
            val tier = currentTier.value ?: MarketTier.COMMON
            // Incrementing the count changes both the seed and every stable id, so the new list
            // has fresh stock keys and is not affected by purchases from the old list.
            currentRefreshCount++
            val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
            // Persisting the count lets loadMarket later rebuild this refreshed list instead of
            // the first list of the day.
            stockPrefs.edit().putInt("refresh_count_$today", currentRefreshCount).apply()
            generateItems(tier)
            message.value = "坊市已刷。"
        }
    }

    // ─── RECYCLE ITEM ───
    fun recycleItem(inventoryItem: Item) {
        // The daily limit is checked before the coroutine starts, using the counter as it is at
        // call time.
        if (progress.getDaily("market_recycles") >= MAX_DAILY_RECYCLES) {
            message.value = "今日回收次数已用完（10次）"
            return
        }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }
            // This when has no else, so it must cover every ItemType; adding a type needs a branch
            // here and in previewRecycle.
            val price = when (inventoryItem.type) {
                ItemType.ARTIFACT, ItemType.CONSUMABLE -> {
                    resourceEngine.calculateRecyclePrice(inventoryItem)
                }
                // Materials are priced from the MaterialPool template with the same name when one
                // exists; otherwise (order + 1) * 15, so a material of quality order 2 with no
                // template returns 45 stones.
                ItemType.MATERIAL -> {
                    MaterialPool.allMaterials.find { it.name == inventoryItem.name }
                        ?.let { resourceEngine.calculateRecyclePrice(it) }
                        ?: ((inventoryItem.quality.order + 1) * 15)
                }
                // Skills and techniques use a flat table: quality order 2 gives (2 + 1) * 80 = 240
                // stones.
                ItemType.SKILL, ItemType.TECHNIQUE -> {
                    ((inventoryItem.quality.order + 1) * 80)
                }
            }
            cultivatorRepository.addSpiritStones(cultivator.id, price.toLong())
            // Adds to the displayed balance rather than to a fresh database read.
            spiritStones.value = (spiritStones.value ?: 0L) + price
            // Removes one unit from the inventory row whose id is the Item's id, which toItemModel
            // sets to the inventory row id.
            itemRepository.removeItemFromInventory(inventoryItem.id, 1)
            progress.incrementDaily("market_recycles")
            progress.incrementWeekly("market_recycles")
            // Reloads the inventory list so a stack that reached zero disappears from the screen.
            loadInventory()
            message.value = "回收成功！${inventoryItem.name}，获得${price}灵石"
        }
    }

    /**
     * Holds the item and its quoted price while the player confirms; null means no preview is
     * open.
     */
    val recyclePreview = MutableLiveData<Pair<Item, Int>?>(null)

    /**
     * Uses the same price rules as recycleItem, so the two must be kept in step or the quoted
     * price will differ from the payout.
     */
    fun previewRecycle(inventoryItem: Item) {
        val price = when (inventoryItem.type) {
            ItemType.ARTIFACT, ItemType.CONSUMABLE -> {
                resourceEngine.calculateRecyclePrice(inventoryItem)
            }
            ItemType.MATERIAL -> {
                MaterialPool.allMaterials.find { it.name == inventoryItem.name }
                    ?.let { resourceEngine.calculateRecyclePrice(it) }
                    ?: ((inventoryItem.quality.order + 1) * 15)
            }
            ItemType.SKILL, ItemType.TECHNIQUE -> {
                ((inventoryItem.quality.order + 1) * 80)
            }
        }
        recyclePreview.value = inventoryItem to price
    }

    fun confirmRecycle() {
        // Only the item is kept; recycleItem computes the price again when it runs.
        val (item, _) = recyclePreview.value ?: return
        // recycleItem launches its own coroutine, so the preview is cleared before the recycle has
        // finished.
        recycleItem(item)
        recyclePreview.value = null
    }

    fun cancelRecyclePreview() {
        recyclePreview.value = null
    }

    fun batchRecycleLowQuality() {
        viewModelScope.launch {
            // Returns silently when no cultivator is active, unlike the single-item recycle.
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            val daily = progress.getDaily("market_recycles")
            if (daily >= MAX_DAILY_RECYCLES) {
                message.value = "今日回收次数已用完（10次）"
                return@launch
            }
            // Only MATERIAL definitions are considered; equipment, consumables, skills and
            // techniques are never batch recycled.
            val inventory = itemRepository.getPlayerInventoryDefs(cultivator.id).mapNotNull { pair ->
                val def = pair.second
                if (def.category == ItemCategory.MATERIAL) toRecycleItem(pair.first, def) else null
            }

            // Low quality means the three qualities COMMON, SPIRIT and MYSTIC; anything else is
            // kept.
            val lowQuality = inventory.filter {
                it.quality == Quality.COMMON || it.quality == Quality.SPIRIT || it.quality == Quality.MYSTIC
            }
            if (lowQuality.isEmpty()) {
                message.value = "没有可批量回收的低品质物。"
                return@launch
            }

            // Caps the batch at what is left of today's limit: with 7 recycles done, remaining is
            // 3 and only the first 3 matching stacks are processed.
            val remaining = MAX_DAILY_RECYCLES - daily
            var totalStones = 0
            // Each matching stack gives up one unit and counts as one recycle, not the whole
            // stack.
            for (item in lowQuality.take(remaining)) {
                // Same material pricing as recycleItem: the template price if the name is in
                // MaterialPool, else (order + 1) * 15.
                val material = MaterialPool.allMaterials.find { it.name == item.name }
                totalStones += if (material != null) {
                    resourceEngine.calculateRecyclePrice(material)
                } else {
                    ((item.quality.order + 1) * 15)
                }
                itemRepository.removeItemFromInventory(item.id, 1)
                progress.incrementDaily("market_recycles")
            }

            // Stones are added in one database write after all removals, not per item.
            cultivatorRepository.addSpiritStones(cultivator.id, totalStones.toLong())
            spiritStones.value = (spiritStones.value ?: 0L) + totalStones
            loadInventory()
            message.value = "批量回收${lowQuality.take(remaining).size}件物品，获得${totalStones}灵石"
        }
    }

    // ─── IDENTIFY MYSTERY ITEM（灵石鉴定）───
    private val identificationCosts = mapOf(
        Quality.COMMON to 20,
        Quality.SPIRIT to 100,
        Quality.MYSTIC to 500,
        Quality.TRUE to 2000,
        Quality.EARTH to 8000,
        Quality.HEAVEN to 30000,
        Quality.IMMORTAL to 100000,
        Quality.DIVINE to 360000,
    )

    /**
     * The fee is looked up by the fake quality shown on the disguise, not the true quality, from
     * the identificationCosts table; a missing fake quality counts as COMMON, and a missing table
     * entry falls back to 20. Entries that are not disguised, or are already identified in memory,
     * return at once.
     */
    fun identifyMysteryItem(item: MarketItem) {
        if (!item.isMystery || item.isIdentified) return
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) { message.value = "未找到活跃角色"; return@launch }
            // The persisted flag also guards against paying twice for the same entry, for example
            // after a reload that rebuilt the list.
            if (stockPrefs.getBoolean("identified_${item.id}", false)) return@launch
            val cost = identificationCosts[item.mysteryFakeQuality ?: Quality.COMMON] ?: 20
            if (cultivator.spiritStones < cost) {
                message.value = "灵石不足，鉴定需要${cost}灵石"
                return@launch
            }
            // The flag is saved before the stones are taken, so generateItems marks the entry as
            // identified on every later load of the same list.
            stockPrefs.edit().putBoolean("identified_${item.id}", true).apply()
            cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
            spiritStones.value = cultivator.spiritStones - cost

            // 更新物品为已鉴定状态
            val items = (marketItems.value ?: emptyList()).toMutableList()
            val idx = items.indexOfFirst { it.id == item.id }
            if (idx >= 0) {
                items[idx] = item.copy(
                    isIdentified = true,
                    name = item.name,
                    description = item.description,
                    quality = item.quality,
                )
            }
            marketItems.value = items
            // Reveals the true name and quality that the entry held from generation onward.
            message.value = "鉴定成功！${item.mysteryFakeName}的真身是${item.name}（${item.quality.label}）"
        }
    }

    // ─── LOAD INVENTORY ───
    fun loadInventory() {
        viewModelScope.launch {
            // Does nothing when no cultivator is active, leaving the previous list in place.
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            loadInventoryFromRepository(cultivator.id)
        }
    }
    private suspend fun loadInventoryFromRepository(cultivatorId: String) {
        val invDefs = itemRepository.getPlayerInventoryDefs(cultivatorId)
        // Keeps only materials, consumables, skills and techniques; equipment rows are dropped
        // from this list.
        val result = invDefs.mapNotNull { (inv, def) ->
            if (def.category == ItemCategory.MATERIAL || def.category == ItemCategory.CONSUMABLE ||
                def.category == ItemCategory.SKILL || def.category == ItemCategory.TECHNIQUE) {
                toItemModel(inv, def)
            } else null
        }
        inventoryItems.value = result
    }

    fun clearMessage() { message.value = null }

    // ─── INTERNAL: GENERATE ITEMS ───
    private fun generateItems(tier: MarketTier) {
        // The seed mixes the date string's hash, the tier ordinal and 1337 times the refresh
        // count; for example refresh 2 adds 2674 to the seed. The same inputs always give the same
        // sequence of rng calls and so the same list, as long as the order of those calls is
        // unchanged.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
        val rng = Random(today.hashCode().toLong() + tier.ordinal + currentRefreshCount * 1337L)
        // 6-10件物品（每日品类有波动）
        val count = rng.nextInt(6, 11)
        val items = mutableListOf<MarketItem>()

        // The black market caps quality by realm instead of using a fixed tier range: it indexes
        // Quality.entries at realm order + 2, capped at DIVINE's order, so realm order 0 allows up
        // to Quality.entries[2].
        val qualityRange = if (tier == MarketTier.BLACK) {
            // 鬼市品质上限=境界阶+2（低阶不可能碰到极品）
            val realmOrder = (currentRealm.value ?: RealmType.LIAN_QI).order
            val maxQ = Quality.entries[(realmOrder + 2).coerceAtMost(Quality.DIVINE.order)]
            Quality.COMMON..maxQ
        } else {
            tier.qualityRange
        }

        // Each entry rolls its kind: below 0.42 material (42%), then artifact (16%), pill (14%),
        // skill (16%) and technique (12%).
        repeat(count) { i ->
            val roll = rng.nextDouble()
            // The id encodes date, tier, refresh count and slot index, so it is the same every
            // time this exact list is rebuilt and keys its stock and identification state.
            val stableId = "mkt_${today}_${tier.ordinal}_${currentRefreshCount}_$i"
            val item = if (roll < 0.42) {
                // Catalog materials are tried first; when the unlock stage and quality range leave
                // none, the MaterialPool generator takes over. Artifacts, pills, skills and
                // techniques have no such fallback.
                generateCatalogMaterialItem(qualityRange, rng, stableId)
                    ?: generateMaterialItem(qualityRange, rng, stableId)
            }
            else if (roll < 0.58) generateCatalogArtifactItem(qualityRange, rng, stableId)
            else if (roll < 0.72) generateCatalogPillItem(qualityRange, rng, stableId)
            else if (roll < 0.88) generateSkillItem(qualityRange, rng, stableId)
            else generateGongFaItem(qualityRange, rng, stableId)

            item?.let {
                // 鬼市物品有30%概率伪装为神秘物品
                if (tier == MarketTier.BLACK && rng.nextDouble() < 0.3) {
                    // The fake quality is drawn from the first three Quality entries; it sets the
                    // identification fee.
                    val fakeQ = Quality.entries[rng.nextInt(0, 3)]
                    items.add(it.copy(
                        isMystery = true,
                        mysteryFakeName = "神秘物品",
                        mysteryFakeDesc = "此物被迷雾笼罩，真容难辨",
                        mysteryFakeQuality = fakeQ,
                        isIdentified = stockPrefs.getBoolean("identified_${it.id}", false),
                    ))
                } else items.add(it)
            }
        }
        // 持久化部分售罄结果（stock>0的才留存）
        val survivors = mutableListOf<MarketItem>()
        for (mi in items) {
            // -1 marks an entry never seen before, since real saved stock is never negative.
            val savedStock = stockPrefs.getInt("stock_${mi.id}", -1)
            val finalStock = if (savedStock == -1) {
                // 首次此物，使用生成时的stock
                stockPrefs.edit().putInt("stock_${mi.id}", mi.stock).apply()
                mi.stock
            } else savedStock
            // Entries saved at 0 or below stay off the list for the rest of this list's life.
            if (finalStock > 0) {
                val adjusted = if (finalStock != mi.stock) mi.copy(stock = finalStock) else mi
                survivors.add(adjusted)
            }
            // stock<=0 则不加入列表（已售罄）
        }
        // Replaces the whole list, dropping any unsaved in-memory changes to the old one.
        marketItems.value = survivors
    }

    private fun generateCatalogMaterialItem(qualityRange: ClosedRange<Quality>, rng: Random, itemId: String): MarketItem? {
        // Entries must be both within the quality range and allowed at the current unlock stage.
        val pool = SinglePlayerContentCatalog.materials.filter { qualityRange.contains(it.quality) && unlockRules.canUse(unlockedStage, it.stage) }
        if (pool.isEmpty()) return null
        val material = pool.random(rng)
        // Price is catalogPrice with base 80; stock is 1 to 3 because the upper bound is
        // exclusive.
        return MarketItem(itemId, material.name, "catalog_material", material.quality, null,
            "${material.sources.joinToString("、")}可得；用途：${material.uses.joinToString("、")}", catalogPrice(material.quality, 80), rng.nextInt(1, 4), template = material)
    }

    private fun generateCatalogArtifactItem(qualityRange: ClosedRange<Quality>, rng: Random, itemId: String): MarketItem? {
        val pool = SinglePlayerContentCatalog.artifacts.filter { qualityRange.contains(it.quality) && unlockRules.canUse(unlockedStage, it.stage) }
        if (pool.isEmpty()) return null
        val artifact = pool.random(rng)
        // Artifacts use base 220 and always have stock 1; the template is kept for the fallback
        // conversion at purchase.
        return MarketItem(itemId, artifact.name, "artifact", artifact.quality, null,
            "${artifact.slot}：${artifact.effect}；材料：${artifact.materials.joinToString("、")}", catalogPrice(artifact.quality, 220), 1, template = artifact)
    }

    private fun generateCatalogPillItem(qualityRange: ClosedRange<Quality>, rng: Random, itemId: String): MarketItem? {
        val pool = SinglePlayerContentCatalog.pills.filter { qualityRange.contains(it.quality) && unlockRules.canUse(unlockedStage, it.stage) }
        if (pool.isEmpty()) return null
        val pill = pool.random(rng)
        // Pills use base 140 and stock of 1 or 2.
        return MarketItem(itemId, pill.name, "pill", pill.quality, null,
            "${pill.effect}；配方：${pill.materials.joinToString("。")}", catalogPrice(pill.quality, 140), rng.nextInt(1, 3), template = pill)
    }

    private fun generateMaterialItem(qualityRange: ClosedRange<Quality>, rng: Random, itemId: String): MarketItem? {
        // Filters by rank, the quality field of MaterialPool templates; the unlock stage is not
        // applied here.
        val pool = MaterialPool.allMaterials.filter { qualityRange.contains(it.rank) }
        if (pool.isEmpty()) return null
        val mat = pool.random(rng)
        // Priced by the resource engine from the template rather than by catalogPrice.
        val price = resourceEngine.calculateMarketPrice(mat)
        return MarketItem(
            id = itemId, name = mat.name, type = "material",
            quality = mat.rank, element = mat.element,
            description = mat.description, price = price,
            stock = rng.nextInt(1, 5), template = mat
        )
    }

    private fun generateSkillItem(qualityRange: ClosedRange<Quality>, rng: Random, itemId: String): MarketItem? {
        // The quality range is turned into a grade range first, because skills are rated by
        // SkillGrade.
        val gradeRange = qualityToGradeRange(qualityRange)
        val pool = SkillPool.allSkills.filter { it.grade in gradeRange }
        if (pool.isEmpty()) return null
        val skill = pool.random(rng)
        val price = resourceEngine.calculateMarketPrice(skill)
        // The shown quality comes from gradeToQuality, so it can differ from the quality ends used
        // to select the pool.
        return MarketItem(
            id = itemId, name = skill.name, type = "skill",
            quality = gradeToQuality(skill.grade), element = skill.element,
            description = skill.description, price = price,
            stock = 1, template = skill
        )
    }

    private fun generateGongFaItem(qualityRange: ClosedRange<Quality>, rng: Random, itemId: String): MarketItem? {
        val gradeRange = qualityToGradeRange(qualityRange)
        // Techniques come from GongFaPool templates, selected by grade the same way as skills.
        val pool = GongFaPool.templates.filter { it.grade in gradeRange }
        if (pool.isEmpty()) return null
        val gongfa = pool.random(rng)
        val price = resourceEngine.calculateMarketPrice(gongfa)
        return MarketItem(
            id = itemId, name = gongfa.name, type = "gongfa",
            quality = gradeToQuality(gongfa.grade),
            description = gongfa.description, price = price,
            stock = 1, template = gongfa
        )
    }

    // 找不到目录定义时的备用转换
    private fun convertToInventoryItem(marketItem: MarketItem): Item {
        // Used only when findCatalogDefId finds no definition; each branch casts template to the
        // class its generator stored, so a type string and template of different kinds would throw
        // ClassCastException.
        return when (marketItem.type) {
            "gongfa" -> {
                // A fresh Technique with a new id is built so the owned copy is separate from the
                // pool template.
                val gf = marketItem.template as GongFaPool.GongFaTemplate
                val tech = Technique(
                    id = IdGenerator.generate(), name = gf.name, grade = gf.grade,
                    requiredRealm = gf.requiredRealm, description = gf.description, effects = gf.effects
                )
                // Techniques are stored as MATERIAL items of manual type, with the technique
                // attached as data.
                Item(name = gf.name, type = ItemType.MATERIAL, quality = marketItem.quality,
                    description = gf.description, materialType = MaterialType.GONGFA_MANUAL,
                    effects = gf.effects, techniqueData = tech)
            }
            "artifact" -> {
                val art = marketItem.template as SinglePlayerContentCatalog.ArtifactSpec
                // Three named slot labels map to WEAPON or ARMOR; any other label becomes
                // ACCESSORY.
                val slot = when (art.slot) { "攻伐法器"->EquipmentSlot.WEAPON; "护身法器"->EquipmentSlot.ARMOR; "本命法宝"->EquipmentSlot.WEAPON; else->EquipmentSlot.ACCESSORY }
                Item(name = art.name, type = ItemType.ARTIFACT, quality = art.quality,
                    description = "${art.effect}；套装：${art.setPieceId ?: "无"}", slot = slot,
                    effects = generateArtifactEffects(art))
            }
            "pill" -> {
                val pill = marketItem.template as SinglePlayerContentCatalog.PillSpec
                Item(name = pill.name, type = ItemType.CONSUMABLE, quality = pill.quality,
                    description = pill.effect, consumableType = ConsumableType.PILL,
                    effects = generatePillEffects(pill))
            }
            "skill" -> {
                // Skills are also stored as manual materials, with a new Skill built from the
                // template.
                val sk = marketItem.template as SkillPool.SkillTemplate
                val skill = Skill(id=IdGenerator.generate(), name=sk.name, element=sk.element, grade=sk.grade, manaCost=sk.cost, cooldown=sk.cooldown, description=sk.description, effects=sk.effects)
                Item(name = sk.name, type = ItemType.MATERIAL, quality = marketItem.quality,
                    description = sk.description, element = sk.element,
                    materialType = MaterialType.SKILL_MANUAL, skillData = skill, effects = sk.effects)
            }
            "material" -> {
                val mat = marketItem.template as MaterialPool.MaterialTemplate
                Item(name = mat.name, type = ItemType.MATERIAL, quality = mat.rank,
                    description = mat.description, element = mat.element, materialType = mat.type)
            }
            "catalog_material" -> {
                val mat = marketItem.template as SinglePlayerContentCatalog.MaterialSpec
                // Catalog materials keep the market description, which lists sources and uses, and
                // take their category as material type.
                Item(name = mat.name, type = ItemType.MATERIAL, quantity = 1, quality = mat.quality,
                    description = marketItem.description, materialType = mat.category)
            }
            else -> Item(name = marketItem.name, type = ItemType.MATERIAL, quality = marketItem.quality, description = marketItem.description)
        }
    }

    // ─── QUALITY/GRADE CONVERSION ───
    private fun qualityToGradeRange(qualityRange: ClosedRange<Quality>): ClosedRange<SkillGrade> {
        // Ranges of enums compare by declaration order, so both ends are mapped and the range
        // covers every grade declared between them.
        val minGrade = qualityToSkillGrade(qualityRange.start)
        val maxGrade = qualityToSkillGrade(qualityRange.endInclusive)
        return minGrade..maxGrade
    }

    /**
     * Maps each quality to one grade, giving the ends of the grade range for skills and
     * techniques.
     */
    private fun qualityToSkillGrade(quality: Quality): SkillGrade {
        return when (quality) {
            Quality.COMMON -> SkillGrade.YELLOW_LOW
            Quality.SPIRIT -> SkillGrade.YELLOW_HIGH
            Quality.MYSTIC -> SkillGrade.MYSTIC_LOW
            Quality.TRUE -> SkillGrade.MYSTIC_HIGH
            Quality.EARTH -> SkillGrade.EARTH_LOW
            Quality.HEAVEN -> SkillGrade.EARTH_HIGH
            Quality.IMMORTAL -> SkillGrade.HEAVEN_LOW
            Quality.DIVINE -> SkillGrade.HEAVEN_HIGH
        }
    }

    /**
     * Covers every SkillGrade, including grades that qualityToSkillGrade never produces, so any
     * pool template can be shown with a quality.
     */
    private fun gradeToQuality(grade: SkillGrade): Quality {
        return when (grade) {
            SkillGrade.YELLOW_LOW -> Quality.COMMON
            SkillGrade.YELLOW_MID -> Quality.COMMON
            SkillGrade.YELLOW_HIGH -> Quality.SPIRIT
            SkillGrade.MYSTIC_LOW -> Quality.MYSTIC
            SkillGrade.MYSTIC_MID -> Quality.MYSTIC
            SkillGrade.MYSTIC_HIGH -> Quality.TRUE
            SkillGrade.EARTH_LOW -> Quality.EARTH
            SkillGrade.EARTH_MID -> Quality.EARTH
            SkillGrade.EARTH_HIGH -> Quality.HEAVEN
            SkillGrade.HEAVEN_LOW -> Quality.IMMORTAL
            SkillGrade.HEAVEN_MID -> Quality.IMMORTAL
            SkillGrade.HEAVEN_HIGH -> Quality.DIVINE
            SkillGrade.DIVINE_LOW -> Quality.IMMORTAL
            SkillGrade.DIVINE_MID -> Quality.DIVINE
            SkillGrade.DIVINE_HIGH -> Quality.DIVINE
            SkillGrade.IMMORTAL_LOW -> Quality.HEAVEN
            SkillGrade.IMMORTAL_MID -> Quality.IMMORTAL
            SkillGrade.IMMORTAL_HIGH -> Quality.IMMORTAL
        }
    }

    // ─── COMMISSIONS ───
    private fun generateCommissions() {
        // The seed is the date hash plus 9999, so the three commissions are the same all day no
        // matter how often the market loads.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
        val rng = Random(today.hashCode().toLong() + 9999)
        // Completed ids are kept per day in the offline_progress file; a new date starts with an
        // empty set.
        val commissionCompletedKey = "commission_completed_${LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))}"
        val completedIds = prefs.getStringSet(commissionCompletedKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        // Rewards grow with realm; for example JIN_DAN multiplies by 10.
        val realmScale = when (currentRealm.value ?: RealmType.LIAN_QI) { RealmType.LIAN_QI->1; RealmType.ZHU_JI->3; RealmType.JIN_DAN->10; RealmType.YUAN_YING->30; RealmType.HUA_SHEN->100; RealmType.LIAN_XU->300; RealmType.HE_TI->1000; RealmType.DA_CHENG->3000; RealmType.DU_JIE->10000 }

        val types = listOf(Triple(MaterialType.HERB, "灵草采集委托", "声望"), Triple(MaterialType.ORE, "矿石收集委托", "贡献"), Triple(MaterialType.MONSTER, "妖丹回收委托", "妖王精华"))
        val items = mutableListOf<CommissionItem>()
        // The rng is drawn for every type even when that commission is done, so completing one
        // does not change the others.
        types.forEachIndexed { idx, (mtype, baseName, extra) ->
            val qFactor = listOf(Quality.COMMON, Quality.SPIRIT, Quality.MYSTIC).run { this[rng.nextInt(size)] }
            // Requires 2 to 5 items, since the upper bound is exclusive.
            val count = rng.nextInt(2, 6)
            val qMult = when (qFactor) { Quality.COMMON->80; Quality.SPIRIT->200; else->500 }
            // Example: SPIRIT gives 200, a count of 3 and JIN_DAN's scale of 10 give 200 * 3 * 10
            // = 6000 stones.
            val reward = qMult * count * realmScale
            // Ids depend only on list position, which is what makes the saved completion record
            // match across loads.
            val cid = "commission_$idx"
            if (cid !in completedIds)
                items.add(CommissionItem(cid, baseName, "提交${count}${qFactor.label}${mtype.label}，换取${reward}灵石+${extra}", mtype, qFactor, count, reward, extra))
        }
        commissionItems.value = items
    }

    // ─── COMPLETE COMMISSION（消耗材料换灵石+声望）───
    fun completeCommission(commission: CommissionItem) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                message.value = "未找到活跃角色"; return@launch
            }
            val inventoryDefs = itemRepository.getPlayerInventoryDefs(cultivator.id)
            // Only inventory rows whose material type and quality both match the commission count
            // toward it.
            val matItems = inventoryDefs.mapNotNull { (inv, def) ->
                if (def.category == ItemCategory.MATERIAL) toRecycleItem(inv, def)
                else null
            }.filter { it.materialType == commission.requireType && it.quality == commission.requireQuality }
            // The total is checked before anything is removed, so a short player loses no
            // materials.
            val totalAvailable = matItems.sumOf { it.quantity }
            if (totalAvailable < commission.requireCount) {
                message.value = "材料不足，需要${commission.requireCount}${commission.requireQuality.label}${commission.requireType.label}"
                return@launch
            }
            var remaining = commission.requireCount
            // Takes from stacks in order until the need is met: needing 5 with stacks of 3 and 4
            // removes 3 then 2.
            for (mi in matItems) {
                if (remaining <= 0) break
                val take = mi.quantity.coerceAtMost(remaining)
                itemRepository.removeItemFromInventory(mi.id, take)
                remaining -= take
            }
            // 发放灵石
            cultivatorRepository.addSpiritStones(cultivator.id, commission.rewardStones.toLong())
            spiritStones.value = (spiritStones.value ?: 0L) + commission.rewardStones
            // 发放额外奖励
            when (commission.rewardExtra) {
                "声望" -> {
                    // Reputation and prestige live in a separate offline_sect preference file,
                    // raised by 30 and 50 respectively.
                    val sectPrefs = getApplication<Application>().getSharedPreferences("offline_sect", Context.MODE_PRIVATE)
                    sectPrefs.edit().putInt("reputation", sectPrefs.getInt("reputation", 0) + 30).apply()
                }
                "贡献" -> {
                    val sectPrefs = getApplication<Application>().getSharedPreferences("offline_sect", Context.MODE_PRIVATE)
                    sectPrefs.edit().putInt("prestige", sectPrefs.getInt("prestige", 0) + 50).apply()
                }
                "妖王精华" -> {
                    // Prefers the catalog definition of the extra material; without one, a
                    // standalone item is added through the inventory repository.
                    val itemDef = itemRepository.getItemByNameAndCategory("妖王精华", ItemCategory.MATERIAL)
                    if (itemDef != null) {
                        itemRepository.addItemToInventory(cultivator.id, itemDef.id, 1)
                    } else {
                        inventoryRepository.addItem(cultivator.id, Item(name = "妖王精华", type = ItemType.MATERIAL, quantity = 1, quality = Quality.HEAVEN, description = "妖王讨伐稀有产出，可用于高级炼器", materialType = MaterialType.MONSTER))
                    }
                }
            }
            // 记录完成
            val commissionCompletedKey = "commission_completed_${LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))}"
            // Opens the same offline_progress file as the prefs field, so generateCommissions sees
            // this record on the next load.
            val completedIds = getApplication<Application>().let { app ->
                app.getSharedPreferences("offline_progress", Context.MODE_PRIVATE)
                    .getStringSet(commissionCompletedKey, emptySet())
                    ?.toMutableSet() ?: mutableSetOf()
            }
            // A mutable copy is written back because sets from getStringSet should not be changed
            // in place.
            completedIds.add(commission.id)
            getApplication<Application>().getSharedPreferences("offline_progress", Context.MODE_PRIVATE).edit()
                .putStringSet(commissionCompletedKey, completedIds).apply()
            // 从列表中移除
            val currentCommissions = commissionItems.value?.toMutableList() ?: mutableListOf()
            currentCommissions.removeAll { it.id == commission.id }
            commissionItems.value = currentCommissions
            progress.incrementDaily("market_trades")
            progress.incrementWeekly("market_trades")
            message.value = "委托完成。${commission.name}，获得${commission.rewardStones}灵石+${commission.rewardExtra}"
        }
    }

    // ─── HELPERS ───
    private fun generatePillEffects(template: SinglePlayerContentCatalog.PillSpec): List<EffectConfig> {
        // Maps the pill's category to exactly one effect; values are fixed per quality, for
        // example a TRUE recovery pill heals 3000.
        val effects = mutableListOf<EffectConfig>()
        when (template.category) {
            SinglePlayerContentCatalog.PillCategory.RECOVERY -> {
                val healAmount = when (template.quality) {
                    Quality.COMMON -> 50; Quality.SPIRIT -> 200; Quality.MYSTIC -> 800
                    Quality.TRUE -> 3000; Quality.EARTH -> 10000; Quality.HEAVEN -> 30000
                    Quality.IMMORTAL -> 100000; Quality.DIVINE -> 500000
                }
                effects.add(EffectConfig(EffectType.HEAL, params = mapOf("amount" to healAmount)))
            }
            SinglePlayerContentCatalog.PillCategory.CULTIVATION -> {
                val rate = when (template.quality) {
                    Quality.COMMON -> 0.05; Quality.SPIRIT -> 0.12; Quality.MYSTIC -> 0.25
                    Quality.TRUE -> 0.50; Quality.EARTH -> 1.0; Quality.HEAVEN -> 2.0
                    Quality.IMMORTAL -> 5.0; Quality.DIVINE -> 10.0
                }
                // The experience rate ranges from 0.05 at COMMON up to 10.0 at DIVINE.
                effects.add(EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf("expRate" to rate)))
            }
            SinglePlayerContentCatalog.PillCategory.BREAKTHROUGH -> {
                val compAmount = when (template.quality) {
                    Quality.COMMON -> 3; Quality.SPIRIT -> 8; Quality.MYSTIC -> 15
                    Quality.TRUE -> 25; Quality.EARTH -> 35; Quality.HEAVEN -> 50
                    Quality.IMMORTAL -> 70; Quality.DIVINE -> 100
                }
                effects.add(EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, params = mapOf("insight" to compAmount)))
            }
            SinglePlayerContentCatalog.PillCategory.COMBAT -> {
                // Buff pills do not scale by quality; only the duration differs by category.
                effects.add(EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "${template.name}增益", "duration" to 5)))
            }
            SinglePlayerContentCatalog.PillCategory.EXPLORATION -> {
                effects.add(EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "探索增益", "duration" to 3)))
            }
            SinglePlayerContentCatalog.PillCategory.SECT -> {
                effects.add(EffectConfig(EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "宗门增益", "duration" to 10)))
            }
        }
        return effects
    }

    private fun generateArtifactEffects(template: SinglePlayerContentCatalog.ArtifactSpec): List<EffectConfig> {
        val effects = mutableListOf<EffectConfig>()
        // Each positive stat bonus becomes a flat STAT_MODIFIER, with the same name under both
        // stat and attribute keys.
        if (template.powerBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "power", "attribute" to "power", "value" to template.powerBonus.toDouble(), "modType" to "flat")))
        if (template.spiritBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "attribute" to "spirit", "value" to template.spiritBonus.toDouble(), "modType" to "flat")))
        if (template.vitalityBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "attribute" to "vitality", "value" to template.vitalityBonus.toDouble(), "modType" to "flat")))
        if (template.speedBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "attribute" to "speed", "value" to template.speedBonus.toDouble(), "modType" to "flat")))
        if (template.wisdomBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "attribute" to "wisdom", "value" to template.wisdomBonus.toDouble(), "modType" to "flat")))
        if (template.willpowerBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "attribute" to "willpower", "value" to template.willpowerBonus.toDouble(), "modType" to "flat")))
        if (template.hpBonus > 0) effects.add(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "hp", "attribute" to "hp", "value" to template.hpBonus.toDouble(), "modType" to "flat")))
        // Critical rate and damage reduction use their own effect types with the raw bonus value.
        if (template.critRateBonus > 0) effects.add(EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to template.critRateBonus)))
        if (template.damageReductionBonus > 0) effects.add(EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reductionRate" to template.damageReductionBonus)))
        // Template extra effects are appended after the stat bonuses, so an artifact with only
        // extras gets no fallback.
        effects.addAll(template.extraEffects)
        // 兜底：如果没有属性加成也没有特殊效果，至少有一个基础效果
        if (effects.isEmpty()) {
            // The fallback scales by quality; for example an ARMOR slot at EARTH gets 20 * 2.5 =
            // 50 vitality.
            val qMult = when (template.quality) { Quality.COMMON->1.0; Quality.SPIRIT->1.3; Quality.MYSTIC->1.6; Quality.TRUE->2.0; Quality.EARTH->2.5; Quality.HEAVEN->3.0; Quality.IMMORTAL->3.8; Quality.DIVINE->5.0 }
            val slot = when (template.slot) { "攻伐法器"->EquipmentSlot.WEAPON; "护身法器"->EquipmentSlot.ARMOR; "本命法宝"->EquipmentSlot.WEAPON; else->EquipmentSlot.ACCESSORY }
            val fallbackEffect = when (slot) {
                EquipmentSlot.WEAPON -> EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "attribute" to "spirit", "value" to (15 * qMult), "modType" to "flat"))
                EquipmentSlot.ARMOR -> EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "attribute" to "vitality", "value" to (20 * qMult), "modType" to "flat"))
                EquipmentSlot.ACCESSORY -> EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "attribute" to "speed", "value" to (10 * qMult), "modType" to "flat"))
            }
            effects.add(fallbackEffect)
        }
        return effects
    }

    // ─── AD SUPPLEMENT（看广告补充灵石）───
    private val adPrefs: SharedPreferences = application.getSharedPreferences("market_ad", Context.MODE_PRIVATE)

    /**
     * Ad use is counted per local day in the market_ad file, keyed with a date formatted in
     * Locale.US so the key does not depend on the device language.
     */
    fun getMarketStoneAdUsedToday(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("market_stone_ad_$today", 0)
    }

    /**
     * Three ads per day; the result never goes below zero.
     */
    fun getMarketStoneAdRemaining(): Int = (3 - getMarketStoneAdUsedToday()).coerceAtLeast(0)

    fun supplementStoneByAd(): Boolean {
        // Returns false only when today's three uses are spent; otherwise the grant is scheduled
        // and true is returned.
        if (getMarketStoneAdUsedToday() >= 3) return false
        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
                val newStones = cultivator.spiritStones + 200
                // Writes the whole cultivator copy with the new balance and timestamp, rather than
                // a stone delta as other actions do.
                cultivatorRepository.saveCultivator(cultivator.copy(spiritStones = newStones, updatedAt = System.currentTimeMillis()))
                spiritStones.value = newStones
                message.value = "仙缘降临！获得${200}灵石"
            } catch (e: Exception) {}
        }
        // The use is counted right after launching, so it is recorded whether or not the grant in
        // the coroutine succeeds.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        adPrefs.edit().putInt("market_stone_ad_$today", getMarketStoneAdUsedToday() + 1).apply()
        return true
    }

    private suspend fun addBoughtItem(cultivatorId: String, marketItem: MarketItem) {
        // Makes sure catalog definitions exist before looking one up by name.
        itemRepository.seedIfNeeded()
        val defId = findCatalogDefId(marketItem)
        if (defId != null) {
            // A matching definition adds one unit to the player's inventory through the item
            // repository.
            itemRepository.addItemToInventory(cultivatorId, defId, 1)
            return
        }
        inventoryRepository.addItem(cultivatorId, convertToInventoryItem(marketItem))
    }

    private suspend fun findCatalogDefId(marketItem: MarketItem): String? {
        // The market type string picks the item category to search; unknown types return null and
        // use the fallback conversion.
        return when (marketItem.type) {
            "gongfa" -> itemRepository.getItemByNameAndCategory(marketItem.name, ItemCategory.TECHNIQUE)?.id
            "artifact" -> itemRepository.getItemByNameAndCategory(marketItem.name, ItemCategory.EQUIPMENT)?.id
            "pill" -> itemRepository.getItemByNameAndCategory(marketItem.name, ItemCategory.CONSUMABLE)?.id
            "skill" -> itemRepository.getItemByNameAndCategory(marketItem.name, ItemCategory.SKILL)?.id
            "material", "catalog_material" -> itemRepository.getItemByNameAndCategory(marketItem.name, ItemCategory.MATERIAL)?.id
            else -> null
        }
    }

    /**
     * Builds the screen model from an inventory row and its definition; the Item id is the
     * inventory row id, which removeItemFromInventory expects.
     */
    private fun toItemModel(inv: PlayerInventory, def: ItemDefinition): Item {
        return Item(
            id = inv.id, name = def.name,
            type = when (def.category) {
                ItemCategory.EQUIPMENT -> ItemType.ARTIFACT
                ItemCategory.CONSUMABLE -> ItemType.CONSUMABLE
                ItemCategory.SKILL -> ItemType.SKILL
                ItemCategory.TECHNIQUE -> ItemType.TECHNIQUE
                else -> ItemType.MATERIAL
            },
            quantity = inv.quantity,
            quality = def.quality,
            description = def.description,
            element = def.element,
            materialType = when (def.subType) {
                "AUX" -> MaterialType.AUX; "ORE" -> MaterialType.ORE; "HERB" -> MaterialType.HERB
                "MONSTER" -> MaterialType.MONSTER; "SKILL_MANUAL" -> MaterialType.SKILL_MANUAL
                "GONGFA_MANUAL" -> MaterialType.GONGFA_MANUAL
                else -> when (def.category) {
                    ItemCategory.SKILL -> MaterialType.SKILL_MANUAL
                    ItemCategory.TECHNIQUE -> MaterialType.GONGFA_MANUAL
                    else -> MaterialType.AUX
                }
            },
            consumableType = if (def.category == ItemCategory.CONSUMABLE) ConsumableType.PILL else null,
            effects = def.effects
        )
    }

    /**
     * Recycling and commissions use the same conversion as the inventory list.
     */
    private fun toRecycleItem(inv: PlayerInventory, def: ItemDefinition): Item = toItemModel(inv, def)

    /**
     * Adds a daily markup to the engine's quality price: daySeed is 0 to 29, so the factor is 1.2
     * * 0.85 to 1.2 * 1.14; for a quote of 100 and daySeed 10 the price is 100 * 1.2 * 0.95 = 114.
     */
    private fun catalogPrice(quality: Quality, base: Int): Int {
        val quoted = resourceEngine.calculateQualityPrice(quality, base)
        val daySeed = kotlin.math.abs(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")).hashCode() % 30)
        return (quoted * 1.2 * (0.85 + daySeed / 100.0)).toLong().toInt().coerceAtLeast(quoted)
    }

    companion object {
        /**
         * The player-facing messages spell these limits out as literal numbers, so change the
         * messages along with the constants.
         */
        private const val MAX_DAILY_PURCHASES = 20
        private const val MAX_DAILY_RECYCLES = 10
        private const val MAX_DAILY_REFRESHES = 3
    }
}
