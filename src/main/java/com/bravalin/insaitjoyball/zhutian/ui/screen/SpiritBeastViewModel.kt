/*
 * Runs the spirit-beast screen: the player's captured beasts, the species they have discovered,
 * and per-beast extra data such as skills, equipment, intimacy, mood and breeding cooldowns. Beast
 * lists and extra data are kept as Gson JSON in the "spirit_beast" preferences and pushed to the
 * UI through LiveData. The spirit-stone balance lives in the cultivator repository and is copied
 * into the "cultivator" preferences after each change. Most actions run in viewModelScope. Each
 * checks its preconditions, then deducts stones, then changes beasts or extra data, saves them,
 * and posts a Chinese message. load() must run first, or every list and map stays empty.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.beast.BeastPassiveBonus
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * Has no persistence of its own beyond SharedPreferences and the repositories. Every mutation
 * replaces the LiveData value with a new collection, so observers always get a fresh instance
 * rather than a mutated one.
 */
class SpiritBeastViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the captured-beast JSON, extended-data JSON, and the per-equipment "acquired" flags
     * read by equipItem.
     */
    private val prefs = application.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)
    /**
     * Mirrors the active cultivator's balance and realm. load() reads the realm back from here to
     * set playerRealm.
     */
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
    private val cultivatorRepository = CultivatorRepository(AppDatabase.getInstance(application).cultivatorDao())
    /**
     * Used only by evolveBeast, to check and consume evolution materials for the active
     * cultivator.
     */
    private val inventoryRepository = InventoryRepository(AppDatabase.getInstance(application).inventoryDao(), AppDatabase.getInstance(application).cultivatorDao(), AppDatabase.getInstance(application))

    /**
     * Re-reads the active cultivator and refuses with false when there is none or the balance is
     * below amount. It then applies a negative addition and re-reads the record so the mirrored
     * preference holds the stored balance, not a locally computed one. Callers already checked the
     * balance, and this second check is the one that actually guards the deduction.
     */
    private suspend fun deductSpiritStones(amount: Long): Boolean {
        val c = cultivatorRepository.getActiveCultivator() ?: return false
        if (c.spiritStones < amount) return false
        cultivatorRepository.addSpiritStones(c.id, -amount)
        // commit() writes synchronously, so the mirrored balance is on disk before this coroutine
        // continues to the next step of the calling action.
        cultivatorRepository.getActiveCultivator()?.let { updated ->
            cultivatorPrefs.edit().putLong("spirit_stones", updated.spiritStones).commit()
        }
        return true
    }

    /**
     * Credits stones to the active cultivator and mirrors the new balance. With no active
     * cultivator it does nothing, so the credit is dropped.
     */
    private suspend fun addSpiritStones(amount: Long) {
        val c = cultivatorRepository.getActiveCultivator() ?: return
        cultivatorRepository.addSpiritStones(c.id, amount)
        cultivatorRepository.getActiveCultivator()?.let { updated ->
            cultivatorPrefs.edit().putLong("spirit_stones", updated.spiritStones).commit()
        }
    }

    /**
     * Ordered list of the player's beasts. Actions find entries by id and replace them by index,
     * so ids are expected to be unique.
     */
    val capturedBeasts = MutableLiveData<List<SpiritBeast>>(emptyList())
    /**
     * Species seen so far. It only ever grows, through discoverSpecies, and starts empty until
     * load() restores it.
     */
    val discoveredSpecies = MutableLiveData<Set<SpiritBeastSpecies>>(emptySet())
    /**
     * One-shot status text for the UI. It stays set until clearMessage() nulls it.
     */
    val message = MutableLiveData<String?>(null)
    /**
     * Starts at LIAN_QI until load() parses the stored realm. Feeds the capacity limit used by
     * breedBeasts and addCapturedBeast.
     */
    val playerRealm = MutableLiveData(RealmType.LIAN_QI)

    /**
     * Keyed by beast id. Beasts with no entry are served a default object by getExtendedData,
     * which is not stored until something calls updateExtendedData.
     */
    val extendedDataMap = MutableLiveData<Map<String, BeastExtendedData>>(emptyMap())

    /**
     * Fixed catalogue that learnSkill checks names against. Only the name is consulted there; the
     * learning price comes from the beast's realm instead.
     */
    private val availableSkillBooks = listOf(
        SkillBook("烈焰冲击", ElementType.FIRE, 200, "以烈焰之力冲击敌人，造成火系伤害"),
        SkillBook("冰霜护盾", ElementType.ICE, 200, "凝聚冰霜形成护盾，提升防御力"),
        SkillBook("风行术", ElementType.WIND, 150, "御风而行，大幅提升速度"),
        SkillBook("地裂斩", ElementType.EARTH, 200, "以大地之力裂地攻击，造成土系伤害"),
        SkillBook("雷鸣诀", ElementType.THUNDER, 250, "召唤雷霆之力，造成雷系伤害"),
        SkillBook("水疗术", ElementType.WATER, 180, "以水灵之力治愈伤痛，恢复气血"),
        SkillBook("金钟罩", ElementType.METAL, 220, "凝聚金灵形成护罩，大幅提升防御"),
        SkillBook("木灵回复", ElementType.WOOD, 180, "借助木灵之力持续恢复气血"),
        SkillBook("暗影突袭", ElementType.YIN, 280, "从暗影中突袭敌人，造成高额伤害"),
        SkillBook("破魔一击", ElementType.NONE, 300, "以纯粹灵力破除一切，无视防御攻击")
    )

    /**
     * Lore exists for twelve species only, so getBeastLore returns null for every other species.
     * Each stage list has four names, with a juvenile first, while getEvolvedName uses three-name
     * lists. For example, the fox lore's second name is the evolved list's first name.
     */
    private val beastLoreMap: Map<SpiritBeastSpecies, BeastLore> = mapOf(
        SpiritBeastSpecies.FOX to BeastLore(
            SpiritBeastSpecies.FOX,
            "灵狐乃天地灵气所化之狐，通体雪白，双目如星。传说中灵狐修炼千年可化为人形，善使幻术，能迷惑众生心智。灵狐性情温顺，但对主人极为忠诚，一旦结契便生死相随。",
            "幽冥密林深处，灵气充沛之地",
            listOf("幼狐", "灵狐", "天狐", "九尾天狐")
        ),
        SpiritBeastSpecies.TURTLE to BeastLore(
            SpiritBeastSpecies.TURTLE,
            "玄龟背负甲壳，壳上天然纹路蕴含天地至理。玄龟行动虽缓，但其防御之坚，万法难破。上古传说中，玄龟曾驮载仙人渡过天劫，因此被视为守护之兽。",
            "深海龙宫附近，水灵浓郁之处",
            listOf("幼龟", "玄龟", "灵龟", "玄武")
        ),
        SpiritBeastSpecies.CROW to BeastLore(
            SpiritBeastSpecies.CROW,
            "火鸦生于地火之中，浑身燃烧着不灭之焰。火鸦性情刚烈，攻击凌厉，其火焰可焚烧万物。修士若能驯服火鸦，战斗中将获得强大的火系助力。",
            "火山熔岩地带，火灵汇聚之所",
            listOf("火雏", "火鸦", "炎鸦", "朱雀")
        ),
        SpiritBeastSpecies.PHOENIX to BeastLore(
            SpiritBeastSpecies.PHOENIX,
            "冰凰乃上古神兽之后，身披冰晶羽翼，一鸣可令方圆百里冰封。冰凰高傲孤冷，非有大机缘者不可得之。传说冰凰涅槃时，可令枯木逢春、死地复生。",
            "极北冰原之巅，万年寒冰之中",
            listOf("冰雏", "冰凰", "寒凰", "冰鸾")
        ),
        SpiritBeastSpecies.ROC to BeastLore(
            SpiritBeastSpecies.ROC,
            "雷鹏展翅可遮天蔽日，双翼一振便有风雷之声。雷鹏速度极快，攻击时携带雷霆之力，势不可挡。修士若能驾驭雷鹏，可日行万里，纵横天地。",
            "九天雷域之中，雷霆交加之所",
            listOf("雷雏", "雷鹏", "天鹏", "大鹏金翅鸟")
        ),
        SpiritBeastSpecies.WHALE to BeastLore(
            SpiritBeastSpecies.WHALE,
            "虚空鲸遨游于虚空之中，其体庞大无比，一口可吞天地灵气。虚空鲸性情温和，但一旦发怒，可撕裂空间维度。传说虚空鲸之泪可开启通往上界的通道。",
            "虚空裂缝深处，维度交汇之地",
            listOf("虚空鱼", "虚空鲸", "虚空巨鲸", "吞天鲸")
        ),
        SpiritBeastSpecies.DRAGON to BeastLore(
            SpiritBeastSpecies.DRAGON,
            "幼龙虽年幼，但血脉中流淌着上古龙族之力。龙乃万兽之尊，幼龙成长后可呼风唤雨、翻江倒海。修士若能培养幼龙至成年，将获得无与伦比的战斗伙伴。",
            "龙脉灵穴之中，龙气汇聚之地",
            listOf("龙蛋", "幼龙", "蛟龙", "真龙")
        ),
        SpiritBeastSpecies.TIGER to BeastLore(
            SpiritBeastSpecies.TIGER,
            "白虎乃四象神兽之一，浑身白毛如雪，双目金光闪烁。白虎攻击凌厉，一爪可裂金石，一声虎啸可震慑万兽。修士若得白虎为伴，战力将大幅提升。",
            "西方庚金之地，金灵充沛之所",
            listOf("虎崽", "白虎", "灵虎", "庚金白虎")
        ),
        SpiritBeastSpecies.SNAKE to BeastLore(
            SpiritBeastSpecies.SNAKE,
            "青蛇通体翠绿，鳞片如玉，行动迅捷如风。青蛇善用毒雾和缠绕之术，令敌人防不胜防。传说青蛇修炼至极致，可化为蛟，最终化为龙。",
            "翠竹林深处，木灵旺盛之地",
            listOf("蛇苗", "青蛇", "灵蛇", "青蛟")
        ),
        SpiritBeastSpecies.DEER to BeastLore(
            SpiritBeastSpecies.DEER,
            "仙鹿通体散发柔和灵光，鹿角如玉树琼枝。仙鹿性情最为温顺，善使治愈之术，可为修士恢复气血。修士若得仙鹿为伴，修炼速度亦会提升。",
            "灵山仙境之中，灵气如雾之地",
            listOf("鹿崽", "仙鹿", "灵鹿", "九色鹿")
        ),
        SpiritBeastSpecies.CRANE to BeastLore(
            SpiritBeastSpecies.CRANE,
            "仙鹤身姿优雅，一飞冲天，可御风而行。仙鹤善使风刃之术，攻击凌厉而不失飘逸。传说仙鹤千年一鸣，其声可令万物复苏。",
            "云海之上，风灵汇聚之巅",
            listOf("鹤雏", "仙鹤", "灵鹤", "九天玄鹤")
        ),
        SpiritBeastSpecies.CARP to BeastLore(
            SpiritBeastSpecies.CARP,
            "锦鲤色彩斑斓，游弋于灵水之中。锦鲤虽战力不高，但传说中锦鲤跃过龙门便可化龙，拥有无限潜力。修士若能培养锦鲤至化龙，将获得最强灵兽。",
            "灵泉溪流之中，水灵清澈之地",
            listOf("鱼苗", "锦鲤", "灵鲤", "龙鲤")
        )
    )

    /**
     * Public catalogue for the equipment UI. A piece only becomes equippable after
     * markEquipmentAcquired has stored its flag.
     */
    val availableEquipments = listOf(
        BeastEquipment(BeastEquipmentSlot.ARMOR, "玄铁护甲", hpBonus = 100, defenseBonus = 20),
        BeastEquipment(BeastEquipmentSlot.ARMOR, "灵丝软甲", hpBonus = 60, defenseBonus = 15, speedBonus = 5),
        BeastEquipment(BeastEquipmentSlot.ARMOR, "龙鳞战甲", hpBonus = 200, defenseBonus = 40),
        BeastEquipment(BeastEquipmentSlot.COLLAR, "灵犀项圈", attackBonus = 15, speedBonus = 10),
        BeastEquipment(BeastEquipmentSlot.COLLAR, "噬灵项圈", hpBonus = 50, attackBonus = 25),
        BeastEquipment(BeastEquipmentSlot.COLLAR, "天罡项圈", attackBonus = 20, defenseBonus = 15),
        BeastEquipment(BeastEquipmentSlot.SPIRIT_STONE, "聚灵石", attackBonus = 10, defenseBonus = 10, speedBonus = 10),
        BeastEquipment(BeastEquipmentSlot.SPIRIT_STONE, "天灵石", attackBonus = 20, defenseBonus = 20, speedBonus = 20),
        BeastEquipment(BeastEquipmentSlot.SPIRIT_STONE, "混沌灵石", hpBonus = 150, attackBonus = 30, defenseBonus = 30)
    )

    /**
     * Restores all state from preferences. It also launches a refresh of the mirrored stones and
     * realm from the repository.
     */
    fun load() {
        // This launch runs on its own, so the realm read further down may still be the previously
        // stored value on the first call.
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c != null) {
                cultivatorPrefs.edit().putLong("spirit_stones", c.spiritStones).commit()
                cultivatorPrefs.edit().putString("realm", c.realm.name).commit()
            }
        }
        // Missing, unparsable or null-decoding JSON all fall back to an empty list, so a corrupt
        // save shows no beasts instead of crashing.
        val beastsJson = prefs.getString("captured_beasts", null)
        capturedBeasts.value = if (beastsJson != null) {
            try {
                JsonHelper.gson.fromJson(beastsJson, object : TypeToken<MutableList<SpiritBeast>>() {}.type) ?: emptyList()
            } catch (e: Exception) { emptyList() }
        } else emptyList()
        val speciesJson = prefs.getString("discovered_species", null)
        discoveredSpecies.value = if (speciesJson != null) {
            try {
                JsonHelper.gson.fromJson(speciesJson, object : TypeToken<MutableSet<SpiritBeastSpecies>>() {}.type) ?: emptySet()
            } catch (e: Exception) { emptySet() }
        } else emptySet()
        // A missing key and a stored null both end up as LIAN_QI's enum name.
        val realmStr = cultivatorPrefs.getString("realm", RealmType.LIAN_QI.name) ?: RealmType.LIAN_QI.name
        // Accepts either the enum constant name or a label form through RealmType.fromLabel. If
        // both fail, it falls back to LIAN_QI.
        playerRealm.value = try { RealmType.valueOf(realmStr) } catch (e: Exception) {
            try { RealmType.fromLabel(realmStr) } catch (e2: Exception) { RealmType.LIAN_QI }
        }
        // Extended data is loaded last. Its map is independent of the beast list, and entries for
        // released beasts are removed by releaseBeast.
        loadExtendedData()
    }

    /**
     * Decodes the id-to-extra-data map. Any failure yields an empty map, which makes every beast
     * fall back to defaults.
     */
    private fun loadExtendedData() {
        val json = prefs.getString("extended_data", null)
        extendedDataMap.value = if (json != null) {
            try { JsonHelper.gson.fromJson(json, object : TypeToken<MutableMap<String, BeastExtendedData>>() {}.type) ?: emptyMap() }
            catch (e: Exception) { emptyMap() }
        } else emptyMap()
    }

    /**
     * apply() persists asynchronously, while the LiveData is updated at once. Readers in the same
     * coroutine therefore already see the new map.
     */
    private fun saveExtendedData(data: Map<String, BeastExtendedData>) {
        prefs.edit().putString("extended_data", JsonHelper.gson.toJson(data)).apply()
        extendedDataMap.value = data
    }

    /**
     * Returns a default record for unknown ids. Callers copy it and pass it to updateExtendedData,
     * which is how a first entry gets created.
     */
    fun getExtendedData(beastId: String): BeastExtendedData {
        return extendedDataMap.value?.get(beastId) ?: BeastExtendedData(beastId = beastId)
    }

    /**
     * Copies the current map before inserting, so the previous LiveData value is never mutated,
     * and writes the whole map back.
     */
    fun updateExtendedData(beastId: String, data: BeastExtendedData) {
        val map = extendedDataMap.value?.toMutableMap() ?: mutableMapOf()
        map[beastId] = data
        saveExtendedData(map)
    }

    // ===== 喂养系统 =====
    fun feedBeast(beastId: String) {
        // Feeding costs stones by the beast's current realm. Every successful feed also attempts a
        // level-up.
        viewModelScope.launch {
            val beasts = capturedBeasts.value?.toMutableList() ?: return@launch
            val idx = beasts.indexOfFirst { it.id == beastId }
            if (idx < 0) return@launch
            val beast = beasts[idx]
            // This when has no else branch, so it must cover every RealmType. Adding a realm needs
            // a price here.
            val cost: Long = when (beast.realm) {
                RealmType.LIAN_QI -> 100L
                RealmType.ZHU_JI -> 300L
                RealmType.JIN_DAN -> 800L
                RealmType.YUAN_YING -> 2000L
                RealmType.HUA_SHEN -> 5000L
                RealmType.LIAN_XU -> 12000L
                RealmType.HE_TI -> 30000L
                RealmType.DA_CHENG -> 80000L
                RealmType.DU_JIE -> 200000L
            }
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null || c.spiritStones < cost) {
                message.value = "灵石不足，喂养需要${cost}灵石"; return@launch
            }
            // The balance is checked again when deducting, and feeding stops if it has run out.
            if (!deductSpiritStones(cost)) {
                message.value = "灵石不足，喂养需要${cost}灵石"; return@launch
            }
            // The engine is asked to feed once. levelUpBeast returns null when the fed beast
            // cannot level, and then the fed beast is kept as is.
            val fed = SpiritBeastEngine.feedBeast(beast, 1)
            val leveled = SpiritBeastEngine.levelUpBeast(fed)
            beasts[idx] = leveled ?: fed
            capturedBeasts.value = beasts
            saveBeasts(beasts)
            // The numbers in the success text are fixed wording. They do not read the engine's
            // actual gains.
            message.value = if (leveled != null) "喂养成功，${fed.name}升级了！消耗${cost}灵石" else "喂养成功，忠诚+5，经验+50，消耗${cost}灵石"
        }
    }

    // ===== 突破系统 =====
    fun attemptBreakthrough(beastId: String) {
        // Needs at least 1000 experience. The success chance grows with loyalty and with each
        // failed attempt.
        viewModelScope.launch {
            val beasts = capturedBeasts.value?.toMutableList() ?: return@launch
            val idx = beasts.indexOfFirst { it.id == beastId }
            if (idx < 0) return@launch
            val beast = beasts[idx]
            // 1000 is also the cap that the "train" interaction clamps experience to, so training
            // alone can reach exactly this threshold.
            if (beast.experience < 1000) {
                message.value = "经验不足，无法突破"; return@launch
            }
            val extData = getExtendedData(beastId)
            // Example: loyalty 50 after 2 failures gives 0.5 + 0.25 + 0.10 = 0.85, shown as 85%.
            // Loyalty 100 with no failures would give 1.0 and is capped at 0.95.
            val successRate = (0.5 + beast.loyalty / 200.0 + extData.breakthroughAttempts * 0.05).coerceAtMost(0.95)
            if (Random.nextDouble() < successRate) {
                val broken = SpiritBeastEngine.levelUpBeast(beast)
                if (broken != null) {
                    beasts[idx] = broken
                    capturedBeasts.value = beasts
                    saveBeasts(beasts)
                    // The failure counter resets only on an actual level-up. If the beast is
                    // already at the top, the counter keeps its value.
                    updateExtendedData(beastId, extData.copy(breakthroughAttempts = 0))
                    message.value = "突破成功！${beast.name}境界提升了！"
                } else {
                    message.value = "已达最高境界，无法继续突破"
                }
            } else {
                // Each failure adds 0.05 to the next attempt's chance through
                // breakthroughAttempts. The beast itself is left unchanged.
                updateExtendedData(beastId, extData.copy(breakthroughAttempts = extData.breakthroughAttempts + 1))
                message.value = "突破失败！忠诚度影响成功率，当前成功率${(successRate * 100).toInt()}%"
            }
        }
    }

    // ===== 进阶系统 =====
    fun evolveBeast(beastId: String) {
        // Evolution is gated on a realm score, a stone price and a material count, all derived
        // from the beast's current evolutionStage.
        viewModelScope.launch {
            val beasts = capturedBeasts.value?.toMutableList() ?: return@launch
            val idx = beasts.indexOfFirst { it.id == beastId }
            if (idx < 0) return@launch
            val beast = beasts[idx]
            val extData = getExtendedData(beastId)
            // Stage 0 needs score 2, stage 1 needs 4, stage 2 needs 6. The score adds realm.order
            // times three and the stage ordinal, so a beast with order 0 needs stage ordinal 2 to
            // pass the first gate.
            val requiredRealmIndex = (extData.evolutionStage + 1) * 2
            val currentRealmIndex = beast.realm.order * 3 + beast.realmStage.ordinal
            if (currentRealmIndex < requiredRealmIndex) {
                message.value = "境界不足，进阶需要达到更高境界"; return@launch
            }
            // Price rises linearly: 500 stones at stage 0, 1000 at stage 1, 1500 at stage 2.
            val spiritStoneCost = ((extData.evolutionStage + 1) * 500).toLong()
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null || c.spiritStones < spiritStoneCost) {
                message.value = "灵石不足，进阶需要${spiritStoneCost}灵石"; return@launch
            }
            // Stages 0 and 1 use the first material name and stages 2 and up the second. The
            // amount is stage + 1, for example 3 of the second material at stage 2.
            val materialId = if (extData.evolutionStage >= 2) "妖王精华" else "妖狼牙"
            val materialCount = extData.evolutionStage + 1
            // A lookup error is treated as having no material, so evolution is refused with the
            // shortage message.
            val hasMaterial = try {
                val allMats = inventoryRepository.getMaterials(c.id)
                val item = allMats.firstOrNull { it.name == materialId }
                (item?.quantity ?: 0) >= materialCount
            } catch (_: Exception) { false }
            if (!hasMaterial) {
                message.value = "材料不足，进阶需要${materialId}×${materialCount}"; return@launch
            }
            // Stones are deducted only after both gates pass. The material is taken afterwards, in
            // a separate step.
            if (!deductSpiritStones(spiritStoneCost)) {
                message.value = "灵石不足，进阶需要${spiritStoneCost}灵石"; return@launch
            }
            // The inventory is re-read for the removal. An exception here is swallowed, and the
            // evolution still completes with stones already spent.
            try {
                val allMats = inventoryRepository.getMaterials(c.id)
                val item = allMats.firstOrNull { it.name == materialId }
                if (item != null) inventoryRepository.removeItem(c.id, item.id, materialCount)
            } catch (_: Exception) {}
            val newEvolutionStage = extData.evolutionStage + 1
            // The multiplier applies to the current stats, so it compounds. Stage 1 multiplies by
            // 1.3 (hp 200 becomes 260), and stage 2 then multiplies by 1.6, giving 2.08 times the
            // original overall.
            val statMultiplier = 1.0 + newEvolutionStage * 0.3
            // Values are truncated by toInt, and realm, experience and skills carry over. The name
            // comes from the new stage, so the first evolution uses index 1 of the species list.
            val evolved = beast.copy(
                name = getEvolvedName(beast.species, newEvolutionStage),
                hp = (beast.hp * statMultiplier).toInt(),
                attack = (beast.attack * statMultiplier).toInt(),
                defense = (beast.defense * statMultiplier).toInt(),
                speed = (beast.speed * statMultiplier).toInt()
            )
            beasts[idx] = evolved
            capturedBeasts.value = beasts
            saveBeasts(beasts)
            // evolutionStage lives only in the extended data. Losing that entry would make the
            // next evolution start from stage 0 again.
            updateExtendedData(beastId, extData.copy(evolutionStage = newEvolutionStage))
            message.value = "进阶成功！${beasts[idx].name}实力大增！消耗${spiritStoneCost}灵石和${materialId}×${materialCount}"
        }
    }

    /**
     * This when has no else branch, so every SpiritBeastSpecies constant must have a list here.
     * Each list holds three names.
     */
    private fun getEvolvedName(species: SpiritBeastSpecies, stage: Int): String {
        val names = when (species) {
            SpiritBeastSpecies.FOX -> listOf("灵狐", "天狐", "九尾天狐")
            SpiritBeastSpecies.TURTLE -> listOf("玄龟", "灵龟", "玄武")
            SpiritBeastSpecies.CROW -> listOf("火鸦", "炎鸦", "朱雀")
            SpiritBeastSpecies.PHOENIX -> listOf("冰凰", "寒凰", "冰鸾")
            SpiritBeastSpecies.ROC -> listOf("雷鹏", "天鹏", "大鹏金翅鸟")
            SpiritBeastSpecies.WHALE -> listOf("虚空鲸", "虚空巨鲸", "吞天鲸")
            SpiritBeastSpecies.DRAGON -> listOf("幼龙", "蛟龙", "真龙")
            SpiritBeastSpecies.TIGER -> listOf("白虎", "灵虎", "庚金白虎")
            SpiritBeastSpecies.SNAKE -> listOf("青蛇", "灵蛇", "青蛟")
            SpiritBeastSpecies.DEER -> listOf("仙鹿", "灵鹿", "九色鹿")
            SpiritBeastSpecies.CRANE -> listOf("仙鹤", "灵鹤", "九天玄鹤")
            SpiritBeastSpecies.CARP -> listOf("锦鲤", "灵鲤", "龙鲤")
            SpiritBeastSpecies.BUTTERFLY -> listOf("灵蝶", "凤蝶", "七彩蝶")
            SpiritBeastSpecies.RABBIT -> listOf("玉兔", "月兔", "银月兔")
            SpiritBeastSpecies.OWL -> listOf("夜枭", "幽枭", "暗影枭")
            SpiritBeastSpecies.LION -> listOf("小狮", "雄狮", "金毛狮")
            SpiritBeastSpecies.PEACOCK -> listOf("孔雀", "灵孔雀", "九彩孔雀")
            SpiritBeastSpecies.WOLF -> listOf("银狼", "魔狼", "啸月狼")
            SpiritBeastSpecies.QILIN -> listOf("玉麒麟", "祥瑞麒麟", "五行麒麟")
            SpiritBeastSpecies.SWAN -> listOf("天鹅", "银天鹅", "凌波天鹅")
            SpiritBeastSpecies.GRIFFIN -> listOf("金翅大鹏", "大鹏王", "鲲鹏")
            SpiritBeastSpecies.SERPENT -> listOf("蛟龙", "螭龙", "应龙")
            SpiritBeastSpecies.CHEETAH -> listOf("玄豹", "暗豹", "风豹")
            SpiritBeastSpecies.UNICORN -> listOf("独角兽", "圣兽", "天马")
            SpiritBeastSpecies.BASILISK -> listOf("九头蛇", "海德拉", "上古蛇神")
            SpiritBeastSpecies.ANCIENT_DRAGON -> listOf("古龙", "祖龙", "洪荒祖龙")
            SpiritBeastSpecies.THUNDER_BEAST -> listOf("雷兽", "雷麒麟", "天雷兽")
            SpiritBeastSpecies.CELESTIAL -> listOf("天马", "神圣天马", "天使兽")
            SpiritBeastSpecies.DIVINE_BEAST -> listOf("神兽·白泽", "瑞兽", "祥瑞神兽")
            SpiritBeastSpecies.PRIMORDIAL_DRAGON -> listOf("原始祖龙", "太初祖龙", "混沌祖龙")
        }
        // Stage 0 gives the first name. Any stage past the last index, such as 3 or more, keeps
        // returning the final name.
        return names.getOrElse(stage) { names.last() }
    }

    // ===== 学习/遗忘技能 =====
    fun learnSkill(beastId: String, skillName: String) {
        // A beast holds at most four skills in its extended data. The price is set by the beast's
        // realm.
        viewModelScope.launch {
            val extData = getExtendedData(beastId)
            // The slot check runs before the duplicate check, so a full beast gets the slot
            // message even for a skill it already knows.
            if (extData.learnedSkills.size >= 4) {
                message.value = "技能槽已满（最多4个），请先遗忘旧技能"; return@launch
            }
            if (extData.learnedSkills.contains(skillName)) {
                message.value = "已学习该技能"; return@launch
            }
            // Names missing from the catalogue, and beast ids not in the list, end silently with
            // no message.
            availableSkillBooks.find { it.name == skillName } ?: return@launch
            val beast = capturedBeasts.value?.find { it.id == beastId } ?: return@launch
            // Exhaustive over RealmType like the feeding prices, so adding a realm needs a price
            // here too.
            val baseCost: Long = when (beast.realm) {
                RealmType.LIAN_QI -> 200L
                RealmType.ZHU_JI -> 500L
                RealmType.JIN_DAN -> 1500L
                RealmType.YUAN_YING -> 4000L
                RealmType.HUA_SHEN -> 10000L
                RealmType.LIAN_XU -> 25000L
                RealmType.HE_TI -> 60000L
                RealmType.DA_CHENG -> 150000L
                RealmType.DU_JIE -> 400000L
            }
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null || c.spiritStones < baseCost) {
                message.value = "灵石不足，学习${skillName}需要${baseCost}灵石"; return@launch
            }
            if (!deductSpiritStones(baseCost)) {
                message.value = "灵石不足，学习${skillName}需要${baseCost}灵石"; return@launch
            }
            // Appends to the end, so learnedSkills keeps the order of learning.
            val newSkills = extData.learnedSkills + skillName
            updateExtendedData(beastId, extData.copy(learnedSkills = newSkills))
            message.value = "成功学习技能「${skillName}」！消耗${baseCost}灵石"
        }
    }

    fun forgetSkill(beastId: String, skillName: String) {
        // Forgetting is free and needs no check that the skill was known.
        viewModelScope.launch {
            val extData = getExtendedData(beastId)
            // Removing a name that is not in the list leaves the list as it was, but the
            // "forgotten" message is still posted and the data re-saved.
            val newSkills = extData.learnedSkills - skillName
            updateExtendedData(beastId, extData.copy(learnedSkills = newSkills))
            message.value = "已遗忘技能「${skillName}」"
        }
    }

    // ===== 装备系统 =====
    fun equipItem(beastId: String, equipment: BeastEquipment) {
        // Equipping needs the piece's acquired flag and charges 300 stones on every equip,
        // including replacing a piece in the same slot.
        viewModelScope.launch {
            val extData = getExtendedData(beastId)
            // Builds the same key that markEquipmentAcquired and isEquipmentAcquired use. Renaming
            // an equipment piece orphans its stored flag.
            val acquired = "acquired_beast_equip_${equipment.name}"
            if (!prefs.getBoolean(acquired, false)) {
                message.value = "需要先从坊市购买「${equipment.name}」才能装备"; return@launch
            }
            val equipCost = 300L
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null || c.spiritStones < equipCost) {
                message.value = "灵石不足，装备需要${equipCost}灵石"; return@launch
            }
            if (!deductSpiritStones(equipCost)) {
                message.value = "灵石不足，装备需要${equipCost}灵石"; return@launch
            }
            // The slot's enum name is the key, so a new piece silently replaces whatever was in
            // that slot, with no refund.
            val newEquipMap = extData.equipment.toMutableMap()
            newEquipMap[equipment.slot.name] = equipment
            updateExtendedData(beastId, extData.copy(equipment = newEquipMap))
            message.value = "已装备「${equipment.name}」！消耗${equipCost}灵石"
        }
    }

    /**
     * Flags are keyed by display name, so two catalogue entries with the same name would share one
     * flag.
     */
    fun markEquipmentAcquired(equipmentName: String) {
        prefs.edit().putBoolean("acquired_beast_equip_$equipmentName", true).apply()
    }

    fun isEquipmentAcquired(equipmentName: String): Boolean {
        return prefs.getBoolean("acquired_beast_equip_$equipmentName", false)
    }

    /**
     * Removing an empty slot is harmless, and the message is still shown.
     */
    fun unequipItem(beastId: String, slot: BeastEquipmentSlot) {
        viewModelScope.launch {
            val extData = getExtendedData(beastId)
            val newEquipMap = extData.equipment.toMutableMap()
            newEquipMap.remove(slot.name)
            updateExtendedData(beastId, extData.copy(equipment = newEquipMap))
            message.value = "已卸下${slot.label}"
        }
    }

    // ===== 互动系统（每日3次）=====
    fun interact(beastId: String, type: String) {
        // Each interaction type is limited to three uses per calendar day. Counts are stored under
        // keys made of the date and the type.
        viewModelScope.launch {
            val extData = getExtendedData(beastId)
            val today = System.currentTimeMillis()
            // The key has the form yyyyMMdd_type, formatted with Locale.US so the digits stay
            // ASCII. A new day therefore starts new counts with no reset call.
            val dayKey = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) + "_$type"
            val count = extData.interactionCounts[dayKey] ?: 0
            if (count >= 3) {
                message.value = "今日${interactionLabel(type)}次数已用完（每日3次）"; return@launch
            }
            val newCounts = extData.interactionCounts.toMutableMap()
            newCounts[dayKey] = count + 1
            var newIntimacy = extData.intimacy
            var newMood = extData.mood
            // The beast is looked up only after the limit check. An unknown id returns before
            // anything is saved, so no count is used up.
            val beasts = capturedBeasts.value?.toMutableList() ?: return@launch
            val idx = beasts.indexOfFirst { it.id == beastId }
            if (idx < 0) return@launch
            val beast = beasts[idx]
            var loyaltyGain = 0
            // Intimacy is capped at 120 in every branch. An unrecognized type matches nothing, so
            // it uses up a count and saves only the counter.
            when (type) {
                "pet" -> { newIntimacy += 5; newIntimacy = newIntimacy.coerceAtMost(120); newMood = BeastMood.HAPPY; message.value = "抚摸了${beast.name}，亲密度+5，心情变为开心"; loyaltyGain = 3 }
                "play" -> { newIntimacy += 6; newIntimacy = newIntimacy.coerceAtMost(120); newMood = BeastMood.HAPPY; message.value = "与${beast.name}玩耍，亲密度+6，心情变为开心"; loyaltyGain = 4 }
                "train" -> { newIntimacy += 3; newIntimacy = newIntimacy.coerceAtMost(120); newMood = BeastMood.NORMAL; val newExp = (beast.experience + 80).coerceAtMost(1000); beasts[idx] = beast.copy(experience = newExp); capturedBeasts.value = beasts; saveBeasts(beasts); message.value = "训练了${beast.name}，亲密度+3，经验+80"; loyaltyGain = 2 }
                "feed_interact" -> { newIntimacy += 8; newIntimacy = newIntimacy.coerceAtMost(120); newMood = BeastMood.HAPPY; message.value = "喂食了${beast.name}，亲密度+8，心情变为开心"; loyaltyGain = 5 }
            }
            // Reads beasts[idx] again, not the earlier snapshot, so the experience written by
            // "train" is kept when loyalty (capped at 100) is added.
            if (loyaltyGain > 0) {
                beasts[idx] = beasts[idx].copy(loyalty = (beasts[idx].loyalty + loyaltyGain).coerceAtMost(100))
                capturedBeasts.value = beasts
                saveBeasts(beasts)
            }
            // Intimacy, mood and the incremented counter are saved together in one write.
            updateExtendedData(beastId, extData.copy(intimacy = newIntimacy, mood = newMood, interactionCounts = newCounts))
        }
    }

    /**
     * Clears every counter for every beast, today's included, so all daily limits start over.
     */
    fun resetDailyInteractions() {
        viewModelScope.launch {
            val allData = extendedDataMap.value ?: return@launch
            val newMap = allData.mapValues { it.value.copy(interactionCounts = emptyMap()) }
            saveExtendedData(newMap)
        }
    }

    /**
     * 离线处理：清除往日留下的互动计数，今日的计数保留，每日次数不因此重置。
     */
    fun showOfflineConfirm() {
        // Keys whose prefix is not today's date are dropped. Today's counts are kept as they are.
        val allData = extendedDataMap.value ?: return
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // Matching is by prefix, so this only works while keys begin with the yyyyMMdd date
        // written by interact.
        saveExtendedData(allData.mapValues { (_, d) -> d.copy(interactionCounts = d.interactionCounts.filterKeys { it.startsWith(today) }) })
        message.value = "离线处理完成"
    }

    /**
     * Unknown types are shown as their raw string in the limit message.
     */
    private fun interactionLabel(type: String): String = when (type) {
        "pet" -> "抚摸"
        "play" -> "玩耍"
        "train" -> "训练"
        "feed_interact" -> "喂食"
        else -> type
    }

    // ===== 出战系统 =====
    fun setDeployed(beastId: String, deployed: Boolean) {
        viewModelScope.launch {
            // The deployed flag lives in the extended data, where BattleTab and the battle side read it.
            applyDeployedState(deployed, beastId)
        }
    }

    // ===== 技能策略 =====
    fun setSkillStrategy(beastId: String, strategy: SkillStrategy) {
        // The strategy is stored only in the extended data. This class never reads it back.
        viewModelScope.launch {
            val extData = getExtendedData(beastId)
            updateExtendedData(beastId, extData.copy(skillStrategy = strategy))
            message.value = "技能策略已设为${strategy.label}"
        }
    }

    // ===== 繁殖系统 =====
    fun breedBeasts(parent1Id: String, parent2Id: String) {
        // Breeding requires two beasts of the same species, neither within its cooldown, 1000
        // stones and a free slot. The checks run in that order, and stones are deducted last.
        viewModelScope.launch {
            val beasts = capturedBeasts.value?.toMutableList() ?: return@launch
            val parent1 = beasts.find { it.id == parent1Id } ?: return@launch
            val parent2 = beasts.find { it.id == parent2Id } ?: return@launch
            if (parent1.species != parent2.species) {
                message.value = "只有同种灵兽才能繁殖"; return@launch
            }
            val extData1 = getExtendedData(parent1Id)
            val extData2 = getExtendedData(parent2Id)
            val now = System.currentTimeMillis()
            // Seven days in milliseconds is 604,800,000. The same value is used by
            // spiritBeastAccelByAd.
            val cooldownMs = 7 * 24 * 60 * 60 * 1000L
            if (now - extData1.lastBreedTime < cooldownMs) {
                // Whole days are rounded down and then one is added. With 2.5 days elapsed, 4.5
                // days remain, shown as 5, and exactly 4 remaining days also shows as 5.
                val remaining = ((cooldownMs - (now - extData1.lastBreedTime)) / (24 * 60 * 60 * 1000L)).toInt() + 1
                message.value = "繁殖冷却中，还需${remaining}天"; return@launch
            }
            if (now - extData2.lastBreedTime < cooldownMs) {
                val remaining = ((cooldownMs - (now - extData2.lastBreedTime)) / (24 * 60 * 60 * 1000L)).toInt() + 1
                message.value = "繁殖冷却中，还需${remaining}天"; return@launch
            }
            // The price is fixed regardless of realm.
            val breedCost = 1000L
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null || c.spiritStones < breedCost) {
                message.value = "灵石不足，繁殖需要${breedCost}灵石"; return@launch
            }
            // The capacity check comes before the deduction, so a full pen costs nothing.
            val maxBeasts = SpiritBeastEngine.maxCapturedBeasts(playerRealm.value ?: RealmType.LIAN_QI)
            if (beasts.size >= maxBeasts) {
                message.value = "灵兽栏已满，繁殖失败"; return@launch
            }
            // If both parents are the same beast, the id lookups succeed and both cooldown checks
            // read the same record.
            if (!deductSpiritStones(breedCost)) {
                message.value = "灵石不足，繁殖需要${breedCost}灵石"; return@launch
            }
            // Integer division happens before the random factor. Parents with hp 101 and 100
            // average 100, then scale to roughly 80 through 119.
            val avgHp = ((parent1.hp + parent2.hp) / 2 * Random.nextDouble(0.8, 1.2)).toInt()
            val avgAttack = ((parent1.attack + parent2.attack) / 2 * Random.nextDouble(0.8, 1.2)).toInt()
            val avgDefense = ((parent1.defense + parent2.defense) / 2 * Random.nextDouble(0.8, 1.2)).toInt()
            val avgSpeed = ((parent1.speed + parent2.speed) / 2 * Random.nextDouble(0.8, 1.2)).toInt()
            // Takes up to two distinct skills drawn at random from both parents. The child can end
            // up with fewer than two if the parents share skills.
            val offspringSkills = (parent1.skills + parent2.skills).distinct().shuffled().take(2)
            // The id combines the current time with a random number below 1000. The child takes
            // the lower-order realm of the parents and starts at EARLY.
            val offspring = SpiritBeast(
                id = "beast_${System.currentTimeMillis()}_${Random.nextInt(1000)}",
                name = getEvolvedName(parent1.species, 0),
                species = parent1.species,
                element = if (Random.nextBoolean()) parent1.element else parent2.element,
                realm = if (parent1.realm.order < parent2.realm.order) parent1.realm else parent2.realm,
                realmStage = RealmStage.EARLY,
                hp = avgHp,
                attack = avgAttack,
                defense = avgDefense,
                speed = avgSpeed,
                skills = offspringSkills,
                loyalty = 50,
                experience = 0,
                isCaptured = true,
                captureDifficulty = parent1.captureDifficulty
            )
            beasts.add(offspring)
            capturedBeasts.value = beasts
            saveBeasts(beasts)
            // Both parents' breeding times are set to the same instant, so their cooldowns end
            // together.
            updateExtendedData(parent1Id, extData1.copy(lastBreedTime = now))
            updateExtendedData(parent2Id, extData2.copy(lastBreedTime = now))
            // Offspring start with intimacy 10 and a happy mood, unlike captured beasts, which
            // start at 0 and normal.
            val offspringData = BeastExtendedData(beastId = offspring.id, intimacy = 10, mood = BeastMood.HAPPY)
            updateExtendedData(offspring.id, offspringData)
            // The species is already known through the parents, so this only re-saves the
            // discovery.
            discoverSpecies(offspring.species)
            message.value = "繁殖成功！获得了${offspring.name}！消耗${breedCost}灵石"
        }
    }

    /**
     * Returns the souvenir amount right away. The stones are credited later by a coroutine, so the
     * balance may not reflect them yet when this returns.
     */
    fun releaseBeast(beastId: String): Int {
        val beasts = capturedBeasts.value?.toMutableList() ?: return 0
        val beast = beasts.find { it.id == beastId } ?: return 0
        // The engine decides the reward from the beast before the beast is removed.
        val souvenir = SpiritBeastEngine.releaseBeast(beast)
        beasts.removeIf { it.id == beastId }
        capturedBeasts.value = beasts
        saveBeasts(beasts)
        viewModelScope.launch { addSpiritStones(souvenir.toLong()) }
        // When extendedDataMap is null the chain does nothing, and no save happens.
        val extMap = extendedDataMap.value?.toMutableMap()
        extMap?.remove(beastId)
        extMap?.let { saveExtendedData(it) }
        return souvenir
    }

    /**
     * Adds a beast outside any coroutine, so it must be called on the main thread for the direct
     * LiveData writes.
     */
    fun addCapturedBeast(beast: SpiritBeast) {
        val beasts = capturedBeasts.value?.toMutableList() ?: mutableListOf()
        val maxBeasts = SpiritBeastEngine.maxCapturedBeasts(playerRealm.value ?: RealmType.LIAN_QI)
        if (beasts.size >= maxBeasts) {
            message.value = "灵兽栏已满"; return
        }
        // Whatever the incoming values, a new capture always starts with loyalty 50 and is
        // marked captured.
        val capturedBeast = beast.copy(loyalty = 50, isCaptured = true)
        beasts.add(capturedBeast)
        capturedBeasts.value = beasts
        saveBeasts(beasts)
        discoverSpecies(beast.species)
        // Any existing extended data under the same id is replaced with a fresh record.
        val initialExtData = BeastExtendedData(beastId = capturedBeast.id, intimacy = 0, mood = BeastMood.NORMAL)
        updateExtendedData(capturedBeast.id, initialExtData)
        message.value = "成功捕捉${beast.name}！"
    }

    /**
     * The engine records the discovery in the shared prefs, and the local set is updated
     * separately for the UI.
     */
    fun discoverSpecies(species: SpiritBeastSpecies) {
        SpiritBeastEngine.discoverSpecies(prefs, species)
        val current = discoveredSpecies.value?.toMutableSet() ?: mutableSetOf()
        current.add(species)
        discoveredSpecies.value = current
    }

    /**
     * The whole list is re-serialized on every change, and apply() writes it in the background.
     */
    private fun saveBeasts(beasts: List<SpiritBeast>) {
        prefs.edit().putString("captured_beasts", JsonHelper.gson.toJson(beasts)).apply()
    }

    fun clearMessage() {
        message.value = null
    }

    /**
     * Derived from current LiveData values each call, so it reflects unsaved state only if
     * LiveData was already updated.
     */
    fun getPassiveBonus(): BeastPassiveBonus {
        val beasts = capturedBeasts.value ?: emptyList()
        val extMap = extendedDataMap.value ?: emptyMap()
        return SpiritBeastEngine.calculatePassiveBonus(beasts, extMap)
    }

    fun getSkillBooks(): List<SkillBook> = availableSkillBooks

    fun getBeastLore(species: SpiritBeastSpecies): BeastLore? = beastLoreMap[species]

    /**
     * Combines stored base stats with equipment, mood and intimacy, without changing stored
     * values.
     */
    fun calculateEffectiveStats(beast: SpiritBeast, extData: BeastExtendedData): BeastEffectiveStats {
        // Equipment bonuses
        var equipHp = 0; var equipAttack = 0; var equipDefense = 0; var equipSpeed = 0
        // Each slot holds at most one piece, because equipment is keyed by slot name.
        for (equip in extData.equipment.values) {
            equipHp += equip.hpBonus
            equipAttack += equip.attackBonus
            equipDefense += equip.defenseBonus
            equipSpeed += equip.speedBonus
        }
        // Mood modifier
        val moodMod = extData.mood.combatModifier
        // Apply mood + equipment
        val finalHp = beast.hp + equipHp
        // HP is not scaled by mood, but attack, defense and speed are. Example: attack 100 with a
        // +25 collar and a 1.1 modifier gives 137 after truncation.
        val finalAttack = ((beast.attack + equipAttack) * moodMod).toInt()
        val finalDefense = ((beast.defense + equipDefense) * moodMod).toInt()
        val finalSpeed = ((beast.speed + equipSpeed) * moodMod).toInt()
        // Intimacy bonus
        val intimacyLevel = getIntimacyLevel(extData.intimacy)
        // Any level other than the three listed adds nothing.
        val intimacyBonus = when (intimacyLevel) {
            IntimacyLevel.BOND -> (beast.attack * 0.15).toInt()
            IntimacyLevel.TRUST -> (beast.attack * 0.1).toInt()
            IntimacyLevel.CLOSE -> (beast.attack * 0.05).toInt()
            else -> 0
        }
        // Defense and speed get no intimacy bonus. The mood modifier and level are returned for
        // display alongside the stats.
        return BeastEffectiveStats(
            finalHp,
            finalAttack + intimacyBonus,
            finalDefense,
            finalSpeed,
            moodMod,
            intimacyLevel
        )
    }

    // ===== 广告加速：缩短繁殖CD1天/次，每日2次 =====
    val spiritBeastAdUsedToday: Int
        get() {
            // The counter key includes the current day, so each day starts from zero without any
            // cleanup.
            val todayKey = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
            return adPrefs.getInt("spirit_beast_accel_ad_$todayKey", 0)
        }

    /**
     * Two uses per day. Values above two still show zero remaining.
     */
    val spiritBeastAdRemaining: Int
        get() = (2 - spiritBeastAdUsedToday).coerceAtLeast(0)

    /**
     * Returns false once two uses are recorded today. Otherwise it schedules the cooldown
     * reduction and counts the use immediately.
     */
    fun spiritBeastAccelByAd(): Boolean {
        // The counter is read and written outside the coroutine, so the daily limit is enforced
        // even before the reduction runs.
        if (spiritBeastAdUsedToday >= 2) return false
        viewModelScope.launch {
            val beasts = capturedBeasts.value ?: return@launch
            for (beast in beasts) {
                val extData = getExtendedData(beast.id)
                val now = System.currentTimeMillis()
                val cooldownMs = 7 * 24 * 60 * 60 * 1000L
                // A positive value means the beast is still cooling down. Beasts that have never
                // bred have a far-past time and are skipped.
                val remaining = cooldownMs - (now - extData.lastBreedTime)
                if (remaining > 0) {
                    // Takes at most one day and never more than what remains. 30 hours remaining
                    // drops to 6, and 5 hours remaining finishes the cooldown exactly.
                    val reduceMs = minOf(24 * 60 * 60 * 1000L, remaining)
                    // Moving lastBreedTime earlier lengthens the elapsed time that breedBeasts
                    // measures, which shortens the wait.
                    updateExtendedData(beast.id, extData.copy(lastBreedTime = extData.lastBreedTime - reduceMs))
                }
            }
            message.value = "仙缘加速：灵兽繁殖CD减少1天"
        }
        // The use is recorded even if the player has no beasts in cooldown.
        val todayKey = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        adPrefs.edit().putInt("spirit_beast_accel_ad_$todayKey", spiritBeastAdUsedToday + 1).apply()
        return true
    }

    /**
     * Declared after its users, but it is only read from getters and methods, which run after
     * construction has completed.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
}
