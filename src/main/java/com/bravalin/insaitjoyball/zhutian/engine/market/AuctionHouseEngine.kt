/*
 * Builds randomized auction and black-market offerings scaled by the player's realm, and runs a
 * timed auction as a sequence of immutable AuctionState snapshots. startAuction creates the state
 * with NPC bidders; the caller then feeds each returned state back into npcAutoBid, playerBid and
 * tick, which return copies rather than mutating. tick ends the auction by clearing isActive and
 * setting winner, after which the three update functions return the state unchanged. Black-market
 * purchases resolve with a single risk roll that consumes the item whether or not it succeeds.
 */
package com.bravalin.insaitjoyball.zhutian.engine.market

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.random.Random

object AuctionHouseEngine {

    /**
     * Always yields the pill, material and equipment lots; ZHU_JI adds a technique, JIN_DAN a rare
     * lot and YUAN_YING an epic lot, so a call returns three to six items. Each id combines the
     * current time with a fixed index suffix, so ids in one call stay distinct even if they share
     * a millisecond.
     */
    fun generateAuctionItems(playerRealm: RealmType): List<AuctionItem> {
        val items = mutableListOf<AuctionItem>()
        items.add(generateAuctionItem("auction_pill_${System.currentTimeMillis()}_1", playerRealm, "pill"))
        items.add(generateAuctionItem("auction_material_${System.currentTimeMillis()}_2", playerRealm, "material"))
        items.add(generateAuctionItem("auction_equipment_${System.currentTimeMillis()}_3", playerRealm, "equipment"))
        if (playerRealm.order >= RealmType.ZHU_JI.order) {
            items.add(generateAuctionItem("auction_technique_${System.currentTimeMillis()}_4", playerRealm, "technique"))
        }
        if (playerRealm.order >= RealmType.JIN_DAN.order) {
            items.add(generateAuctionItem("auction_rare_${System.currentTimeMillis()}_5", playerRealm, "rare"))
        }
        if (playerRealm.order >= RealmType.YUAN_YING.order) {
            items.add(generateAuctionItem("auction_epic_${System.currentTimeMillis()}_6", playerRealm, "epic"))
        }
        return items
    }

    private fun generateAuctionItem(
        idPrefix: String,
        realm: RealmType,
        type: String
    ): AuctionItem {
        // Rarity is rolled independently of realm; realm only scales price through realmFactor and
        // is copied into requiredRealm.
        val rarity = rollRarity()
        val quality = rarityToQuality(rarity)
        val realmFactor = realm.order + 1
        val name = generateItemName(type, quality, realm)
        // Example: realm order 2 gives realmFactor 3, and MYSTIC equipment costs 3*50*6.0*1.5 =
        // 1350, so the increment is 135 and the buyout falls between 2700 and 4049.
        val basePrice = calculateBasePrice(quality, realmFactor, type)
        return AuctionItem(
            id = idPrefix,
            name = name,
            quality = quality,
            rarity = rarity,
            requiredRealm = realm,
            description = generateItemDescription(type, quality, realm),
            itemType = type,
            basePrice = basePrice,
            currentBid = basePrice,
            bidIncrement = (basePrice * 0.1).toInt().coerceAtLeast(10),
            buyoutPrice = ((Random.nextDouble() + 2.0) * basePrice).toInt(),
            sellerName = generateSellerName(),
            remainingTime = Random.nextInt(20, 40),
            isSold = false
        )
    }

    /**
     * Creates three to five bidders, each with a budget between 1.5x and just under 4.5x
     * basePrice, so a basePrice of 1000 gives budgets of 1500 to 4499.
     */
    fun generateNpcBidders(basePrice: Int): List<NpcBidder> {
        val prefixes = listOf("赵", "钱", "孙", "李", "周", "吴", "郑", "王", "冯", "陈", "褚", "卫")
        val suffixes = listOf("真人", "散修", "仙子", "道人", "居士", "老祖", "尊者", "剑仙")
        val count = Random.nextInt(3, 6)
        return List(count) {
            // Budget is rolled before the name
            val budget = (basePrice * (Random.nextDouble() * 3.0 + 1.5)).toInt()
            NpcBidder(
                name = "${prefixes.random()}${suffixes.random()}",
                budget = budget
            )
        }
    }

