/*
 * Lets the player trade points held by XianyuanManager for rewards given to the active cultivator.
 * A call to exchange checks the balance and the daily limit, then deducts the cost at once on the
 * calling thread. After that, a coroutine grants the reward picked by the item's id through the
 * cultivator and inventory repositories. It then records the purchase, reloads the balance and
 * bumps refreshTrigger. The UI observes points, message and refreshTrigger, and message carries
 * both failure and success text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.config.AdConfig
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.ui.component.XianyuanManager
import kotlinx.coroutines.launch

class XianyuanShopViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getInstance(application)
    /**
     * The inventory repository gets both DAOs and the database itself, while the cultivator
     * repository gets only the cultivator DAO.
     */
    private val inventoryRepo = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
    private val cultivatorRepo = CultivatorRepository(db.cultivatorDao())

    /**
     * Holds a copy of the manager's balance, which changes only when loadPoints runs, not on its
     * own.
     */
    val points = MutableLiveData<Long>(0)
    val message = MutableLiveData<String?>(null)
    /**
     * The counter's value has no meaning by itself; each finished exchange raises it by one so
     * that observers react to the change.
     */
    val refreshTrigger = MutableLiveData<Int>(0)

    fun loadPoints(context: Context) {
        // Writing LiveData through value must happen on the main thread, so callers must call this
        // from there.
        points.value = XianyuanManager.getPoints(context)
    }

    /**
     * The checks run in a fixed order: balance, then daily limit, then deduction, and each failure
     * sets message and stops. Nothing is granted until the deduction succeeds.
     */
    fun exchange(context: Context, item: AdConfig.XianyuanShopItem) {
        val currentPoints = XianyuanManager.getPoints(context)
        if (currentPoints < item.cost) {
            message.value = "仙缘积分不足（需要${item.cost}，当前$currentPoints）"
            return
        }

        // A dailyLimit of zero or less means no daily cap. For example, with a limit of 3 and 3
        // already bought today, the exchange is refused before any points are spent.
        if (item.dailyLimit > 0) {
            val bought = XianyuanManager.getShopDailyBought(context, item.id)
            if (bought >= item.dailyLimit) {
                message.value = "${item.name}今日已购${bought}次，已达上限"
                return
            }
        }

        // Points leave the balance here, before the reward is granted in the coroutine, so the
        // cost is gone by the time the reward code runs.
        val ok = XianyuanManager.spendPoints(context, item.cost.toLong())
        if (!ok) {
            message.value = "仙缘积分扣除失败"
            return
        }

        // viewModelScope runs on the main dispatcher, which lets the branches below set LiveData
        // through value directly.
        viewModelScope.launch {
            val cultivator = cultivatorRepo.getActiveCultivator()
            // This path returns before the purchase count, the balance reload and the refresh bump
            // below.
            if (cultivator == null) {
                message.value = "角色数据异常"
                return@launch
            }

            when (item.id) {
                "xiulian_jiasu" -> {
                    // The gain grows with realm order; for example, order 2 gives (2*80+50)*4 =
                    // 840 exp, which is added to the current exp.
                    val expGain = ((cultivator.realm.order * 80 + 50) * 4)
                    cultivatorRepo.updateCultivationExp(cultivator.id, cultivator.cultivationExp + expGain)
                    message.value = "兑换成功：修炼加速4小时，修为+${expGain}"
                }
                "zhenpin_cailiao" -> {
                    val materialNames = listOf("灵玉髓", "紫金砂", "九天玄铁")
                    // With three names and i running from 0 to 2, i % 3 picks each name once, so
                    // the player gets three separate one-quantity items.
                    repeat(3) { i ->
                        val name = materialNames[i % materialNames.size]
                        val material = Item(
                            name = name,
                            type = ItemType.MATERIAL,
                            quantity = 1,
                            quality = Quality.TRUE,
                            description = "真品品质的珍稀材料",
                            materialType = MaterialType.ORE
                        )
                        inventoryRepo.addItem(cultivator.id, material)
                    }
                    message.value = "兑换成功：真品材料x3"
                }
                "tupodan" -> {
                    val pillItem = Item(
                        name = "突破丹",
                        type = ItemType.CONSUMABLE,
                        quantity = 1,
                        quality = Quality.MYSTIC,
                        description = "大境界突破必需丹药，悟性+15",
                        consumableType = ConsumableType.PILL,
                        effects = listOf(
                            EffectConfig(
                                type = EffectType.CONSUME_GAIN_COMPREHENSION,
                                params = mapOf("insight" to 15)
                            )
                        )
                    )
                    inventoryRepo.addItem(cultivator.id, pillItem)
                    message.value = "兑换成功：突破丹x1"
                }
                "lingshi_1000" -> {
                    cultivatorRepo.addSpiritStones(cultivator.id, 1000)
                    message.value = "兑换成功：灵石+1000"
                }
                "mingge_suipian" -> {
                    val item2 = Item(
                        name = "命格碎片",
                        type = ItemType.MATERIAL,
                        quantity = 1,
                        quality = Quality.EARTH,
                        description = "天命抽签与逆天改命的珍贵材料",
                        materialType = MaterialType.TCDB
                    )
                    inventoryRepo.addItem(cultivator.id, item2)
                    message.value = "兑换成功：命格碎片x1"
                }
                "yaowang_jinghua" -> {
                    // A single item with quantity 2 is added, unlike the material branch above,
                    // which adds separate items.
                    val mat = Item(
                        name = "妖王精华",
                        type = ItemType.MATERIAL,
                        quantity = 2,
                        quality = Quality.HEAVEN,
                        description = "妖王讨伐稀有产出，可用于高级炼器",
                        materialType = MaterialType.MONSTER
                    )
                    inventoryRepo.addItem(cultivator.id, mat)
                    message.value = "兑换成功：妖王精华x2"
                }
                "tianpin_fabao" -> {
                    // Holds two flat modifiers read at stat-calculation time; each gives the same
                    // name under both the stat and attribute keys.
                    val effects = listOf(
                        EffectConfig(
                            type = EffectType.STAT_MODIFIER,
                            trigger = EffectTrigger.ON_STAT_CALC,
                            params = mapOf("stat" to "spirit", "attribute" to "spirit", "value" to 2500, "modType" to "flat")
                        ),
                        EffectConfig(
                            type = EffectType.STAT_MODIFIER,
                            trigger = EffectTrigger.ON_STAT_CALC,
                            params = mapOf("stat" to "vitality", "attribute" to "vitality", "value" to 4000, "modType" to "flat")
                        )
                    )
                    val fabao = Item(
                        name = "天命法器",
                        type = ItemType.ARTIFACT,
                        quantity = 1,
                        quality = Quality.HEAVEN,
                        description = "天品法器，灵力+2500，体魄+4000",
                        slot = EquipmentSlot.WEAPON,
                        effects = effects
                    )
                    inventoryRepo.addItem(cultivator.id, fabao)
                    message.value = "兑换成功：天命法器x1（天品）"
                }
                else -> {
                    message.value = "未知兑换项：${item.id}"
                }
            }

            // The purchase count goes up only after a branch has finished, so the next exchange
            // call checks the daily limit against the new count.
            XianyuanManager.incrementShopBought(context, item.id)
            loadPoints(context)
            // The null fallback keeps the increment working even if the value were ever cleared.
            refreshTrigger.value = (refreshTrigger.value ?: 0) + 1
        }
    }
}
