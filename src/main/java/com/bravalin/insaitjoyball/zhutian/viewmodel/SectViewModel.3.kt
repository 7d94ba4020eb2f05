package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences
    private val progress: OfflineProgress
    private val cultivatorRepository = CultivatorRepository(application)
    private val inventoryRepository: InventoryRepository
    private val _shopItems = MutableLiveData<List<ShopItem>>()
    private val _message = MutableLiveData<String>()
    
    fun buyShopItem(itemId: String) {
        viewModelScope.launch {
            // Unknown ids return without setting any message; only items in the currently loaded
            // shop list can be bought.
            val item = _shopItems.value.orEmpty().firstOrNull { it.id == itemId } ?: return@launch
            if (item.stock <= 0) { _message.value = "库存不足。"; return@launch }
            val contrib = prefs.getLong("contribution", 0)
            if (contrib < item.price) { _message.value = "宗门贡献不足。"; return@launch }
            
            // The price is kept aside because the exp refund and the pill strengths below are all
            // derived from it.
            val originalPrice = item.price
            
            // 获取当前宿主
            val host = cultivatorRepository.getActiveCultivator()
            
            // With no active cultivator the rewards are skipped, but the contribution and stock
            // are still charged below.
            if (host != null) {
                // 1. 反馈一些修为 (贡献的一半)
                val expGain = originalPrice / 2
                val updatedHost = host.copy(cultivationProgress = host.cultivationProgress.copy(
                    cultivationExp = (host.cultivationProgress.cultivationExp + expGain).coerceAtMost(host.cultivationProgress.expCap)
                ))
                cultivatorRepository.saveCultivator(updatedHost)
                
                // 2. 真实道具反馈
                val itemName = item.name
                // Branch order matters: any name containing 丹, 符 or 灵液 becomes a pill even if it
                // also names a pack. Names matching no branch give only the exp refund.
                when {
                    itemName.contains("丹") || itemName.contains("符") || itemName.contains("灵液") -> {
                        val effectConfig = when {
                            itemName.contains("地府") -> EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_CONSUME, mapOf("years" to 80))
                            // Price 2000 gives insight 2000 / 100 + 15 = 35.
                            itemName.contains("破障") || itemName.contains("筑基") || itemName.contains("紫府") -> EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, EffectTrigger.ON_CONSUME, mapOf("insight" to (originalPrice / 100 + 15)))
                            itemName.contains("护脉") || itemName.contains("清心") || itemName.contains("斩妖") -> EffectConfig(EffectType.CONSUME_ADD_BUFF, EffectTrigger.ON_CONSUME, mapOf("buffName" to item.name, "duration" to 5))
                            else -> EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.1 + (expGain / 1000.0)))
                        }
                        val resultItem = Item(
                            name = item.name,
                            type = ItemType.CONSUMABLE,
                            consumableType = ConsumableType.PILL,
                            quality = when(item.quality) {
                                "天品" -> Quality.HEAVEN
                                "地品" -> Quality.EARTH
                                "真品" -> Quality.TRUE
                                "玄品" -> Quality.MYSTIC
                                "灵品" -> Quality.SPIRIT
                                else -> Quality.COMMON
                            },
                            desc = "宗门商店兑换。",
                            effects = listOf(effectConfig)
                        )
                        inventoryRepository.addItem(host.id, resultItem)
                    }
                    itemName.contains("灵草包") -> {
                        val herbs = listOf("凝气草", "紫叶芝", "金丝藤")
                        // Each draw is independent, so the same herb can appear more than once.
                        repeat(3) {
                            val herb = Item(name = herbs.random(), type = ItemType.MATERIAL, materialType = MaterialType.HERB, quality = Quality.SPIRIT, desc = "宗门灵草包开出。")
                            inventoryRepository.addItem(host.id, herb)
                        }
                    }
                    itemName.contains("矿石包") -> {
                        val ores = listOf("赤铁", "寒铁矿", "青铜矿")
                        repeat(3) {
                            val ore = Item(name = ores.random(), type = ItemType.MATERIAL, materialType = MaterialType.ORE, quality = Quality.SPIRIT, desc = "宗门矿石包开出。")
                            inventoryRepository.addItem(host.id, ore)
                        }
                    }
                    itemName.contains("天品材料包") -> {
                        val tcdbs = listOf("星砂", "灵玉", "天外陨铁")
                        repeat(2) {
                            val tcdb = Item(name = tcdbs.random(), type = ItemType.MATERIAL, materialType = MaterialType.TCDB, quality = Quality.HEAVEN, desc = "天品材料包开出。")
                            inventoryRepository.addItem(host.id, tcdb)
                        }
                    }
                    itemName.contains("命格碎片") -> {
                        // 命格碎片 - 用于命格系统的抽签功能
                        val fragmentCount = if (itemName.contains("×5")) 5 else 3
                        val shard = Item(
                            name = "命格碎片",
                            type = ItemType.MATERIAL,
                            materialType = MaterialType.AUX,
                            quality = Quality.SPIRIT,
                            stackable = fragmentCount,
                            desc = "用于命格抽签的稀有碎片。"
                        )
                        inventoryRepository.addItem(host.id, shard)
                        // 同时累加进度中记录的碎片数量
                        val currentShards = progress.getLong("fate_shards")
                        progress.putLong("fate_shards", currentShards + fragmentCount)
                    }
                }
            }
            
            // The balance is written from the value read before the rewards were granted, and the
            // stock comes from the cached shop list.
            prefs.edit()
                .putLong("contribution", contrib - item.price)
                .putInt("stock_${item.id}", item.stock - 1)
                .apply()
            progress.incrementDaily("sect_shop_buys")
            progress.incrementWeekly("sect_shop_buys")
            // Reload so the LiveData shows the new balance and stock.
            loadSectInfo(); loadShop()
            _message.value = "兑换成功！${item.name}已放入背包。"
        }
    }

}
