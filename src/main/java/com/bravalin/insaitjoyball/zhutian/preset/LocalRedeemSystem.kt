/*
 * Keeps a fixed in-memory table of redeem codes, each with its rewards and rarity, plus a set of
 * codes already redeemed while the process runs. redeem normalizes the input, rejects anything in
 * the used set, then looks the code up in the table and records each success in that set. isUsed
 * and getRandomUnusedCode read the same set, so their answers depend on earlier redeem calls.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 本地兑换码系统
 */
object LocalRedeemSystem {

    /**
     * 兑换码稀有度
     */
    enum class CodeRarity(val label: String, val color: Long, val accentColor: Long) {
        COMMON("普通", 0xFF808080, 0xFFC0C0C0),
        RARE("稀有", 0xFF4FC3F7, 0xFF81D4FA),
        EPIC("史诗", 0xFFAB47BC, 0xFFCE93D8),
        LEGENDARY("传说", 0xFFFFB300, 0xFFFFD54F),
        MYTHIC("神话", 0xFFE91E63, 0xFFF48FB1)
    }

    /**
     * 奖励类型
     */
    enum class RewardType {
        /**
         * In the table only MATERIAL rewards carry an itemId and quality; the other types pass
         * null and rely on amount alone.
         */
        SPIRIT_STONES,    // 灵石
        CULTIVATION_EXP,  // 修为
        LIFESPAN,         // 寿元
        COMPREHENSION,    // 悟性
        SKILL_MANUAL,     // 神通秘籍
        GONGFA_MANUAL,    // 功法秘籍
        MATERIAL,         // 材料
        CONSUMABLE        // 消耗品
    }

    /**
     * 奖励
     */
    data class Reward(
        val type: RewardType,
        val itemId: String?,
        val amount: Int,
        val quality: Quality? = null,
    )

    /**
     * 兑换码
     */
    data class RedeemCode(
        val code: String,
        val name: String,
        val description: String,
        val rewards: List<Reward>,
        val rarity: CodeRarity,
        val used: Boolean = false,
    )

    /**
     * 兑换结果
     */
    data class RedeemResult(
        val success: Boolean,
        val code: RedeemCode?,
        val message: String,
    )

    // 本地兑换码数据库
    private val redeemCodes = mutableListOf<RedeemCode>(
        // 示例兑换码
        RedeemCode(
            code = "DAOYOU2024",
            name = "开服礼包",
            description = "欢迎来到诸天万界。",
            rewards = listOf(
                Reward(RewardType.SPIRIT_STONES, null, 1000),
                Reward(RewardType.CULTIVATION_EXP, null, 5000),
                Reward(RewardType.MATERIAL, "lingzhi", 10, Quality.COMMON),
            ),
            rarity = CodeRarity.RARE
        ),
        RedeemCode(
            code = "CULTIVATOR",
            name = "修士福利",
            description = "祝你修行顺利。",
            rewards = listOf(
                Reward(RewardType.SPIRIT_STONES, null, 500),
                Reward(RewardType.COMPREHENSION, null, 50),
            ),
            rarity = CodeRarity.COMMON
        ),
        RedeemCode(
            code = "HEAVENBLESS",
            name = "天品赐福",
            description = "天品机缘相助。",
            rewards = listOf(
                Reward(RewardType.SPIRIT_STONES, null, 30000),
                Reward(RewardType.LIFESPAN, null, 200),
                Reward(RewardType.MATERIAL, "tianpin_cailiao", 5, Quality.HEAVEN),
            ),
            rarity = CodeRarity.LEGENDARY
        ),
        RedeemCode(
            code = "DEBUGMODE",
            name = "开发者测试",
            description = "测试用兑换码。",
            rewards = listOf(
                Reward(RewardType.SPIRIT_STONES, null, 1000000),
                Reward(RewardType.CULTIVATION_EXP, null, 10000000),
            ),
            rarity = CodeRarity.MYTHIC
        )
    )

    // 已使用的兑换码集合
    private val usedCodes = mutableSetOf<String>()

    /**
     * 验证兑换码
     */
    fun redeem(code: String): RedeemResult {
        // Uppercase comes first, then trim, so " daoyou2024 " becomes "DAOYOU2024" and matches,
        // since every stored code is uppercase; Kotlin's uppercase() does not depend on the device
        // locale.
        val normalizedCode = code.uppercase().trim()

        // 检查是否已使用
        if (usedCodes.contains(normalizedCode)) {
            // This check runs before the lookup, so a valid code that was already redeemed reports
            // "used" rather than "invalid"; unknown codes never enter the set and always get the
            // invalid message.
            return RedeemResult(false, null, "兑换码已使用")
        }

        // 查找兑换码
        val redeemCode = redeemCodes.find { it.code == normalizedCode }

        // A code is marked as used only on a match, so each table code succeeds at most once per
        // process run.
        return if (redeemCode != null) {
            usedCodes.add(normalizedCode)
            RedeemResult(true, redeemCode, "兑换成功！获得${redeemCode.name}")
        } else {
            RedeemResult(false, null, "兑换码无效")
        }
    }

    /**
     * 检查兑换码是否已使用
     */
    fun isUsed(code: String): Boolean {
        // Unlike redeem, this does not trim, so isUsed("debugmode ") returns false even after
        // redeem("debugmode ") has succeeded.
        return usedCodes.contains(code.uppercase())
    }

    /**
     * 获取随机未使用的兑换码，可按稀有度筛选
     */
    fun getRandomUnusedCode(rarity: CodeRarity? = null): RedeemCode? {
        // A non-null rarity drops other rarities first; with null, codes of every rarity remain
        // candidates.
        val available = redeemCodes.filter {
            if (rarity != null && it.rarity != rarity) return@filter false
            !usedCodes.contains(it.code)
        }
        // Returns null when nothing is left, for example once all four codes are redeemed or when
        // EPIC is requested, since no code has that rarity.
        return available.randomOrNull()
    }
}
