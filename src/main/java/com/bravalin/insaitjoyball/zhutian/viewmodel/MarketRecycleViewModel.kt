/*
 * Runs a market recycle screen: it loads the active cultivator's inventory for a chosen tab,
 * prices each item for sale, tracks which items are selected, and turns the chosen items into
 * spirit stones. The UI reads all state from the LiveData fields. Database calls run on
 * Dispatchers.IO inside viewModelScope, and the LiveData values are written back on the main
 * dispatcher. loadRecycleItems has to run first, because selecting, batch recycling and appraisal
 * all work from the recycleItems list it fills. Appraised prices are kept in an in-memory map, so
 * they last only as long as this view model.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.resource.ResourceEngine
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MarketRecycleViewModel(application: Application) : AndroidViewModel(application) {
    
    private val database = AppDatabase.getInstance(application)
    
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(), 
        database.cultivatorDao(), 
        database
    )
    private val resourceEngine = ResourceEngine()
    /**
     * Used only to count each successful recycle as one "market_trades" daily tick.
     */
    private val progress = OfflineProgress(application)
    
    // UI状态
    val recycleItems = MutableLiveData<List<RecycleItem>>(emptyList())
    val spiritStones = MutableLiveData<Long>(0L)
    val isLoading = MutableLiveData(false)
    val message = MutableLiveData<String?>(null)
    val currentTab = MutableLiveData(RecycleTab.ALL)
    /**
     * Mirrors the isSelected flags inside recycleItems, so each selection method updates both
     * values together.
     */
    val selectedIds = MutableLiveData(emptySet<String>())
    
    // 鉴评费用（固定100灵石）
    private val appraiseCost = 100
    
    // 已鉴评物品的回收估价（按物品ID）
    private val appraisedPrices = mutableMapOf<String, Int>()
    
    /**
     * Clears the selection before loading. The default tab is MATERIAL, although currentTab starts
     * as ALL. An early return@launch still reaches the finally block, so isLoading is always
     * reset.
     */
    fun loadRecycleItems(tab: RecycleTab = RecycleTab.MATERIAL) {
        currentTab.value = tab
        selectedIds.value = emptySet()
        isLoading.value = true
        
        viewModelScope.launch {
            try {
                val active = withContext(Dispatchers.IO) {
                    cultivatorRepository.getActiveCultivator()
                }
                if (active == null) {
                    message.value = "未找到活跃角色"
                    return@launch
                }
                
                // The balance is read again from the database on every load, which replaces any
                // local arithmetic done by the recycle and appraise methods.
                spiritStones.value = active.spiritStones
                
                // 根据不同的tab加载不同类型的物品
                val items = withContext(Dispatchers.IO) {
                    when (tab) {
                        RecycleTab.ALL -> {
                            // ALL concatenates materials, then consumables, then artifacts. No tab
                            // loads the SKILL or TECHNIQUE item types.
                            inventoryRepository.getMaterials(active.id) +
                            inventoryRepository.getConsumables(active.id) +
                            inventoryRepository.getArtifacts(active.id)
                        }
                        RecycleTab.MATERIAL -> {
                            inventoryRepository.getMaterials(active.id)
                        }
                        RecycleTab.CONSUMABLE -> {
                            inventoryRepository.getConsumables(active.id)
                        }
                        RecycleTab.ARTIFACT -> {
                            inventoryRepository.getArtifacts(active.id)
                        }
                    }
                }
                
                // A price stored by appraiseItem takes precedence over the computed one. New
                // RecycleItem objects keep their default isSelected, which matches the selection
                // cleared above.
                recycleItems.value = items.map { item ->
                    RecycleItem(
                        item = item,
                        recyclePrice = appraisedPrices[item.id] ?: calculateRecyclePrice(item)
                    )
                }
                
            } catch (e: Exception) {
                message.value = e.message ?: "加载回收列表失败"
            } finally {
                isLoading.value = false
            }
        }
    }
    
    /**
     * The flag written into the list is computed from the snapshot taken before the toggle, so it
     * always equals the item's new membership in selectedIds.
     */
    fun toggleSelect(itemId: String) {
        val current = selectedIds.value ?: emptySet()
        selectedIds.value = if (current.contains(itemId)) {
            current - itemId
        } else {
            current + itemId
        }
        
        // 更新列表中的选中状态
        recycleItems.value = recycleItems.value?.map { item ->
            if (item.item.id == itemId) {
                item.copy(isSelected = !current.contains(itemId))
            } else {
                item
            }
        }
    }
    
    fun toggleSelectAll() {
        val items = recycleItems.value ?: emptyList()
        // On an empty list, all() returns true, so the deselect branch runs and both values stay
        // empty.
        val allSelected = items.all { it.isSelected }
        
        if (allSelected) {
            // 取消全选
            selectedIds.value = emptySet()
            recycleItems.value = items.map { it.copy(isSelected = false) }
        } else {
            // 全选
            selectedIds.value = items.map { it.item.id }.toSet()
            recycleItems.value = items.map { it.copy(isSelected = true) }
        }
    }
    
    fun recycleSelected() {
        // The selection is captured before launching, so later changes to the list do not affect
        // this batch.
        val selected = recycleItems.value?.filter { it.isSelected } ?: emptyList()
        if (selected.isEmpty()) {
            message.value = "请先选择要回收的物品"
            return
        }
        
        isLoading.value = true
        viewModelScope.launch {
            try {
                val active = withContext(Dispatchers.IO) {
                    cultivatorRepository.getActiveCultivator()
                }
                if (active == null) {
                    message.value = "未找到活跃角色"
                    return@launch
                }
                
                var totalEarned = 0
                
                // 逐个回收
                selected.forEach { recycleItem ->
                    val earned = recycleItem.recyclePrice
                    // Each selected entry removes one unit and earns its listed recyclePrice once.
                    // For example, prices 60 and 37 give a totalEarned of 97.
                    totalEarned += earned
                    
                    withContext(Dispatchers.IO) {
                        inventoryRepository.removeItem(active.id, recycleItem.item.id, 1)
                    }
                }
                
                // 获得灵石
                withContext(Dispatchers.IO) {
                    // Stones are credited in a single call, after every removal has finished.
                    cultivatorRepository.addSpiritStones(active.id, totalEarned.toLong())
                }
                progress.incrementDaily("market_trades")
                
                // Shows the new balance at once. The reload that follows then overwrites it with
                // the stored value.
                spiritStones.value = (spiritStones.value ?: 0L) + totalEarned
                
                message.value = "批量回收${selected.size}件物品，获得${totalEarned}灵石"
                
                // 重新加载
                loadRecycleItems(currentTab.value ?: RecycleTab.MATERIAL)
                
            } catch (e: Exception) {
                message.value = e.message ?: "回收失败"
            } finally {
                isLoading.value = false
            }
        }
    }
    
    /**
     * The price comes from the caller rather than from recycleItems. The removal and the credit
     * share one IO block.
     */
    fun recycleSingle(item: Item, price: Int) {
        isLoading.value = true
        viewModelScope.launch {
            try {
                val active = withContext(Dispatchers.IO) {
                    cultivatorRepository.getActiveCultivator()
                }
                if (active == null) {
                    message.value = "未找到活跃角色"
                    return@launch
                }
                
                withContext(Dispatchers.IO) {
                    inventoryRepository.removeItem(active.id, item.id, 1)
                    cultivatorRepository.addSpiritStones(active.id, price.toLong())
                }
                progress.incrementDaily("market_trades")
                
                spiritStones.value = (spiritStones.value ?: 0L) + price
                
                message.value = "回收${item.name}，获得${price}灵石"
                
                // 重新加载
                loadRecycleItems(currentTab.value ?: RecycleTab.MATERIAL)
                
            } catch (e: Exception) {
                message.value = e.message ?: "回收失败"
            } finally {
                isLoading.value = false
            }
        }
    }
    
    /**
     * 鉴评物品（提升回收价格估算）
     */
    fun appraiseItem(item: Item) {
        isLoading.value = true
        viewModelScope.launch {
            try {
                val active = withContext(Dispatchers.IO) {
                    cultivatorRepository.getActiveCultivator()
                }
                if (active == null) {
                    message.value = "未找到活跃角色"
                    return@launch
                }
                
                // The fee is checked against the balance just fetched, not against the
                // spiritStones LiveData.
                if (active.spiritStones < appraiseCost) {
                    message.value = "灵石不足，鉴评需要${appraiseCost}灵石"
                    return@launch
                }
                
                // 扣除鉴评费用
                withContext(Dispatchers.IO) {
                    // The fee is deducted by passing a negative amount to addSpiritStones.
                    cultivatorRepository.addSpiritStones(active.id, -appraiseCost.toLong())
                }
                spiritStones.value = active.spiritStones - appraiseCost
                
                // 更新回收价格估算
                recycleItems.value = (recycleItems.value ?: emptyList()).map { recycleItem ->
                    if (recycleItem.item.id == item.id) {
                        // The multiplier applies to the price currently listed, so repeated
                        // appraisals compound, each costing 100. For example, 40 becomes 60 and
                        // then 90, and 25 becomes 37 because toInt truncates 37.5. The result is
                        // also stored in appraisedPrices for later reloads.
                        recycleItem.copy(
                            // 鉴评后回收价提升至1.5倍
                            recyclePrice = (recycleItem.recyclePrice * 1.5).toInt().also { appraisedPrices[item.id] = it }
                        )
                    } else {
                        recycleItem
                    }
                }
                
                message.value = "鉴评完成。${item.name}的回收估价已提升"
                
            } catch (e: Exception) {
                message.value = e.message ?: "鉴评失败"
            } finally {
                isLoading.value = false
            }
        }
    }
    
    /**
     * 计算回收价格（固定值，不浮动）
     * 基于物品品质和类型
     */
    private fun calculateRecyclePrice(item: Item): Int {
        // 优先按固定价格
        val materialPrice = if (item.type == ItemType.MATERIAL) {
            // For materials, this returns the resource engine's price for the first MaterialPool
            // entry with the same name. When no entry matches, the formula below is used instead.
            MaterialPool.allMaterials.firstOrNull { it.name == item.name }?.let { material ->
                resourceEngine.calculateRecyclePrice(material)
            }
        } else {
            null
        }
        // An engine price of zero or less is raised to 1.
        if (materialPrice != null) return materialPrice.coerceAtLeast(1)

        // The quality factor multiplies the additive sum computed below.
        val basePrice = when (item.quality) {
            Quality.COMMON -> 1.0
            Quality.SPIRIT -> 3.0
            Quality.MYSTIC -> 8.0
            Quality.TRUE -> 18.0
            Quality.EARTH -> 45.0
            Quality.HEAVEN -> 120.0
            Quality.IMMORTAL -> 360.0
            Quality.DIVINE -> 1000.0
        }
        
        // The type sets the base of that sum, from 18 for materials up to 110 for techniques.
        val typeMultiplier = when (item.type) {
            ItemType.MATERIAL -> 18
            ItemType.CONSUMABLE -> 30
            ItemType.ARTIFACT -> 80
            ItemType.SKILL -> 90
            ItemType.TECHNIQUE -> 110
        }
        
        // Only artifacts with a non-null slot receive the extra 20.
        val artifactBonus = if (item.type == ItemType.ARTIFACT && item.slot != null) 20 else 0
        val effectBonus = item.effects.size * 12
        // This depends only on the name's character count mod 7, giving 0 to 18 in steps of 3. For
        // example, a SPIRIT consumable with 2 effects and a 9-character name gives (30 + 0 + 24 +
        // 6) × 3.0 = 180. A COMMON artifact with a slot, no effects and a 7-character name gives
        // (80 + 20) × 1.0 = 100.
        val slotBonus = (item.name.length % 7) * 3
        
        // 基于品质和类型计算固定价格
        return ((typeMultiplier + artifactBonus + effectBonus + slotBonus) * basePrice).toInt().coerceAtLeast(1)
    }
    
    /**
     * Setting the value back to null leaves no message pending, so the same text can be posted
     * again later.
     */
    fun clearMessage() {
        message.value = null
    }
}