    /**
     * Bidding opens at basePrice, and timeLeft starts from the item's 20-to-39 remainingTime.
     */
    fun startAuction(item: AuctionItem): AuctionState {
        val bidders = generateNpcBidders(item.basePrice)
        return AuctionState(
            item = item,
            npcBidders = bidders,
            currentPrice = item.basePrice,
            timeLeft = item.remainingTime,
            bidLog = listOf("【开拍】${item.name} 起拍价 ${item.basePrice} 灵石，共${bidders.size}位竞拍者参与")
        )
    }

    /**
     * Each active bidder who is not already the highest bids with probability bidAggression*0.4,
     * so an aggression of 1.0 bids about 40% of the time. Bids are applied in list order, so later
     * bidders see the price raised by earlier ones in the same call, and each bidder acts at most
     * once per call.
     */
    fun npcAutoBid(state: AuctionState): AuctionState {
        if (!state.isActive || state.winner != null) return state
        var current = state
        val increment = state.item.bidIncrement
        for (bidder in current.npcBidders) {
            if (!bidder.isActive) continue
            if (bidder.name == current.highestBidder) continue
            if (Random.nextDouble() > bidder.bidAggression * 0.4) continue
            // Example: price 1000 and increment 100 give a bid between 1100 and 1299.
            val newPrice = current.currentPrice + increment + Random.nextInt(0, increment * 2)
            // A bidder whose roll exceeds its budget is switched off for the rest of the auction,
            // and tick ignores inactive bidders.
            if (newPrice > bidder.budget) {
                current = current.copy(
                    npcBidders = current.npcBidders.map {
                        if (it.name == bidder.name) it.copy(isActive = false) else it
                    },
                    bidLog = current.bidLog + "${bidder.name} 预算不足，退出竞拍"
                )
                continue
            }
            current = current.copy(
                currentPrice = newPrice,
                highestBidder = bidder.name,
                timeLeft = (current.timeLeft + 3).coerceAtMost(30),
                bidLog = current.bidLog + "${bidder.name} 出价 $newPrice 灵石"
            )
        }
        return current
    }

    /**
     * The player always raises by exactly one increment, with no random jump. The balance is only
     * checked against the bid; nothing is deducted here.
     */
    fun playerBid(state: AuctionState, spiritStones: Long): Pair<AuctionState, String> {
        if (!state.isActive || state.winner != null) return Pair(state, "竞拍已结束")
        val bidAmount = state.currentPrice + state.item.bidIncrement
        if (spiritStones < bidAmount) return Pair(state, "灵石不足，需要 $bidAmount 灵石")
        val newState = state.copy(
            currentPrice = bidAmount,
            highestBidder = "player",
            timeLeft = (state.timeLeft + 3).coerceAtMost(30),
            bidLog = state.bidLog + "【你】出价 $bidAmount 灵石"
        )
        return Pair(newState, "出价成功！$bidAmount 灵石")
    }

    /**
     * Counts down one unit per call; when the count reaches zero the auction is resolved on that
     * same call, so a timeLeft of 1 ends it now.
     */
    fun tick(state: AuctionState): AuctionState {
        if (!state.isActive || state.winner != null) return state
        val newTime = state.timeLeft - 1
        if (newTime <= 0) {
            val activeBidders = state.npcBidders.filter { it.isActive }
            return if (state.highestBidder == "player") {
                state.copy(
                    timeLeft = 0,
                    isActive = false,
                    winner = "player",
                    bidLog = state.bidLog + "【成交】你以 ${state.currentPrice} 灵石竞得 ${state.item.name}！"
                )
            } else if (state.highestBidder.isNotEmpty() && activeBidders.any { it.name == state.highestBidder }) {
                state.copy(
                    timeLeft = 0,
                    isActive = false,
                    winner = state.highestBidder,
                    bidLog = state.bidLog + "【成交】${state.highestBidder} 以 ${state.currentPrice} 灵石竞得 ${state.item.name}"
                )
            } else {
                state.copy(
                    timeLeft = 0,
                    isActive = false,
                    winner = "流拍",
                    bidLog = state.bidLog + "【流拍】${state.item.name} 无人出价，流拍"
                )
            }
        }
        return state.copy(timeLeft = newTime)
    }

    /**
     * Prices scale linearly with realmFactor; for a realm of order 3 the factor is 4, giving a
     * pill at 2000 and a material at 1200.
     */
    fun generateBlackMarketItems(playerRealm: RealmType): List<BlackMarketItem> {
        val items = mutableListOf<BlackMarketItem>()
        val realmFactor = playerRealm.order + 1
        items.add(BlackMarketItem(
            id = "bm_pill_${System.currentTimeMillis()}",
            name = "禁丹·${qualityLabel(playerRealm)}修为丹",
            quality = qualityForRealm(playerRealm),
            requiredRealm = playerRealm,
            description = "黑市流通的禁制丹药，效果强大但有风险。",
            itemType = "forbidden_pill",
            price = realmFactor * 500,
            riskLevel = 3,
            isAvailable = true
        ))
        items.add(BlackMarketItem(
            id = "bm_material_${System.currentTimeMillis()}",
            name = "黑市·珍稀灵材",
            quality = Quality.MYSTIC,
            requiredRealm = playerRealm,
            description = "来路不明的珍稀灵材，价格低于市价。",
            itemType = "black_material",
            price = realmFactor * 300,
            riskLevel = 2,
            isAvailable = true
        ))
        if (playerRealm.order >= RealmType.JIN_DAN.order) {
            // The technique and artifact lots fix requiredRealm at their unlocking realm instead
            // of the player's current one.
            items.add(BlackMarketItem(
                id = "bm_technique_${System.currentTimeMillis()}",
                name = "禁术·暗影功",
                quality = Quality.TRUE,
                requiredRealm = RealmType.JIN_DAN,
                description = "黑市流传的禁忌功法，威力强大但修炼有风险。",
                itemType = "forbidden_technique",
                price = realmFactor * 2000,
                riskLevel = 5,
                isAvailable = true
            ))
        }
        if (playerRealm.order >= RealmType.YUAN_YING.order) {
            items.add(BlackMarketItem(
                id = "bm_artifact_${System.currentTimeMillis()}",
                name = "黑市·器灵契约",
                quality = Quality.TRUE,
                requiredRealm = RealmType.YUAN_YING,
                description = "黑市出售的器灵契约，来源不明。",
                itemType = "black_artifact",
                price = realmFactor * 5000,
                riskLevel = 4,
                isAvailable = true
            ))
        }
        return items
    }

    /**
     * The chance of failure is riskLevel*0.08, so risk 3 fails about 24% of the time and risk 5
     * about 40%.
     */
    fun purchaseBlackMarketItem(
        item: BlackMarketItem,
        playerSpiritStones: Int
    ): Triple<BlackMarketItem, Boolean, String> {
        if (!item.isAvailable) return Triple(item, false, "该物品已售出")
        if (playerSpiritStones < item.price) return Triple(item, false, "灵石不足")
        val riskRoll = Random.nextDouble()
        val threshold = item.riskLevel * 0.08
        val success = riskRoll > threshold
        // The item is consumed on failure too, so a failed purchase cannot be retried.
        val updatedItem = item.copy(isAvailable = false)
        return if (success) {
            Triple(updatedItem, true, "购买成功！获得${item.name}")
        } else {
            // The 30% penalty appears only in the message; deducting it, or the price on success,
            // is up to the caller.
            val penalty = (item.price * 0.3).toInt()
            Triple(updatedItem, false, "交易失败！被执法者发现，损失${penalty}灵石")
        }
    }

    // --- Helpers ---

    private fun rollRarity(): AuctionRarity {
        // A weighted pick: Random.nextInt requires the total to be positive. With weights 60, 30
        // and 10, a roll of 75 goes 75-60=15 then 15-30=-15, selecting the second entry.
        val total = AuctionRarity.entries.sumOf { it.weight }
        var roll = Random.nextInt(total)
        for (rarity in AuctionRarity.entries) {
            roll -= rarity.weight
            if (roll < 0) return rarity
        }
        // Reached only if the weights do not cover the roll; with positive weights the loop always
        // returns first.
        return AuctionRarity.COMMON
    }

    /**
     * No rarity maps to IMMORTAL or DIVINE, so those price multipliers and name prefixes are never
     * reached by auction lots.
     */
    private fun rarityToQuality(rarity: AuctionRarity): Quality = when (rarity) {
        AuctionRarity.COMMON -> Quality.COMMON
        AuctionRarity.UNCOMMON -> Quality.SPIRIT
        AuctionRarity.RARE -> Quality.MYSTIC
        AuctionRarity.EPIC -> Quality.TRUE
        AuctionRarity.LEGENDARY -> Quality.EARTH
        AuctionRarity.MYTHIC -> Quality.HEAVEN
    }

    private fun calculateBasePrice(quality: Quality, realmFactor: Int, type: String): Int {
        val qualityMultiplier = when (quality) {
            Quality.COMMON -> 1.0
            Quality.SPIRIT -> 2.5
            Quality.MYSTIC -> 6.0
            Quality.TRUE -> 15.0
            Quality.EARTH -> 40.0
            Quality.HEAVEN -> 100.0
            Quality.IMMORTAL -> 300.0
            Quality.DIVINE -> 800.0
        }
        // Pill lots fall through to the neutral 1.0 bonus.
        val typeBonus = when (type) {
            "epic" -> 10.0
            "rare" -> 5.0
            "technique" -> 3.0
            "equipment" -> 1.5
            "material" -> 0.8
            else -> 1.0
        }
        return (realmFactor * 50 * qualityMultiplier * typeBonus).toInt()
    }

    private fun generateItemName(type: String, quality: Quality, realm: RealmType): String {
        val qualityPrefix = when (quality) {
            Quality.COMMON -> ""
            Quality.SPIRIT -> "灵品"
            Quality.MYSTIC -> "玄品"
            Quality.TRUE -> "真品"
            Quality.EARTH -> "地品"
            Quality.HEAVEN -> "天品"
            Quality.IMMORTAL -> "仙品"
            Quality.DIVINE -> "神品"
        }
        val typeName = when (type) {
            "pill" -> listOf("丹药", "灵丹", "仙丹", "神丹").random()
            "material" -> listOf("灵材", "矿石", "灵草", "妖材").random()
            "technique" -> listOf("功法", "秘术", "真经", "天书").random()
            "equipment" -> listOf("法器", "灵器", "宝器", "仙器").random()
            "epic" -> listOf("圣物", "至宝", "神物", "仙宝").random()
            "rare" -> listOf("珍宝", "异宝", "奇珍", "秘宝").random()
            else -> "物品"
        }
        // COMMON has an empty prefix, so a common lot's name is just the realm label followed by
        // the type word.
        return "$qualityPrefix${realm.label}$typeName"
    }

    /**
     * The raw type key, such as "pill", is embedded directly in the description text.
     */
    private fun generateItemDescription(type: String, quality: Quality, realm: RealmType): String =
        "${quality.label}${realm.label}级别的$type，在拍卖行中备受追捧。"

    private fun generateSellerName(): String {
        val names = listOf("张", "李", "王", "赵", "刘", "陈", "杨", "黄", "周", "吴")
        val titles = listOf("道人", "真人", "散修", "居士", "仙子", "老祖", "尊者", "散人")
        return "${names.random()}${titles.random()}"
    }

    /**
     * Returns the realm's label, not a quality label.
     */
    private fun qualityLabel(realm: RealmType): String = realm.label

    /**
     * Thresholds are tested from highest to lowest, so the first match is the highest realm
     * reached.
     */
    private fun qualityForRealm(realm: RealmType): Quality = when {
        realm.order >= RealmType.DA_CHENG.order -> Quality.HEAVEN
        realm.order >= RealmType.HUA_SHEN.order -> Quality.EARTH
        realm.order >= RealmType.YUAN_YING.order -> Quality.TRUE
        realm.order >= RealmType.JIN_DAN.order -> Quality.MYSTIC
        realm.order >= RealmType.ZHU_JI.order -> Quality.SPIRIT
        else -> Quality.COMMON
    }
}
