/*
 * Runs a single-player sect. Sect name, level, contribution, prestige, building levels, shop
 * stock, dispatch timers and the disciple list live in the "offline_sect" preferences, the active
 * cultivator is read and saved through the repositories, and results reach the UI through
 * LiveData. Most actions follow one path: check preferences and the daily counters in
 * OfflineProgress, write the new values, then call loadSectInfo or loadShop so the LiveData is
 * rebuilt from preferences. A sect raid is a turn loop: startSectBattle builds the units,
 * startSectBattleRound offers the skills, the player's choice or defend makes every side act once,
 * and finishSectBattle pays out and saves disciple deaths.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.DiscipleType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleLoot
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleResult
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleUnit
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.ActiveFormation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool
import com.bravalin.insaitjoyball.zhutian.preset.SectEvent
import com.bravalin.insaitjoyball.zhutian.preset.SectEventPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Boss and player units of the running raid. Both are null until startSectBattle assembles
     * them, and every battle step returns early while either one is null.
     */
    private var sectBattleEnemyUnit: Unit? = null
    private var sectBattlePlayerUnit: Unit? = null
    /**
     * Counts the rounds of the current raid. It is reset to 0 at start, raised at the top of each
     * round and copied into the battle result as the turn count.
     */
    private var sectBattleRoundNum: Int = 0

    /**
     * Single store for the sect state. Keys used here include name, level, contribution, prestige,
     * is_master, disciples, bld_<id>, stock_<id>, shop_week_key and the
     * dispatch_start_/dispatch_disciple_ pairs; reads after apply() see the new values at once.
     */
    private val prefs = application.getSharedPreferences("offline_sect", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )
    private val inventoryRepository = InventoryRepository(
        AppDatabase.getInstance(application).inventoryDao(),
        AppDatabase.getInstance(application).cultivatorDao(),
        AppDatabase.getInstance(application)
    )
    private val itemRepository = ItemRepository(
        AppDatabase.getInstance(application).itemDefinitionDao(),
        AppDatabase.getInstance(application).playerSkillDao(),
        AppDatabase.getInstance(application).playerTechniqueDao(),
        AppDatabase.getInstance(application).playerInventoryDao()
    )
    /**
     * Holds the per-day ad counters and the one-shot double-yield flag, each keyed by a yyyyMMdd
     * date string.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    /**
     * This store and the next two are only read at raid start, to load bonded artifacts, the
     * active formation and the captured beasts.
     */
    private val sectArtifactPrefs = application.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)
    private val sectFormationPrefs = application.getSharedPreferences("formation_data", Context.MODE_PRIVATE)
    private val sectBeastPrefs = application.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)

    private val _sectInfo = MutableLiveData<SectInfo?>(null)
    val sectInfo: LiveData<SectInfo?> = _sectInfo

    private val _members = MutableLiveData<List<SectMember>>(emptyList())
    val members: LiveData<List<SectMember>> = _members

    private val _shopItems = MutableLiveData<List<ShopItem>>(emptyList())
    val shopItems: LiveData<List<ShopItem>> = _shopItems

    private val _sectWarInfo = MutableLiveData<SectWarInfo?>(null)
    val sectWarInfo: LiveData<SectWarInfo?> = _sectWarInfo

    private val _buildings = MutableLiveData<List<SectBuilding>>(emptyList())
    val buildings: LiveData<List<SectBuilding>> = _buildings

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _message = MutableLiveData<String?>(null)
    val message: LiveData<String?> = _message

    private val _hasSect = MutableLiveData(false)
    val hasSect: LiveData<Boolean> = _hasSect

    private val _sectNameInput = MutableLiveData("")
    val sectNameInput: LiveData<String> = _sectNameInput

    private val _disciples = MutableLiveData<List<SectDisciple>>(emptyList())
    val disciples: LiveData<List<SectDisciple>> = _disciples

    private val _battleResult = MutableLiveData<SectBattleResult?>(null)
    val battleResult: LiveData<SectBattleResult?> = _battleResult

    private val _isInBattle = MutableLiveData(false)
    val isInBattle: LiveData<Boolean> = _isInBattle

    private val _sectBattlePlayerHp = MutableLiveData(0)
    val sectBattlePlayerHp: LiveData<Int> = _sectBattlePlayerHp
    private val _sectBattlePlayerMaxHp = MutableLiveData(0)
    val sectBattlePlayerMaxHp: LiveData<Int> = _sectBattlePlayerMaxHp
    private val _sectBattlePlayerMp = MutableLiveData(0)
    val sectBattlePlayerMp: LiveData<Int> = _sectBattlePlayerMp
    private val _sectBattlePlayerMaxMp = MutableLiveData(0)
    val sectBattlePlayerMaxMp: LiveData<Int> = _sectBattlePlayerMaxMp
    private val _sectBattleEnemyHp = MutableLiveData(0)
    val sectBattleEnemyHp: LiveData<Int> = _sectBattleEnemyHp
    private val _sectBattleEnemyMaxHp = MutableLiveData(0)
    val sectBattleEnemyMaxHp: LiveData<Int> = _sectBattleEnemyMaxHp
    private val _sectBattleEnemyName = MutableLiveData("")
    val sectBattleEnemyName: LiveData<String> = _sectBattleEnemyName
    private val _sectBattleRound = MutableLiveData(0)
    val sectBattleRound: LiveData<Int> = _sectBattleRound
    private val _sectBattleLogs = MutableLiveData<List<String>>(emptyList())
    val sectBattleLogs: LiveData<List<String>> = _sectBattleLogs
    private val _sectBattleWaitingForPlayer = MutableLiveData(false)
    val sectBattleWaitingForPlayer: LiveData<Boolean> = _sectBattleWaitingForPlayer
    private val _sectBattleAvailableSkills = MutableLiveData<List<SkillChoice>>(emptyList())
    val sectBattleAvailableSkills: LiveData<List<SkillChoice>> = _sectBattleAvailableSkills
    private val _sectBattleDiscipleStatus = MutableLiveData<List<DiscipleBattleStatus>>(emptyList())
    val sectBattleDiscipleStatus: LiveData<List<DiscipleBattleStatus>> = _sectBattleDiscipleStatus

    /**
     * Disciple and minion units of the running raid, rebuilt from scratch by startSectBattle;
     * their isAlive flags are what finishSectBattle writes back to the saved disciples.
     */
    internal var sectBattleDiscipleUnits: List<SectBattleUnit> = emptyList()
    internal var sectBattleEnemyMinions: List<SectBattleUnit> = emptyList()
    /**
     * Target id of the running raid, set in startSectBattle and read by finishSectBattle to pick
     * the reward tier.
     */
    private var sectBattleTargetId: String = ""

    /**
     * Loaded again at each raid start, passed to BattleAssembler and named in the opening battle
     * log.
     */
    private var sectBondedArtifacts: List<BondedArtifact> = emptyList()
    private var sectActiveFormations: List<ActiveFormation> = emptyList()
    private var sectAssistingBeasts: List<SpiritBeast> = emptyList()

    fun updateSectNameInput(name: String) {
        _sectNameInput.value = name
    }

    /**
     * Rebuilds the sect LiveData from preferences, and the presence of the "name" key alone
     * decides whether the player has a sect. Other methods call this after their writes so the UI
     * shows the new contribution and level. With a sect it also regenerates war info and buildings
     * and reloads the disciples and members.
     */
    fun loadSectInfo() {
        _isLoading.value = true
        val savedName = prefs.getString("name", null)
        if (savedName == null) {
            _hasSect.value = false
            _sectInfo.value = null
        } else {
            _hasSect.value = true
            _sectInfo.value = currentSect(savedName)
            _sectWarInfo.value = generatedSectWar()
            val bldgs = generateBuildings()
            _buildings.value = bldgs
            loadDisciples()
        }
        _isLoading.value = false
    }


    // ==================== 数据类 ====================

    data class SectInfo(
        val id: String, val name: String, val level: Int,
        val memberCount: Int, val maxMembers: Int,
        val contribution: Long, val description: String, val masterName: String
    )

    /**
     * One row of the building screen. canUpgrade is precomputed by generateBuildings, and
     * upgradeBuilding checks it before anything else.
     */
    data class SectBuilding(
        val id: String, val name: String, val description: String,
        val level: Int, val maxLevel: Int, val upgradeCost: Int,
        val effect: String, val canUpgrade: Boolean
    )

    /**
     * contribution holds the player's sect contribution in the first row and a disciple's power in
     * the others (see generateMembers).
     */
    data class SectMember(
        val id: String, val name: String, val realm: String,
        val role: String, val contribution: Long
    )

    /**
     * Filled by generatedSectWar with fixed text and scores that depend on the sect level.
     */
    data class SectWarInfo(
        val isActive: Boolean, val opponentSect: String?,
        val ourScore: Int, val opponentScore: Int, val timeRemaining: String
    )

    /**
     * stock is the remaining count for the current week, read from stock_<id> with the base amount
     * as the default.
     */
    data class ShopItem(
        val id: String, val name: String, val description: String,
        val price: Int, val quality: String, val stock: Int
    )

    /**
     * Snapshot for the battle UI, rebuilt after each round; this class always passes empty text as
     * type.
     */
    data class DiscipleBattleStatus(
        val name: String,
        val type: String,
        val hp: Int,
        val maxHp: Int,
        val isAlive: Boolean,
    )

    /**
     * One finished dispatch ready to claim; rewards already include the disciple's bonus.
     */
    data class DispatchResult(
        val missionId: String,
        val missionName: String,
        val rewards: Map<String, Int>,
        val discipleName: String,
    )

    /**
     * power drives the enemy stats in startSectBattle, while rewards is display text only; the
     * real payout is set in finishSectBattle.
     */
    data class RaidTarget(
        val id: String,
        val name: String,
        val realm: String,
        val power: Int,
        val rewards: String,
    )
    /**
     * Builds the shop for the current sect level; each level from 1 to 9 unlocks one or two more
     * entries, so a level 3 sect sees s1 to s5. At level 5 the discount factor is 85, so the 480
     * base of 破障丹 costs 480 * 85 / 100 = 408, and integer division rounds any remainder down.
     */
    private fun generateShop(): List<ShopItem> {
        val sectLevel = prefs.getInt("level", 1)
        // Prices drop 3% per sect level, never below 72% of the base price.
        val shopDiscount = (100 - sectLevel * 3).coerceAtLeast(72)
        val items = mutableListOf<ShopItem>()

        fun price(base: Int): Int = base * shopDiscount / 100

        /**
         * A missing stock key means the week's full base stock; loadShop removes the keys at the
         * start of each new week to restore it.
         */
        fun stock(id: String, base: Int): Int = prefs.getInt("stock_$id", base)

        if (sectLevel >= 1) {
            items.add(ShopItem("s1", "凝气丹", "低阶修为丹药，适合炼气期日常修炼。", price(120), "凡品", stock("s1", 10)))
            items.add(ShopItem("s2", "护脉丹", "稳固经脉，减少修炼走火风险。", price(160), "灵品", stock("s2", 8)))
        }
        if (sectLevel >= 2) {
            items.add(ShopItem("s3", "聚灵丹", "转化为修为，适合每日闭关前使用。", price(260), "灵品", stock("s3", 8)))
        }
        if (sectLevel >= 3) {
            items.add(ShopItem("s4", "破障丹", "辅助突破瓶颈，提升破境成功率。", price(480), "玄品", stock("s4", 5)))
            items.add(ShopItem("s5", "灵草包", "内含多种灵草，炼丹必备材料。", price(200), "灵品", stock("s5", 6)))
        }
        if (sectLevel >= 4) {
            items.add(ShopItem("s6", "矿石包", "内含多种矿石，炼器必备材料。", price(220), "灵品", stock("s6", 6)))
        }
        if (sectLevel >= 5) {
            items.add(ShopItem("s7", "斩妖符", "提升对妖兽伤害，讨伐妖王利器。", price(560), "真品", stock("s7", 4)))
            items.add(ShopItem("s8", "清心符", "清除心魔困扰，稳固道心。", price(520), "真品", stock("s8", 4)))
        }
        if (sectLevel >= 6) {
            items.add(ShopItem("s9", "命格碎片x3", "三枚命格碎片，可用于命格重塑。", price(800), "地品", stock("s9", 3)))
        }
        if (sectLevel >= 7) {
            items.add(ShopItem("s10", "筑基丹", "筑基期突破核心丹药，极为珍贵。", price(980), "地品", stock("s10", 2)))
            items.add(ShopItem("s11", "地府丹", "延寿增元，突破生死玄关。", price(1100), "地品", stock("s11", 2)))
        }
        if (sectLevel >= 8) {
            items.add(ShopItem("s12", "命格碎片x5", "五枚命格碎片，命格重塑之资。", price(1400), "地品", stock("s12", 2)))
        }
        if (sectLevel >= 9) {
            items.add(ShopItem("s13", "紫府丹", "金丹期突破至高丹药，千金难求。", price(2400), "天品", stock("s13", 1)))
            items.add(ShopItem("s14", "天品材料包", "内含天品级珍稀材料，炼制顶级法器之选。", price(2000), "天品", stock("s14", 1)))
        }
        return items
    }

    /**
     * Builds the four building rows from the bld_<id> levels. Each building's cap is the sect
     * level but never above 5. The next level costs base times (current level + 1), so a level 2
     * garden costs 200 * 3 = 600 contribution. canUpgrade needs both room under the cap and enough
     * stored contribution.
     */
    private fun generateBuildings(): List<SectBuilding> {
        val sectLevel = prefs.getInt("level", 1)
        val contributionPoints = prefs.getLong("contribution", 0L)
        val listBuildings = mutableListOf<SectBuilding>()

        fun bldLevel(id: String): Int = prefs.getInt("bld_$id", 0)
        fun upgradeCost(base: Int, level: Int): Int = base * (level + 1)

        // The effect text uses the same per-level rates that collectBuildingYield pays. For
        // example, a level 3 garden shows 6 herbs and 180 stones.
        listBuildings.add(SectBuilding("garden", "药园",
            "每日产出灵草和灵石，等级越高产出越多。",
            bldLevel("garden"), minOf(sectLevel, 5), upgradeCost(200, bldLevel("garden")),
            "每日产出：百岁芝 ×${bldLevel("garden") * 2}，灵石+${bldLevel("garden") * 60}",
            bldLevel("garden") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(200, bldLevel("garden"))))
        listBuildings.add(SectBuilding("forge", "炼器坊",
            "每日产出矿石和灵石，为炼器提供材料。",
            bldLevel("forge"), minOf(sectLevel, 5), upgradeCost(300, bldLevel("forge")),
            "每日产出：玄铁 ×${bldLevel("forge")}，灵石+${bldLevel("forge") * 50}",
            bldLevel("forge") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(300, bldLevel("forge"))))
        listBuildings.add(SectBuilding("drill", "演武场",
            "提升演武修为奖励，增加每日练功收益。",
            bldLevel("drill"), minOf(sectLevel, 5), upgradeCost(250, bldLevel("drill")),
            "演武额外修为 +${bldLevel("drill") * 40}，每日练功修为+${bldLevel("drill") * 60}",
            bldLevel("drill") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(250, bldLevel("drill"))))
        listBuildings.add(SectBuilding("library", "藏经阁",
            "每日悟道产出修为，适合长期养成。",
            bldLevel("library"), minOf(sectLevel, 5), upgradeCost(350, bldLevel("library")),
            "每日悟道修为 +${bldLevel("library") * 80}",
            bldLevel("library") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(350, bldLevel("library"))))

        return listBuildings
    }

    /**
     * Both scores grow with the sect level. At level 3 ours is 800 + 720 = 1520 and the opponent's
     * is 760 + 540 = 1300, so our side leads at any level of 1 or more.
     */
    private fun generatedSectWar(): SectWarInfo {
        val sectLevel = prefs.getInt("level", 1)
        return SectWarInfo(
            true,
            "黑水宗",
            800 + sectLevel * 240,
            760 + sectLevel * 180,
            "本地演武，每日刷。",
        )
    }

    /**
     * Founding checks run in order and stop at the first failure: a cultivator must exist, reach
     * late JIN_DAN, hold 50000 stones and own a 宗门创建令. The token is consumed before the stones are
     * deducted, so a failed consume leaves the stones untouched. A new sect starts at level 1 with
     * 300 contribution and is_master set to true.
     */
    fun createSect(name: String) {
        val clean = name.trim()
        if (clean.isBlank()) { _message.value = "宗门名称不能为空。"; return }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) { _message.value = "请先创建角色。"; return@launch }
            // Any realm below JIN_DAN fails. Inside JIN_DAN, only a realmStage order below 2
            // fails, and higher realms pass whatever their stage.
            if (cultivator.realm.order < RealmType.JIN_DAN.order || (cultivator.realm == RealmType.JIN_DAN && cultivator.realmStage.order < 2)) {
                _message.value = "创建宗门需金丹后期修为，当前修为不足。"; return@launch
            }
            if (cultivator.spiritStones < 50000L) {
                _message.value = "创建宗门需50000灵石，当前灵石不足（${cultivator.spiritStones}）。"; return@launch
            }
            val hasItem = inventoryRepository.hasItemByName(cultivator.id, "宗门创建令")
            if (!hasItem) { _message.value = "创建宗门需持有宗门创建令，请讨伐金丹期妖王获取。"; return@launch }
            val consumed = inventoryRepository.consumeItemByName(cultivator.id, "宗门创建令", 1)
            if (!consumed) { _message.value = "宗门创建令消耗失败。"; return@launch }
            val updated = cultivator.copy(spiritStones = cultivator.spiritStones - 50000L)
            cultivatorRepository.saveCultivator(updated)
            // The name key written here is what loadSectInfo and the other actions treat as having
            // a sect.
            prefs.edit()
                .putString("name", clean)
                .putInt("level", 1)
                .putLong("contribution", 300L)
                .putBoolean("is_master", true)
                .apply()
            _hasSect.value = true
            _sectInfo.value = currentSect(clean)
            loadMembers(); loadShop()
            _buildings.value = generateBuildings()
            _message.value = "宗门「${clean}」创建成功，消耗50000灵石和宗门创建令，已开启单机山门经营。"
        }
    }

    /**
     * Any sectId other than the two known ones maps to 天机阁. Joining needs only ZHU_JI or higher
     * and costs nothing. It writes the same starting values as founding but with is_master false,
     * and that flag later blocks recruiting, training and raids.
     */
    fun joinSect(sectId: String) {
        val sectName = when (sectId) {
            "medicine" -> "青木药宗"; "sword" -> "归藏剑阁"; else -> "天机阁"
        }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) { _message.value = "请先创建角色。"; return@launch }
            if (cultivator.realm.order < RealmType.ZHU_JI.order) {
                _message.value = "加入宗门需筑基期修为，当前修为不足。"; return@launch
            }
            prefs.edit()
                .putString("name", sectName)
                .putInt("level", 1)
                .putLong("contribution", 300L)
                .putBoolean("is_master", false)
                .apply()
            _hasSect.value = true
            _sectInfo.value = currentSect(sectName)
            loadMembers(); loadShop()
            _buildings.value = generateBuildings()
            _message.value = "成功加入宗门「${sectName}」，已开启单机山门经营。"
        }
    }

    /**
     * Builds the member list from the disciples saved in preferences rather than from the
     * disciples LiveData.
     */
    fun loadMembers() {
        val disciples = loadSavedDisciples()
        _members.value = generateMembers(disciples)
    }

    /**
     * Splits contributions into small ones (1 to 100, five a day) and big ones (101 to 500, two a
     * day); big ones add 10% to the sect side. The daily counter is raised before the stones are
     * saved. Example: a 300 stone gift with 1800 stored adds 330, giving 2130, so the level
     * becomes 2130 / 2000 + 1 = 2.
     */
    fun contribute(amount: Int) {
        if (amount <= 0) return
        if (amount > 500) { _message.value = "单次贡献不可超过500灵石。"; return }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run { _message.value = "请先创建角色。"; return@launch }
            if (cultivator.spiritStones < amount) { _message.value = "灵石不足，无法贡献。"; return@launch }

            val isSmall = amount <= 100
            val dailyKey: String
            val historyAmount: Int

            if (isSmall) {
                if (progress.getDaily("sect_small_contributes") >= 5) {
                    _message.value = "今日小额贡献次数已用完（5次/日）。"
                    return@launch
                }
                dailyKey = "sect_small_contributes"
                historyAmount = amount
            } else {
                if (progress.getDaily("sect_big_contributes") >= 2) {
                    _message.value = "今日大额贡献次数已用完（2次/日）。"
                    return@launch
                }
                dailyKey = "sect_big_contributes"
                // toInt truncates, so 101 gives 111 and 500 gives 550.
                historyAmount = (amount * 1.1).toInt()
            }
            progress.incrementDaily(dailyKey)

            val updated = cultivator.copy(spiritStones = cultivator.spiritStones - amount)
            cultivatorRepository.saveCultivator(updated)

            // The sect contribution rises by historyAmount, while the cultivator pays only amount.
            val cur = prefs.getLong("contribution", 0L) + historyAmount
            // One level per 2000 contribution, capped at level 9; spending never lowers the level
            val lv = maxOf(((cur / 2000L).toInt() + 1).coerceAtMost(9), prefs.getInt("level", 1))
            prefs.edit().putLong("contribution", cur).putInt("level", lv).apply()

            progress.incrementDaily("sect_contribute_actions")
            // The weekly counter records the stones paid, not the boosted amount.
            progress.incrementWeekly("sect_contribution", amount)
            loadSectInfo()
            // Reports one unit of "sect" progress per contribution, whichever tier it was.
            QuestViewModel.reportProgress(getApplication(), "sect", 1)

            val bonusText = if (isSmall) "小额" else "大额"
            val bonusNote = if (!isSmall) "，10% 加成" else ""
            _message.value = "${bonusText}贡献成功：消耗灵石 ${amount}，宗门资历 +${historyAmount}${bonusNote}，等级进度已更新。"
        }
    }

    /**
     * Resets stock once per week key. When the stored shop_week_key differs from
     * progress.weekKey(), every key from stock_s1 to stock_s18 is removed, so generateShop falls
     * back to the base amounts. The removals and the new week key share one editor and are applied
     * together.
     */
    fun loadShop() {
        val weekKey = progress.weekKey()
        val savedWeek = prefs.getString("shop_week_key", null)
        if (savedWeek != weekKey) {
            val editor = prefs.edit()
            listOf("s1","s2","s3","s4","s5","s6","s7","s8","s9","s10","s11","s12","s13","s14","s15","s16","s17","s18").forEach {
                editor.remove("stock_$it")
            }
            editor.putString("shop_week_key", weekKey).apply()
        }
        _shopItems.value = generateShop()
    }

    /**
     * Buys from the list currently shown, so an id missing from shopItems does nothing, and the
     * price is paid in sect contribution, not stones. After the charge, the cultivator gains half
     * the price as cultivation exp, capped at expCap, plus an item chosen by name.
     */
    fun buyShopItem(itemId: String) {
        viewModelScope.launch {
            val item = _shopItems.value.orEmpty().firstOrNull { it.id == itemId } ?: return@launch
            // Reads the saved stock again rather than relying on the list, using the list value
            // only as the fallback.
            val stock = prefs.getInt("stock_${item.id}", item.stock)
            if (stock <= 0) { _message.value = "库存不足。"; return@launch }
            val contrib = prefs.getLong("contribution", 0)
            if (contrib < item.price) { _message.value = "宗门贡献不足。"; return@launch }
            // Balance and stock are charged before any suspending call, so a second tap sees them.
            prefs.edit()
                .putLong("contribution", contrib - item.price)
                .putInt("stock_${item.id}", stock - 1)
                .apply()
            
            val originalPrice = item.price
            
            // 获取当前宿主
            val host = cultivatorRepository.getActiveCultivator()
            
            // With no active cultivator the rewards are skipped, but the contribution and stock
            // are still charged above.
            if (host != null) {
                // 1. 反馈一些修为 (贡献的一半)
                val expGain = originalPrice / 2
                val updatedHost = host.copy(cultivationProgress = host.cultivationProgress.copy(
                    cultivationExp = (host.cultivationProgress.cultivationExp + expGain).coerceAtMost(host.cultivationProgress.expCap)
                ))
                cultivatorRepository.saveCultivator(updatedHost)
                
                // 2. 真实道具反馈
                val itemName = item.name
                // Branches match by substring in this order, so a name containing 丹 or 符 never
                // reaches the pack branches; the three packs and the shard bundles contain neither
                // character.
                when {
                    itemName.contains("丹") || itemName.contains("符") || itemName.contains("灵液") -> {
                        // Effects by name: 地府 adds 80 lifespan years; 破障, 筑基 and 紫府 give insight
                        // of price / 100 + 15 (408 gives 4 + 15 = 19); 护脉, 清心 and 斩妖 add a 5-turn
                        // buff named after the item. Anything else gets an exp rate of 0.1 plus
                        // expGain / 1000, so a price of 102 gives 0.1 + 51 / 1000 = 0.151.
                        val effectConfig = when {
                            itemName.contains("地府") -> EffectConfig(EffectType.CONSUME_GAIN_LIFESPAN, EffectTrigger.ON_CONSUME, mapOf("years" to 80))
                            itemName.contains("破障") || itemName.contains("筑基") || itemName.contains("紫府") -> EffectConfig(EffectType.CONSUME_GAIN_COMPREHENSION, EffectTrigger.ON_CONSUME, mapOf("insight" to (originalPrice / 100 + 15)))
                            itemName.contains("护脉") || itemName.contains("清心") || itemName.contains("斩妖") -> EffectConfig(EffectType.CONSUME_ADD_BUFF, EffectTrigger.ON_CONSUME, mapOf("buffName" to item.name, "duration" to 5))
                            else -> EffectConfig(EffectType.CONSUME_GAIN_CULTIVATION_EXP, EffectTrigger.ON_CONSUME, mapOf("expRate" to 0.1 + (expGain / 1000.0)))
                        }
                        // Every item from this branch, talismans included, is stored as a PILL
                        // consumable. The quality text maps back to the Quality enum, and 凡品 or
                        // any unknown text falls to COMMON.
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
                            description = "宗门商店兑换。",
                            effects = listOf(effectConfig)
                        )
                        inventoryRepository.addItem(host.id, resultItem)
                    }
                    itemName.contains("灵草包") -> {
                        val herbs = listOf("凝气草", "紫叶芝", "金丝藤")
                        // Three separate herb items are added, each picked at random from the
                        // list, so the same herb can appear more than once.
                        repeat(3) {
                            val herb = Item(name = herbs.random(), type = ItemType.MATERIAL, materialType = MaterialType.HERB, quality = Quality.SPIRIT, description = "宗门灵草包开出。")
                            inventoryRepository.addItem(host.id, herb)
                        }
                    }
                    itemName.contains("矿石包") -> {
                        val ores = listOf("赤铁", "寒铁矿", "青铜矿")
                        repeat(3) {
                            val ore = Item(name = ores.random(), type = ItemType.MATERIAL, materialType = MaterialType.ORE, quality = Quality.SPIRIT, description = "宗门矿石包开出。")
                            inventoryRepository.addItem(host.id, ore)
                        }
                    }
                    itemName.contains("天品材料包") -> {
                        val tcdbs = listOf("星砂", "灵玉", "天外陨铁")
                        // The heaven pack gives two TCDB items rather than three.
                        repeat(2) {
                            val tcdb = Item(name = tcdbs.random(), type = ItemType.MATERIAL, materialType = MaterialType.TCDB, quality = Quality.HEAVEN, description = "天品材料包开出。")
                            inventoryRepository.addItem(host.id, tcdb)
                        }
                    }
                    itemName.contains("命格碎片") -> {
                        // 命格碎片 - 用于命格系统的抽签功能
                        val fragmentCount = if (itemName.contains("x5")) 5 else 3
                        val shard = Item(
                            name = "命格碎片",
                            type = ItemType.MATERIAL,
                            materialType = MaterialType.AUX,
                            quality = Quality.SPIRIT,
                            quantity = fragmentCount,
                            description = "用于命格抽签的稀有碎片。"
                        )
                        inventoryRepository.addItem(host.id, shard)
                        // 同时累加进度中记录的碎片数量
                        val currentShards = progress.getLong("fate_shards")
                        progress.putLong("fate_shards", currentShards + fragmentCount)
                    }
                }
            }
            
            // The balance and stock were written before the rewards were granted.
            progress.incrementDaily("sect_shop_buys")
            progress.incrementWeekly("sect_shop_buys")
            // Reloading the shop rebuilds the list from preferences, so the shown stock drops by
            // one.
            loadSectInfo(); loadShop()
            _message.value = "兑换成功！${item.name}已放入背包。"
        }
    }

    /**
     * Runs once a day, gated by markDailyOnce, and needs a sect. It adds 200 prestige at once and
     * launches a coroutine that adds level * 500 exp plus bld_drill * 40 (capped at expCap) and
     * level * 200 stones. At level 4 with a level 2 drill yard that is 2000 + 80 exp and 800
     * stones. The message is set right after the launch, without waiting for the save.
     */
    fun doWeeklyDrill() {
        if (prefs.getString("name", null) == null) {
            _message.value = "请先创建宗门。"
            return
        }
        if (!progress.markDailyOnce("sect_drill")) {
            _message.value = "今日已经演武，明日再来。"
            return
        }
        progress.incrementWeekly("sect_drills")
        val level = prefs.getInt("level", 1)
        prefs.edit().putInt("prestige", prefs.getInt("prestige", 0) + 200).apply()
        val expBonus = level * 500
        val stoneBonus = level * 200
        val drillBonus = prefs.getInt("bld_drill", 0) * 40
        viewModelScope.launch {
            cultivatorRepository.getActiveCultivator()?.let {
                val boosted = it.copy(
                    spiritStones = it.spiritStones + stoneBonus,
                    cultivationProgress = it.cultivationProgress.copy(
                        cultivationExp = minOf(it.cultivationProgress.cultivationExp + expBonus + drillBonus, it.cultivationProgress.expCap)
                    )
                )
                cultivatorRepository.saveCultivator(boosted)
            }
        }
        loadSectInfo()
        val drillBonusText = if (drillBonus > 0) "+${drillBonus}(演武加成)" else ""
        val isSaturday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
        val weekendText = if (isSaturday) "周六加成已生效，" else ""
        _message.value = "${weekendText}今日演武完成：声望 +200，修为 +$expBonus$drillBonusText，灵石 +$stoneBonus。"
    }

    /**
     * Works from the cached buildings list, so canUpgrade and upgradeCost come from the last
     * generateBuildings call, and the stored contribution is read again as a second check. The
     * spent cost counts toward the weekly contribution counter, and the buildings are then
     * regenerated so the cost and the cap match the new level.
     */
    fun upgradeBuilding(buildingId: String) {
        val building = _buildings.value.orEmpty().firstOrNull { it.id == buildingId } ?: return
        if (!building.canUpgrade) {
            _message.value = "建筑已满级或贡献不足。"
            return
        }
        val contribution = prefs.getLong("contribution", 0L)
        if (contribution < building.upgradeCost) {
            _message.value = "宗门贡献不足，需要 ${building.upgradeCost}。"
            return
        }
        prefs.edit().putLong("contribution", contribution - building.upgradeCost).putInt("bld_$buildingId", building.level + 1).apply()
        progress.incrementWeekly("sect_contribution", building.upgradeCost)
        loadSectInfo()
        _buildings.value = generateBuildings()
        _message.value = "${building.name}升级至 Lv.${building.level + 1}。"
    }

    /**
     * Pays one building's daily yield and refuses a level of 0 or a second collection on the same
     * day. The daily mark and any ad double are used up before the cultivator is loaded. Yields
     * scale with yieldLevel: a level 3 garden with the double gives 12 百岁芝 and 360 stones. The
     * forge gives yieldLevel 玄铁 plus 50 stones each, and drill and library give 60 and 80 exp per
     * level, capped at expCap.
     */
    fun collectBuildingYield(buildingId: String) {
        val bldLevel = prefs.getInt("bld_$buildingId", 0)
        if (bldLevel <= 0) {
            _message.value = "建筑尚未建造。"
            return
        }
        if (!progress.markDailyOnce("bld_yield_$buildingId")) {
            _message.value = "今日已收取，明日再来。"
            return
        }
        // 仙缘翻倍（doubleBuildingYieldByAd）：各建筑产出都与等级成正比，按双倍等级结算一次
        val yieldLevel = if (consumeSectDouble()) bldLevel * 2 else bldLevel
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator() ?: return@launch
            when (buildingId) {
                "garden" -> {
                    val hundredAgedBonus = yieldLevel * 2
                    inventoryRepository.addItem(c.id, Item(
                        name = "百岁芝", type = ItemType.MATERIAL, quantity = hundredAgedBonus,
                        quality = Quality.SPIRIT, description = "宗门药园产出，用于丹药炼制。",
                        materialType = MaterialType.HERB
                    ))
                    cultivatorRepository.saveCultivator(c.copy(spiritStones = c.spiritStones + hundredAgedBonus * 30))
                    _message.value = "药园产出：百岁芝 x$hundredAgedBonus，灵石 +${hundredAgedBonus * 30}。"
                }
                "drill" -> {
                    val expGain = yieldLevel * 60
                    cultivatorRepository.saveCultivator(c.copy(
                        cultivationProgress = c.cultivationProgress.copy(
                            cultivationExp = minOf(c.cultivationProgress.cultivationExp + expGain, c.cultivationProgress.expCap)
                        )
                    ))
                    _message.value = "演武场练功：修为 +$expGain。"
                }
                "forge" -> {
                    val xuanTieBonus = yieldLevel
                    inventoryRepository.addItem(c.id, Item(
                        name = "玄铁", type = ItemType.MATERIAL, quantity = xuanTieBonus,
                        quality = Quality.MYSTIC, description = "宗门炼器坊产出，用于炼制法器。",
                        materialType = MaterialType.ORE
                    ))
                    cultivatorRepository.saveCultivator(c.copy(spiritStones = c.spiritStones + xuanTieBonus * 50))
                    _message.value = "炼器坊产出：玄铁 x$xuanTieBonus，灵石 +${xuanTieBonus * 50}。"
                }
                "library" -> {
                    val xiuweiBonus = yieldLevel * 80
                    cultivatorRepository.saveCultivator(c.copy(
                        cultivationProgress = c.cultivationProgress.copy(
                            cultivationExp = minOf(c.cultivationProgress.cultivationExp + xiuweiBonus, c.cultivationProgress.expCap)
                        )
                    ))
                    _message.value = "藏经阁悟道：修为 +$xiuweiBonus。"
                }
            }
        }
    }

    /**
     * Drops zero and negative entries and labels each key, giving text such as 灵石+120, 贡献+30; an
     * empty or all-zero map yields "none".
     */
    fun formatRewards(rewards: Map<String, Int>): String {
        val text = rewards.entries
            .filter { it.value > 0 }
            .joinToString(", ") { "${rewardLabel(it.key)}+${it.value}" }
        return text.ifBlank { "none" }
    }

    /** 对应资源 key 的中文标签。 */
    private fun rewardLabel(key: String): String = when (key) {
        "spiritStones" -> "灵石"
        "herbs" -> "灵草"
        "ores" -> "矿石"
        "monsterMaterials" -> "妖兽材料"
        "contribution" -> "贡献"
        "prestige" -> "声望"
        else -> key
    }

    // ── 宗门任务系统 ──

    /** 派遣弟子执行宗门任务。 */
    fun dispatchMission(discipleId: String, missionId: String) {
        // Falls back to the saved list when the LiveData has no value. Only a living disciple can
        // be sent, and a mission id runs once at a time, tracked by a nonzero dispatch_start_<id>
        // timestamp.
        val disciples = _disciples.value ?: loadSavedDisciples()
        val disciple = disciples.find { it.id == discipleId && it.isAlive }
        if (disciple == null) {
            _message.value = "请选择一个已招募且存活的弟子执行派遣。"
            return
        }

        // 每日派遣上限 3 次
        if (progress.getDaily("sect_dispatches") >= 3) {
            _message.value = "今日派遣次数已用完（3/日）。"
            return
        }

        // 检查是否已有正在执行的同任务
        val startKey = "dispatch_start_$missionId"
        // The start timestamp doubles as the in-progress flag; claimDispatchReward removes it,
        // which lets the mission be dispatched again.
        if (prefs.getLong(startKey, 0L) > 0L) {
            _message.value = "该任务已在进行中。"
            return
        }

        // 记录派遣
        prefs.edit()
            .putLong(startKey, System.currentTimeMillis())
            .putString("dispatch_disciple_$missionId", discipleId)
            .apply()
        progress.incrementDaily("sect_dispatches")
        progress.incrementWeekly("sect_dispatches")

        // The mission lookup only feeds the message. An unknown id is still recorded and shows its
        // raw id and "?" minutes.
        val mission = SectEventPool.missions.find { it.id == missionId }
        _message.value = "已派 ${disciple.name} 执行「${mission?.name ?: missionId}」，预计 ${mission?.durationMinutes ?: "?"} 分钟完成。"
    }

    /**
     * 获取已完成的派遣记录。返回可领取的完成结果列表。
     */
    fun checkDispatchCompletion(): List<DispatchResult> {
        // Scans every mission in SectEventPool and reports those whose elapsed time has reached
        // durationMinutes. It writes nothing, so the same results come back until they are
        // claimed. A record without a saved disciple id is skipped; if the disciple no longer
        // exists, the bonus is 1.0 and the name shown is 门人. Example: a 30 minute mission started
        // at time T is ready from T + 1,800,000 ms.
        val now = System.currentTimeMillis()
        val completed = mutableListOf<DispatchResult>()

        SectEventPool.missions.forEach { mission ->
            val startKey = "dispatch_start_${mission.id}"
            val start = prefs.getLong(startKey, 0L)
            if (start <= 0L) return@forEach

            if (now - start >= mission.durationMinutes * 60_000L) {
                val discipleId = prefs.getString("dispatch_disciple_${mission.id}", null) ?: return@forEach
                val disciples = loadSavedDisciples()
                val disciple = disciples.find { it.id == discipleId }
                val bonus = dispatchBonus(disciple)
                // coerceAtLeast(v) keeps each reward at or above its base. With a bonus of 1.19, a
                // reward of 100 becomes 119, and 0 stays 0.
                val adjustedRewards = mission.rewards.mapValues { (_, v) -> (v * bonus).toInt().coerceAtLeast(v) }
                completed.add(DispatchResult(mission.id, mission.name, adjustedRewards, disciple?.name ?: "门人"))
            }
        }
        return completed
    }

    /** 玩家领取派遣完成奖励，发放资源并清除记录。 */
    fun claimDispatchReward(missionId: String) {
        // Repeats the timing check of checkDispatchCompletion, so a claim made too early is
        // refused and the record stays. Stones and items are granted inside a coroutine, while
        // contribution, prestige and record removal happen at once; a second claim then finds no
        // record and shows "无此派遣记录".
        val startKey = "dispatch_start_$missionId"
        val start = prefs.getLong(startKey, 0L)
        if (start <= 0L) {
            _message.value = "无此派遣记录。"
            return
        }

        val mission = SectEventPool.missions.find { it.id == missionId } ?: run {
            _message.value = "任务不存在。"
            return
        }
        if (System.currentTimeMillis() - start < mission.durationMinutes * 60_000L) {
            _message.value = "任务尚未完成。"
            return
        }

        val discipleId = prefs.getString("dispatch_disciple_$missionId", null)
        val disciples = loadSavedDisciples()
        val disciple = disciples.find { it.id == discipleId }
        val bonus = dispatchBonus(disciple)
        val adjustedRewards = mission.rewards.mapValues { (_, v) -> (v * bonus).toInt().coerceAtLeast(v) }

        // 发放奖励
        val viewModelScope = this.viewModelScope
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            cultivator.let { c ->
                var stones = (adjustedRewards["spiritStones"] ?: 0)
                cultivatorRepository.saveCultivator(c.copy(spiritStones = c.spiritStones + stones))

                // 材料类奖励加入背包
                val herbAmount = adjustedRewards["herbs"] ?: 0
                // Each herb, ore or monster unit becomes its own inventory item, with one addItem
                // call per unit.
                repeat(herbAmount) {
                    inventoryRepository.addItem(c.id, Item(
                        name = "百岁芝", type = ItemType.MATERIAL, quality = Quality.SPIRIT,
                        description = "派遣任务获得灵草。", materialType = MaterialType.HERB
                    ))
                }
                val oreAmount = adjustedRewards["ores"] ?: 0
                repeat(oreAmount) {
                    inventoryRepository.addItem(c.id, Item(
                        name = "玄铁精", type = ItemType.MATERIAL, quality = Quality.MYSTIC,
                        description = "派遣任务获得矿石。", materialType = MaterialType.ORE
                    ))
                }
                val beastAmount = adjustedRewards["monsterMaterials"] ?: 0
                repeat(beastAmount) {
                    inventoryRepository.addItem(c.id, Item(
                        name = "妖兽骨片", type = ItemType.MATERIAL, quality = Quality.SPIRIT,
                        description = "派遣任务获得的妖兽材料。", materialType = MaterialType.MONSTER
                    ))
                }
            }
        }

        // 贡献发放
        val contribution = (adjustedRewards["contribution"] ?: 0)
        // Contribution and prestige go to preferences, not to the cultivator, so they are granted
        // even when no cultivator is active.
        if (contribution > 0) {
            prefs.edit().putLong("contribution", prefs.getLong("contribution", 0L) + contribution).apply()
        }
        // 声望发放
        val prestige = (adjustedRewards["prestige"] ?: 0)
        if (prestige > 0) {
            val oldPrestige = prefs.getInt("prestige", 0)
            prefs.edit().putInt("prestige", oldPrestige + prestige).apply()
        }

        // 清除派遣记录
        prefs.edit()
            .remove(startKey)
            .remove("dispatch_disciple_$missionId")
            .apply()

        val rewardText = formatRewards(adjustedRewards)
        _message.value = "「${mission.name}」完成！${disciple?.name ?: "门人"}归来，获得：$rewardText。"
    }

    // ── 宗门声望/贡献 ──

    /** 击败妖王后增加宗门声望。 */
    fun addPrestigeFromBoss(bossQuality: Quality) {
        // Prestige by boss quality: MYSTIC and TRUE share 20, and HEAVEN, IMMORTAL and DIVINE
        // share 80. The when has no else branch, so a new Quality constant needs its own branch
        // here.
        val prestige = when (bossQuality) {
            Quality.COMMON -> 5
            Quality.SPIRIT -> 10
            Quality.MYSTIC -> 20
            Quality.TRUE -> 20
            Quality.EARTH -> 40
            Quality.HEAVEN -> 80
            Quality.IMMORTAL -> 80
            Quality.DIVINE -> 80
        }
        val old = prefs.getInt("prestige", 0)
        prefs.edit().putInt("prestige", old + prestige).apply()
        loadSectInfo()
        _message.value = "妖王讨伐完成，宗门声望 +$prestige。"
    }

    /** 排行榜排名奖励声望。 */
    fun addPrestigeFromRanking(rank: Int) {
        // Only ranks up to 50 pay anything; the early return keeps the message and the reload from
        // firing for larger ranks.
        val prestige = when {
            rank <= 3 -> 50
            rank <= 10 -> 30
            rank <= 50 -> 10
            else -> 0
        }
        if (prestige <= 0) return
        val old = prefs.getInt("prestige", 0)
        prefs.edit().putInt("prestige", old + prestige).apply()
        loadSectInfo()
        _message.value = "排行榜排名奖励，宗门声望 +$prestige。"
    }

    // ── 工具函数 ──

    private fun dispatchBonus(disciple: SectDisciple?): Double {
        // The bonus grows 1.5% per disciple level plus 0.2% per wisdom point and is capped at 1.6.
        // Level 10 with wisdom 20 gives 1.0 + 0.15 + 0.04 = 1.19, and a null disciple gives 1.0,
        // so the rewards stay at base.
        if (disciple == null) return 1.0
        val relationBonus = 1.0 + disciple.level * 0.015
        val traitBonus = disciple.attributes.wisdom * 0.002
        return (relationBonus + traitBonus).coerceAtMost(1.6)
    }

    // ===================== 周常声望 =====================

    /**
     * 周常完成时增加宗门声望（固定 +15）。
     */
    fun addPrestigeFromWeekly() {
        // Adds a flat 15 prestige per call; the callers decide when a weekly goal counts.
        val oldPrestige = prefs.getInt("prestige", 0)
        val newPrestige = oldPrestige + 15
        prefs.edit().putInt("prestige", newPrestige).apply()
        loadSectInfo()
        _message.value = "周常完成奖励，宗门声望 +15。"
    }

    fun clearMessage() {
        _message.value = null
    }

    /**
     * 退出宗门。宗主不可直接退出。
     * 退出后宗门字段清空。
     */
    fun leaveSect() {
        // Only non-master members can leave. The removed keys include the disciple list, and the
        // sect and disciple LiveData are cleared to match.
        viewModelScope.launch {
            val sectName = prefs.getString("name", null)
            if (sectName == null) {
                _message.value = "你尚未加入任何宗门。"
                return@launch
            }

            val isMaster = prefs.getBoolean("is_master", false)
            if (isMaster) {
                _message.value = "宗主无法直接退出门派。如需解散宗门，请联系管理员。"
                return@launch
            }

            // 清空宗门相关字段
            prefs.edit()
                .remove("name").remove("level").remove("contribution")
                .remove("is_master").remove("disciples")
                .apply()

            _hasSect.value = false
            _sectInfo.value = null
            _disciples.value = emptyList()

            _message.value = "已退出「$sectName」，现为散修。"
        }
    }

    // ===================== 弟子招募 =====================


    fun clearBattleResult() {
        _battleResult.value = null
    }

    // ===================== 弟子管理 =====================

    /**
     * 加载已保存的弟子并刷新成员。
     */
    fun loadDisciples() {
        // Fills the disciples LiveData from preferences. Recruiting, training and raids read this
        // LiveData, so until it runs they see an empty list; loadSectInfo calls it whenever a sect
        // exists.
        _disciples.value = loadSavedDisciples()
        loadMembers()
    }

    /**
     * A missing key and a parse failure both yield an empty list, so unreadable JSON reads as
     * having no disciples.
     */
    private fun loadSavedDisciples(): List<SectDisciple> {
        val json = prefs.getString("disciples", null) ?: return emptyList()
        return try {
            JsonHelper.fromJsonList(json, SectDisciple::class.java)
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Writes preferences and the LiveData together. Recruiting, training and battle results all
     * store the disciple list through here.
     */
    private fun saveDisciples(disciples: List<SectDisciple>) {
        prefs.edit().putString("disciples", JsonHelper.toJson(disciples)).apply()
        _disciples.value = disciples
    }

    // ===== 招募 =====

    /**
     * 招募弟子。
     * 权限：宗主才能招募，客卿不可。
     * 限制：每日 3 次。
     * 消耗：500 + 已有弟子数量 × 200 灵石。
     * 上限：{宗门等级-1}×2+5 人。
     */
    fun recruitDisciple() {
        // Gates run in order: cultivator, master flag, three recruits a day, size cap, stone cost.
        // The cap is (level - 1) * 2 + 5 and the cost is 500 + 200 per current disciple, so at
        // level 3 with 4 disciples the cap is 9 and the cost is 1300. The new disciple gets one of
        // ten random names, a random DiscipleType, that type's starting skills and random stats.
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                _message.value = "请先创建角色。"
                return@launch
            }

            // 权限检查：宗主才能招募
            val isMaster = prefs.getBoolean("is_master", false)
            if (!isMaster) {
                _message.value = "只有宗主才能招募弟子，客卿无此权限。"
                return@launch
            }

            // 每日限制
            val dailyCount = progress.getDaily("sect_recruits")
            if (dailyCount >= 3) {
                _message.value = "今日招募次数已用完（3/日）。"
                return@launch
            }

            // The size check, the cost and the list the new disciple is appended to all come from
            // this LiveData value.
            val currentDisciples = _disciples.value ?: emptyList()
            val sectLevel = prefs.getInt("level", 1)

            // 弟子上限 = {宗门等级-1} × 2 + 初始 5
            val maxDisciples = (sectLevel - 1) * 2 + 5
            if (currentDisciples.size >= maxDisciples) {
                _message.value = "弟子数量已达上限（${maxDisciples}人），请升级宗门大殿。"
                return@launch
            }

            // 灵石消耗
            val cost = 500 + currentDisciples.size * 200
            if (cultivator.spiritStones < cost) {
                _message.value = "招募弟子需$cost 灵石，当前灵石不足。"
                return@launch
            }

            // 随机生成弟子
            val names = listOf(
                "林风", "赵雨", "孙雷", "周雪", "吴月", "郑星", "王霜", "李炎", "陈冰", "刘云"
            )
            val name = names.random()
            val type = DiscipleType.entries.random()
            val skills = discipleSkillsForType(type)
            val attrs = discipleBaseAttrsForType(type)

            // The id comes from the current time in milliseconds. Since nextInt excludes its upper
            // bound, maxHp falls in 100..129 and maxMp in 50..69.
            val disciple = SectDisciple(
                id = "disciple_${System.currentTimeMillis()}",
                name = name,
                type = type,
                attributes = attrs,
                maxHp = (Random.nextInt(20, 50) + 80),
                maxMp = (Random.nextInt(10, 30) + 40),
                skills = skills
            )

            // 扣除灵石
            val updated = cultivator.copy(spiritStones = cultivator.spiritStones - cost)
            cultivatorRepository.saveCultivator(updated)

            // 保存弟子
            saveDisciples(currentDisciples + disciple)

            // 更新每日计数
            progress.incrementDaily("sect_recruits")

            loadMembers()
            _message.value = "成功招募${type.label}弟子「${disciple.name}」，消耗${cost} 灵石。"
        }
    }

    /** 按弟子类型给出其初始技能（普攻 + 一个类型技能）。 */
    private fun discipleSkillsForType(type: DiscipleType): List<Skill> {
        // Each type gets exactly two starting skills with ids unique to that type; trainDisciple
        // compares these ids to avoid adding a skill the disciple already has.
        return when (type) {
            DiscipleType.SWORD -> listOf(
                Skill("sword_basic", "剑气斩", ElementType.METAL, SkillGrade.YELLOW_MID, 8, 0, false, "基础剑气攻击"),
                Skill("sword_skill1", "御剑术", ElementType.METAL, SkillGrade.YELLOW_HIGH, 15, 2, false, "御剑攻击敌方")
            )
            DiscipleType.ALCHEMY -> listOf(
                Skill("alchemy_basic", "毒雾术", ElementType.WOOD, SkillGrade.YELLOW_MID, 8, 0, false, "释放毒雾攻击"),
                Skill("alchemy_heal", "回春术", ElementType.WOOD, SkillGrade.YELLOW_HIGH, 12, 2, true, "恢复己方生命")
            )
            DiscipleType.ARTIFACT -> listOf(
                Skill("artifact_basic", "火锤击", ElementType.FIRE, SkillGrade.YELLOW_MID, 8, 0, false, "烈火锤击"),
                Skill("artifact_skill1", "铸甲术", ElementType.EARTH, SkillGrade.YELLOW_HIGH, 14, 2, true, "提升自身防御")
            )
            DiscipleType.FORMATION -> listOf(
                Skill("formation_basic", "阵法攻击", ElementType.NONE, SkillGrade.YELLOW_MID, 8, 0, false, "阵法之力攻击"),
                Skill("formation_buff", "聚灵阵", ElementType.NONE, SkillGrade.YELLOW_HIGH, 14, 2, true, "聚灵提升全属性")
            )
            DiscipleType.MERCHANT -> listOf(
                Skill("merchant_basic", "金钱镖", ElementType.METAL, SkillGrade.YELLOW_MID, 8, 0, false, "金钱之力攻击"),
                Skill("merchant_debuff", "商道压制", ElementType.NONE, SkillGrade.YELLOW_HIGH, 12, 2, false, "削弱敌方战意")
            )
            DiscipleType.OUTER -> listOf(
                Skill("outer_basic", "基础拳法", ElementType.NONE, SkillGrade.YELLOW_LOW, 5, 0, false, "外门基础拳法"),
                Skill("outer_defend", "硬气功", ElementType.EARTH, SkillGrade.YELLOW_LOW, 8, 2, true, "硬气功防御")
            )
        }
    }

    /** 按弟子类型随机生成基础属性。 */
    private fun discipleBaseAttrsForType(type: DiscipleType): Attributes {
        // Each rolled stat is a small random range above a floor: nextInt(3, 8) + 10 gives 13 to
        // 17 because the upper bound is exclusive. The numbers after the five rolled values are
        // fixed per type.
        return when (type) {
            DiscipleType.SWORD -> Attributes(
                Random.nextInt(3, 8) + 10, Random.nextInt(2, 6) + 8,
                Random.nextInt(2, 5) + 6, Random.nextInt(3, 7) + 12,
                Random.nextInt(2, 5) + 7, 0, 0, 0.08, 1.6, 0.02, 0.95, 0.05
            )
            DiscipleType.ALCHEMY -> Attributes(
                Random.nextInt(2, 5) + 7, Random.nextInt(3, 8) + 12,
                Random.nextInt(3, 7) + 10, Random.nextInt(2, 5) + 7,
                Random.nextInt(2, 5) + 8, 0, 0, 0.05, 1.5, 0.03, 0.93, 0.03
            )
            DiscipleType.ARTIFACT -> Attributes(
                Random.nextInt(3, 7) + 9, Random.nextInt(3, 7) + 10,
                Random.nextInt(2, 6) + 8, Random.nextInt(2, 5) + 7,
                Random.nextInt(3, 7) + 10, 0, 0, 0.06, 1.5, 0.05, 0.94, 0.02
            )
            DiscipleType.FORMATION -> Attributes(
                Random.nextInt(2, 6) + 7, Random.nextInt(3, 8) + 11,
                Random.nextInt(3, 8) + 12, Random.nextInt(2, 5) + 8,
                Random.nextInt(2, 6) + 9, 0, 0, 0.05, 1.5, 0.04, 0.94, 0.03
            )
            DiscipleType.MERCHANT -> Attributes(
                Random.nextInt(2, 5) + 7, Random.nextInt(2, 6) + 9,
                Random.nextInt(3, 7) + 10, Random.nextInt(3, 7) + 10,
                Random.nextInt(2, 5) + 8, 0, 0, 0.07, 1.5, 0.02, 0.92, 0.06
            )
            DiscipleType.OUTER -> Attributes(
                Random.nextInt(3, 8) + 8, Random.nextInt(3, 8) + 8,
                Random.nextInt(2, 6) + 8, Random.nextInt(2, 6) + 8,
                Random.nextInt(2, 6) + 8, 0, 0, 0.05, 1.5, 0.0, 0.95, 0.03
            )
        }
    }

    /**
     * 培养弟子：消耗灵石，等级+1，按类型提升属性，到达特定等级时领悟新技能。
     * 仅宗主可用，每日有次数上限。
     */
    fun trainDisciple(discipleId: String) {
        // Gates run in order: cultivator, master flag, 10 trainings a day, 300 stones, an existing
        // disciple, level below 20. One training adds a level, 100 exp, 4 to 7 maxHp and 3 to 4
        // maxMp, and reshapes attributes by type. At levels 5 and 10 it adds that level's skill if
        // its id is not already learned.
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                _message.value = "请先创建角色。"
                return@launch
            }
            val isMaster = prefs.getBoolean("is_master", false)
            if (!isMaster) {
                _message.value = "只有宗主才能培养弟子，客卿无此权限。"
                return@launch
            }
            val dailyUsed = progress.getDaily("sect_train_disciple")
            if (dailyUsed >= 10) {
                _message.value = "今日弟子培养次数已用完（10/日）。"
                return@launch
            }
            val cost = 300L
            if (cultivator.spiritStones < cost) {
                _message.value = "培养弟子需${cost} 灵石，当前灵石不足。"
                return@launch
            }

            // Works on a copy of the LiveData list; the entry at idx is replaced and the whole
            // list is saved.
            val current = _disciples.value?.toMutableList() ?: mutableListOf()
            val idx = current.indexOfFirst { it.id == discipleId }
            if (idx < 0) { _message.value = "弟子不存在。"; return@launch }
            val disciple = current[idx]

            val maxLevel = 20
            if (disciple.level >= maxLevel) {
                _message.value = "「${disciple.name}」已达等级上限，需突破境界后方可继续培养。"
                return@launch
            }

            val newLevel = disciple.level + 1
            val newAttrs = trainAttrsByType(disciple)
            val newSkill = unlockSkillAtLevel(disciple.type, newLevel)
            val newSkills = disciple.skills.toMutableList()
            // Comparing skill ids keeps a skill from being added twice.
            val bonusSkillMsg = if (newSkill != null && !newSkills.any { it.id == newSkill.id }) {
                newSkills.add(newSkill)
                "，领悟新技能「${newSkill.name}」！"
            } else ""

            current[idx] = disciple.copy(
                level = newLevel,
                exp = disciple.exp + 100,
                attributes = newAttrs,
                maxHp = disciple.maxHp + 3 + Random.nextInt(1, 5),
                maxMp = disciple.maxMp + 2 + Random.nextInt(1, 3),
                skills = newSkills
            )

            // Stones are saved before the disciple list, and both happen only after every gate has
            // passed.
            cultivatorRepository.saveCultivator(
                cultivator.copy(spiritStones = cultivator.spiritStones - cost)
            )
            saveDisciples(current)
            progress.incrementDaily("sect_train_disciple")
            loadMembers()
            _message.value = "「${disciple.name}」培养成功，等级提升至$newLevel$bonusSkillMsg！"
        }
    }

    /** 按弟子类型培养属性（不同类型属性方向不同） */
    private fun trainAttrsByType(d: SectDisciple): Attributes {
        // One random boost of 1 to 3 is shared by a type's main stats. For SWORD, ALCHEMY,
        // ARTIFACT and FORMATION one main stat gets boost + 1 and another gets boost, while
        // MERCHANT and OUTER add boost to both; the other stats gain 0 or 1. Rates grow 0.005 per
        // training, with SWORD critRate capped at 0.30, ARTIFACT damageReduction at 0.20 and
        // MERCHANT dodgeRate at 0.15. Example: SWORD with boost 2 gets vitality +2 and speed +3.
        val a = d.attributes
        val boost = Random.nextInt(1, 4)
        return when (d.type) {
            DiscipleType.SWORD -> a.copy(
                vitality = a.vitality + boost,
                speed = a.speed + boost + 1,
                critRate = (a.critRate + 0.005).coerceAtMost(0.30),
                spirit = a.spirit + Random.nextInt(0, 2),
                wisdom = a.wisdom + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.ALCHEMY -> a.copy(
                spirit = a.spirit + boost + 1,
                wisdom = a.wisdom + boost,
                vitality = a.vitality + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.ARTIFACT -> a.copy(
                willpower = a.willpower + boost + 1,
                spirit = a.spirit + boost,
                damageReduction = (a.damageReduction + 0.005).coerceAtMost(0.20),
                vitality = a.vitality + Random.nextInt(0, 2),
                wisdom = a.wisdom + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2)
            )
            DiscipleType.FORMATION -> a.copy(
                wisdom = a.wisdom + boost + 1,
                spirit = a.spirit + boost,
                vitality = a.vitality + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.MERCHANT -> a.copy(
                speed = a.speed + boost,
                wisdom = a.wisdom + boost,
                spirit = a.spirit + Random.nextInt(0, 2),
                vitality = a.vitality + Random.nextInt(0, 2),
                dodgeRate = (a.dodgeRate + 0.005).coerceAtMost(0.15),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
            DiscipleType.OUTER -> a.copy(
                vitality = a.vitality + boost,
                spirit = a.spirit + boost,
                wisdom = a.wisdom + Random.nextInt(0, 2),
                speed = a.speed + Random.nextInt(0, 2),
                willpower = a.willpower + Random.nextInt(0, 2)
            )
        }
    }

    /** 等级特定技能领悟 */
    private fun unlockSkillAtLevel(type: DiscipleType, level: Int): Skill? {
        // Only levels 5 and 10 unlock anything. Every type has one skill at each of those levels,
        // and every other level returns null.
        return when {
            type == DiscipleType.SWORD && level == 5 ->
                Skill("sword_skill2", "剑意", ElementType.METAL, SkillGrade.MYSTIC_LOW, 20, 3, false, "剑意凝形，强力攻击")
            type == DiscipleType.SWORD && level == 10 ->
                Skill("sword_ult", "万剑归宗", ElementType.METAL, SkillGrade.MYSTIC_HIGH, 30, 4, false, "万剑齐发，宗门剑道绝学")
            type == DiscipleType.ALCHEMY && level == 5 ->
                Skill("alchemy_skill2", "灵丹术", ElementType.WOOD, SkillGrade.MYSTIC_LOW, 18, 3, true, "炼制灵丹恢复大量生命")
            type == DiscipleType.ALCHEMY && level == 10 ->
                Skill("alchemy_ult", "九转回春", ElementType.WOOD, SkillGrade.MYSTIC_HIGH, 28, 4, true, "起死回生之术")
            type == DiscipleType.ARTIFACT && level == 5 ->
                Skill("artifact_skill2", "熔金术", ElementType.FIRE, SkillGrade.MYSTIC_LOW, 20, 3, false, "熔金化铁，强力火攻")
            type == DiscipleType.ARTIFACT && level == 10 ->
                Skill("artifact_ult", "天火炼器", ElementType.FIRE, SkillGrade.MYSTIC_HIGH, 30, 4, false, "天火炼器之威")
            type == DiscipleType.FORMATION && level == 5 ->
                Skill("formation_skill2", "困敌阵", ElementType.NONE, SkillGrade.MYSTIC_LOW, 18, 3, false, "阵法困敌，削弱敌方")
            type == DiscipleType.FORMATION && level == 10 ->
                Skill("formation_ult", "天地大阵", ElementType.NONE, SkillGrade.MYSTIC_HIGH, 28, 4, false, "天地阵法，攻防一体")
            type == DiscipleType.MERCHANT && level == 5 ->
                Skill("merchant_skill2", "重金悬赏", ElementType.METAL, SkillGrade.MYSTIC_LOW, 20, 3, false, "重金悬赏，强力一击")
            type == DiscipleType.MERCHANT && level == 10 ->
                Skill("merchant_ult", "富可敌国", ElementType.METAL, SkillGrade.MYSTIC_HIGH, 28, 4, false, "财富之力，势不可挡")
            type == DiscipleType.OUTER && level == 5 ->
                Skill("outer_skill2", "铁山靠", ElementType.EARTH, SkillGrade.YELLOW_HIGH, 14, 2, false, "铁山靠击，刚猛攻击")
            type == DiscipleType.OUTER && level == 10 ->
                Skill("outer_ult", "外门绝学", ElementType.NONE, SkillGrade.MYSTIC_LOW, 22, 3, false, "外门弟子终极绝学")
            else -> null
        }
    }

    /**
     * Four fixed targets whose power grows with the sect level; at level 3 they are 1100, 2100,
     * 4200 and 8400. The id also decides the minion count and the payout in the battle code.
     */
    fun getRaidTargets(): List<RaidTarget> {
        val level = prefs.getInt("level", 1)
        return listOf(
            RaidTarget("raid_1", "黑水宗分舵", "筑基", level * 100 + 800, "灵石200、声望20"),
            RaidTarget("raid_2", "血煞门据点", "金丹", level * 200 + 1500, "灵石500、声望50、突破丹概率掉落"),
            RaidTarget("raid_3", "幽冥教坛", "元婴", level * 400 + 3000, "灵石1000、声望100、稀有材料"),
            RaidTarget("raid_4", "魔道联军", "化神", level * 800 + 6000, "灵石2000、声望200、天品材料")
        )
    }

    /**
     * Prepares a raid and enters round one. The gates are an active cultivator, a sect, the master
     * flag, three raids a day, at least one living disciple and a known target. Once they pass,
     * the raid is counted and isInBattle is set before any unit is built.
     */
    fun startSectBattle(targetId: String) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                _message.value = "请先创建角色。"
                return@launch
            }
            if (prefs.getString("name", null) == null) {
                _message.value = "你尚未创建或加入宗门。"
                return@launch
            }
            if (!prefs.getBoolean("is_master", true)) {
                _message.value = "只有宗主才能发起宗门讨伐。"
                return@launch
            }
            if (progress.getDaily("sect_raids") >= 3) {
                _message.value = "今日宗门讨伐次数已用完（3次/日）。"
                return@launch
            }
            val disciples = _disciples.value ?: emptyList()
            if (disciples.isEmpty()) {
                _message.value = "没有弟子，无法发起宗门战。请先招募弟子。"
                return@launch
            }
            if (disciples.none { it.isAlive }) {
                _message.value = "没有存活弟子，无法发起宗门讨伐。"
                return@launch
            }
            val target = getRaidTargets().find { it.id == targetId }
            if (target == null) {
                _message.value = "讨伐目标不存在。"
                return@launch
            }

            _isInBattle.value = true
            _battleResult.value = null
            progress.incrementDaily("sect_raids")
            sectBattleTargetId = targetId
            sectBattleRoundNum = 0

            // A failing skill or attribute lookup does not stop the raid; an empty skill list or
            // estimated stats are used instead.
            val skills = try {
                itemRepository.getCombinedSkillModels(cultivator)
            } catch (e: Exception) {
                emptyList()
            }
            val attributes = try {
                val (equippedCultivator, equipment) = itemRepository.getAttributeEquipmentLoadout(cultivator)
                val calculator = AttributeCalculator()
                calculator.calculateFromCultivatorData(
                    equippedCultivator, skills, itemRepository.getCombinedTechniqueModels(cultivator),
                    extraArtifacts = equipment
                ).final
            } catch (e: Exception) {
                null
            }

            // 属性计算失败时按境界与修为估算
            val vitality = if (attributes != null) attributes.vitality
                else (cultivator.cultivationProgress.cultivationExp.toInt() / 100 + 10).coerceAtLeast(10)
            val spirit = if (attributes != null) attributes.spirit else cultivator.realm.order * 3 + 10
            val wisdom = if (attributes != null) attributes.wisdom
                else cultivator.cultivationProgress.comprehensionInsight.coerceAtLeast(5)
            val speed = if (attributes != null) attributes.speed else cultivator.realm.order * 5 + 10
            val damageReduction = if (attributes != null) attributes.damageReduction else 0.05
            val willpower = if (attributes != null) attributes.willpower else cultivator.realm.order * 3 + 5
            val critRate = if (attributes != null) attributes.critRate else 0.1
            val critDamage = if (attributes != null) attributes.critDamage else 1.5
            val hitRate = if (attributes != null) attributes.hitRate else 0.9
            val dodgeRate = if (attributes != null) attributes.dodgeRate else 0.1
            // As a fallback example, 2500 exp gives vitality 2500 / 100 + 10 = 35, and the rates
            // fall back to fixed values such as crit 0.1, crit damage 1.5 and hit 0.9.
            val playerAttributes = Attributes(
                vitality, spirit, wisdom, speed, willpower,
                critRate = critRate, critDamage = critDamage, damageReduction = damageReduction,
                hitRate = hitRate, dodgeRate = dodgeRate
            )

            // Artifacts, formation and beasts are read from their stores on every raid. A missing
            // key or unreadable JSON gives an empty list rather than stopping the battle.
            sectBondedArtifacts = try {
                val json = sectArtifactPrefs.getString("bonded_artifacts", null)
                if (json != null) {
                    JsonHelper.gson.fromJson<List<BondedArtifact>>(
                        json, object : TypeToken<List<BondedArtifact>>() {}.type
                    ) ?: emptyList()
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }
            sectActiveFormations = try {
                val formationId = sectFormationPrefs.getString("active_formation_id", null)
                val turns = sectFormationPrefs.getInt("active_formation_turns", 0)
                // A formation joins only when both a stored id and a positive turn count exist.
                if (formationId != null && turns > 0) listOf(ActiveFormation(formationId, turns, "player"))
                else emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            // 只有已捕获且忠诚度不低于 30 的灵兽随行
            sectAssistingBeasts = try {
                val json = sectBeastPrefs.getString("captured_beasts", null)
                if (json != null) {
                    val all: List<SpiritBeast>? = JsonHelper.gson.fromJson(
                        json, object : TypeToken<List<SpiritBeast>>() {}.type
                    )
                    (all ?: emptyList()).filter { it.isCaptured && it.loyalty >= 30 }
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }

            // The beasts' passive bonus is computed with an empty map and then handed to the
            // assembler along with the other extras.
            val bonus = SpiritBeastEngine.calculatePassiveBonus(sectAssistingBeasts, emptyMap())
            // The base HP and MP passed in depend only on realm order; order 3 gives 750 HP and
            // 170 MP.
            sectBattlePlayerUnit = BattleAssembler.assemblePlayerUnit(
                cultivator.realm.order * 150 + 300, cultivator.realm.order * 30 + 80, playerAttributes, skills,
                cultivator.realm, sectAssistingBeasts, sectBondedArtifacts, sectActiveFormations, bonus
            )

            // Enemy stats are fixed fractions of target power, each with a floor. For raid_2 at
            // level 3 (power 2100) the boss gets 1680 HP, 630 MP and stats 105, 84, 63, 42 and 63.
            val power = target.power
            val enemyStat = (power * 0.03).toInt()
            val enemyAttributes = Attributes(
                (power * 0.05).toInt().coerceAtLeast(15), (power * 0.04).toInt().coerceAtLeast(10),
                enemyStat.coerceAtLeast(5), (power * 0.02).toInt().coerceAtLeast(5), enemyStat.coerceAtLeast(5),
                critRate = 0.08, critDamage = 1.5, damageReduction = 0.03, hitRate = 0.88, dodgeRate = 0.06
            )
            // The boss is flagged as a demon, and its name is the target name followed by 宗主.
            sectBattleEnemyUnit = BattleAssembler.assembleEnemyUnit(
                "sect_enemy_${target.id}", "${target.name}宗主",
                (power * 0.8).toInt().coerceAtLeast(200), (power * 0.3).toInt().coerceAtLeast(50),
                enemyAttributes, listOf("邪功", "妖法"), isDemon = true
            )

            val aliveDisciples = disciples.filter { it.isAlive }
            // Each living disciple becomes a unit at full HP and MP. Each skill's battle damage is
            // spirit times (score * 0.1 + 1), with a minimum of 10.
            sectBattleDiscipleUnits = aliveDisciples.map { disciple ->
                SectBattleUnit(
                    disciple.id, "${disciple.type.label}·${disciple.name}", true,
                    disciple.maxHp, disciple.maxHp, disciple.maxMp, disciple.maxMp,
                    disciple.attributes,
                    disciple.skills.map { skill ->
                        SectBattleSkill(
                            skill.id, skill.name, skill.manaCost, skill.cooldown,
                            (disciple.attributes.spirit * (skill.score * 0.1 + 1.0)).toInt().coerceAtLeast(10),
                            skill.targetSelf, false
                        )
                    }
                )
            }

            // 按讨伐目标决定敌方弟子数量
            val minionCount = when (targetId) {
                "raid_2", "raid_3" -> 2
                "raid_4" -> 3
                else -> 1
            }
            // All minions share one stat block built from a third of the target power, divided as
            // integers first. For power 2100 each minion has 700 power, 350 HP, 140 MP and two
            // skills with 28 and 56 base damage.
            sectBattleEnemyMinions = (1..minionCount).map { index ->
                val minionPower = (power / 3).toDouble()
                val minionHp = (minionPower * 0.5).toInt()
                val minionMp = (minionPower * 0.2).toInt()
                val minionStat = (minionPower * 0.02).toInt()
                SectBattleUnit(
                    "enemy_minion_$index", "敌方弟子$index", false,
                    minionHp.coerceAtLeast(80), minionHp.coerceAtLeast(80),
                    minionMp.coerceAtLeast(30), minionMp.coerceAtLeast(30),
                    Attributes(
                        (minionPower * 0.03).toInt().coerceAtLeast(8), minionStat.coerceAtLeast(5),
                        minionStat.coerceAtLeast(3), (minionPower * 0.01).toInt().coerceAtLeast(5),
                        minionStat.coerceAtLeast(3),
                        critRate = 0.05, critDamage = 1.4, damageReduction = 0.02, hitRate = 0.85, dodgeRate = 0.04
                    ),
                    listOf(
                        SectBattleSkill("minion_atk_$index", "邪术", 5, 0, (minionPower * 0.04).toInt().coerceAtLeast(8)),
                        SectBattleSkill("minion_skill_$index", "妖法", 12, 2, (minionPower * 0.08).toInt().coerceAtLeast(15))
                    )
                )
            }

            val playerUnit = sectBattlePlayerUnit!!
            val enemyUnit = sectBattleEnemyUnit!!
            _sectBattlePlayerHp.value = playerUnit.currentHp
            _sectBattlePlayerMaxHp.value = playerUnit.maxHp
            _sectBattlePlayerMp.value = playerUnit.currentMp
            _sectBattlePlayerMaxMp.value = playerUnit.maxMp
            _sectBattleEnemyHp.value = enemyUnit.currentHp
            _sectBattleEnemyMaxHp.value = enemyUnit.maxHp
            _sectBattleEnemyName.value = enemyUnit.name
            _sectBattleRound.value = 0

            // The opening log replaces any earlier raid's lines and names the active artifacts,
            // formation and beasts.
            val logs = mutableListOf(
                "【宗门战开始】${cultivator.name}率${aliveDisciples.size}名弟子讨伐${target.name}！"
            )
            if (sectBondedArtifacts.isNotEmpty()) {
                logs.add("【器灵】${sectBondedArtifacts.joinToString("、") { it.name }}附体，加成已生效")
            }
            if (sectActiveFormations.isNotEmpty()) {
                // Falls back to the raw formation id when FormationPool has no entry for it.
                val formationName = FormationPool.allFormations
                    .find { it.id == sectActiveFormations.first().formationId }?.name
                    ?: sectActiveFormations.first().formationId
                logs.add("【阵法】${formationName}已布下，加成已生效")
            }
            if (sectAssistingBeasts.isNotEmpty()) {
                logs.add("【灵兽】${sectAssistingBeasts.joinToString("、") { it.name }}随行，被动加成已生效")
            }
            _sectBattleLogs.value = logs
            _sectBattleDiscipleStatus.value = sectBattleDiscipleUnits.map { unit ->
                DiscipleBattleStatus(unit.name, "", unit.currentHp, unit.maxHp, unit.isAlive)
            }

            // startSectBattleRound is a suspend function, so it runs inside this same coroutine.
            startSectBattleRound()
        }
    }

    /**
     * Opens a round: raises the counter, ticks every cooldown on all four sides, logs the header,
     * then either ends the raid as a draw or waits for the player. Round 31 triggers the draw, so
     * at most 30 rounds are fought.
     */
    internal suspend fun startSectBattleRound() {
        val player = sectBattlePlayerUnit ?: return
        val enemy = sectBattleEnemyUnit ?: return
        sectBattleRoundNum++
        _sectBattleRound.value = sectBattleRoundNum

        // Tick cooldowns
        player.abilities.tickAbilitiesCooldown()
        enemy.abilities.tickAbilitiesCooldown()
        sectBattleDiscipleUnits.forEach { d -> d.skills.forEach { it.tickCooldown() } }
        sectBattleEnemyMinions.forEach { m -> m.skills.forEach { it.tickCooldown() } }

        addSectBattleLog("── 第${sectBattleRoundNum}回合 ──")

        // This check comes after the header and the cooldown ticks, so the draw round still shows
        // its header in the log.
        if (sectBattleRoundNum > 30) {
            finishSectBattle(false, isDraw = true)
            return
        }

        // Player's turn: present skill choices
        presentSectBattlePlayerTurn()
    }

    /**
     * Lists every player ability and marks as usable those off cooldown with enough MP. The UI
     * picks from this list and answers with sectBattleChooseSkill or sectBattleDefend.
     */
    private fun presentSectBattlePlayerTurn() {
        val player = sectBattlePlayerUnit ?: return
        val choices = player.abilities.getAbilities().map { ability ->
            SkillChoice(
                ability.id,
                ability.name,
                ability.cost,
                ability.cooldown,
                ability.currentCooldown,
                ability.baseDamage,
                ability.element,
                ability.canUse() && player.currentMp >= ability.cost
            )
        }
        _sectBattleAvailableSkills.value = choices
        _sectBattleWaitingForPlayer.value = true
    }

    /**
     * The waiting flag is cleared before the coroutine starts, so a second tap stops at the first
     * check. An unknown or unaffordable skill id is skipped without a log line, and the rest of
     * the round still runs. Each round acts in this order: player, disciples, boss, living
     * minions, then the state refresh and the win and loss checks.
     */
    fun sectBattleChooseSkill(skillId: String) {
        if (_sectBattleWaitingForPlayer.value != true) return
        val player = sectBattlePlayerUnit ?: return
        val enemy = sectBattleEnemyUnit ?: return
        _sectBattleWaitingForPlayer.value = false

        viewModelScope.launch {
            val ability = player.abilities.getAbilities().firstOrNull { it.id == skillId }
            if (ability != null && ability.canUse() && player.currentMp >= ability.cost) {
                ability.execute(player, enemy, EventBus())
                addSectBattleLog("${player.name}使用${ability.name}。")
                if (ability.cost > 0) player.consumeMp(ability.cost)
                // This code charges the MP and sets the cooldown itself, after execute returns.
                if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
            }

            executeDiscipleActions()
            if (enemy.isAlive) executeSectBattleEnemyAction(enemy, player)
            sectBattleEnemyMinions.filter { it.isAlive }.forEach { executeSectBattleMinionAction(it) }

            updateSectBattleStates()
            // Boss death is checked first, so a round in which both sides fall counts as a win.
            if (!enemy.isAlive) {
                finishSectBattle(true)
                return@launch
            }
            // A loss needs the player and every disciple down; living minions alone do not decide
            // it.
            if (!player.isAlive && sectBattleDiscipleUnits.all { !it.isAlive }) {
                finishSectBattle(false)
                return@launch
            }

            // The pause lets the UI show this round's log lines before the next round starts.
            delay(400)
            startSectBattleRound()
        }
    }

    /**
     * Defending skips the player's attack, restores 10 MP and adds 0.5 to damage reduction for the
     * enemy phase only. The old value is put back before the state refresh.
     */
    fun sectBattleDefend() {
        val player = sectBattlePlayerUnit ?: return
        _sectBattleWaitingForPlayer.value = false
        viewModelScope.launch {
            addSectBattleLog("${player.name}进入防御姿态，本回合减伤50%，恢复10点MP。")
            player.restoreMp(10)
            val bufValue = player.attributes.getValue(AttributeType.DAMAGE_REDUCTION)
            player.attributes.setValue(AttributeType.DAMAGE_REDUCTION, bufValue + 0.5)

            // AI enemy still acts
            executeDiscipleActions()
            val en = sectBattleEnemyUnit ?: return@launch
            if (en.isAlive) executeSectBattleEnemyAction(en, player)
            sectBattleEnemyMinions.filter { it.isAlive }.forEach { executeSectBattleMinionAction(it) }

            // Reset buff after this round
            player.attributes.setValue(AttributeType.DAMAGE_REDUCTION, bufValue)

            updateSectBattleStates()
            if (!en.isAlive) {
                finishSectBattle(true)
                return@launch
            }
            if (!player.isAlive && sectBattleDiscipleUnits.all { !it.isAlive }) {
                finishSectBattle(false)
                return@launch
            }

            delay(400)
            startSectBattleRound()
        }
    }


    /** 宗门弟子战斗：处理所有存活弟子的自动行动 */
    internal fun executeDiscipleActions() {
        // Each living disciple acts once. If it has at least one usable, affordable skill, a 70%
        // roll picks one at random; otherwise it makes a basic attack worth half its spirit, at
        // least 5. Heals go to the living disciple with the lowest HP ratio, or to the caster. A
        // base 30 heal from a caster with 20 spirit asks for 30 * 1.4 = 42, and the log shows what
        // heal returns.
        val enemy = sectBattleEnemyUnit ?: return
        val player = sectBattlePlayerUnit ?: return

        sectBattleDiscipleUnits.filter { it.isAlive }.forEach { atk ->
            // 有可用技能时 70% 概率随机使用技能，否则普通攻击
            val useSkill: SectBattleSkill? = atk.skills
                .filter { it.canUse() && atk.currentMp >= it.cost }
                .takeIf { it.isNotEmpty() && Random.nextDouble() < 0.7 }
                ?.random()

            if (useSkill != null) {
                atk.consumeMp(useSkill.cost)
                useSkill.currentCooldown = useSkill.cooldown

                if (useSkill.isHeal) {
                    val lowest = sectBattleDiscipleUnits
                        .filter { it.isAlive }
                        .minByOrNull { it.currentHp.toDouble() / it.maxHp } ?: atk
                    val healAmount = (useSkill.baseDamage * (1.0 + atk.attributes.spirit * 0.02)).toInt()
                    val actual = lowest.heal(healAmount)
                    addSectBattleLog("${atk.name}使用${useSkill.name}，恢复${lowest.name} ${actual}点生命。")
                } else {
                    val dmg = calculateSectBattleDamage(atk, useSkill.baseDamage)
                    // Once the boss has fallen, later attacks this round are skipped without a log
                    // line, though a skill's MP and cooldown were already spent.
                    if (enemy.isAlive) {
                        enemy.takeDamage(dmg.coerceAtLeast(1))
                        addSectBattleLog("${atk.name}使用${useSkill.name}，对${enemy.name}造成${dmg}点伤害。")
                    }
                }
            } else {
                // 普通攻击
                val dmg = calculateSectBattleDamage(atk, (atk.attributes.spirit * 0.5).toInt().coerceAtLeast(5))
                if (enemy.isAlive) {
                    enemy.takeDamage(dmg.coerceAtLeast(1))
                    addSectBattleLog("${atk.name}普通攻击${enemy.name}，造成${dmg}点伤害。")
                }
            }
        }
    }

    /** 宗门boss行动：技能可用且MP足够时施放技能，否则普通攻击 */
    internal fun executeSectBattleEnemyAction(enemy: Unit, player: Unit) {
        // The boss's own ability logic chooses the skill. If it returns null or MP is short, the
        // boss hits the player for half its VITALITY, at least 5. The boss targets only the
        // player, never the disciples.
        val ability = enemy.abilities.chooseSkill(enemy, player)
        if (ability != null && enemy.currentMp >= ability.cost) {
            ability.execute(enemy, player, EventBus())
            addSectBattleLog("${enemy.name}使用${ability.name}。")
            if (ability.cost > 0) enemy.consumeMp(ability.cost)
            if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
        } else {
            // 普通攻击，基于 VITALITY 属性计算
            val dmg = (enemy.attributes.getValue(AttributeType.VITALITY) * 0.5).toInt().coerceAtLeast(5)
            player.takeDamage(dmg)
            addSectBattleLog("${enemy.name}普通攻击，造成${dmg}点伤害。")
        }
    }


    /**
     * A minion casts a random usable skill on a 60% roll; otherwise it makes a basic attack worth
     * 0.4 of its spirit, at least 3, which skips the crit roll. While the player lives it hits the
     * player when no disciple is alive, and otherwise flips a coin between the player and a random
     * living disciple. Once the player is down, every hit goes to a disciple.
     */
    internal fun executeSectBattleMinionAction(minion: SectBattleUnit) {
        val playerUnit = sectBattlePlayerUnit ?: return
        val availableSkills = minion.skills.filter { it.canUse() && minion.currentMp >= it.cost }
        val chosenSkill: SectBattleSkill? = if (availableSkills.isNotEmpty() && kotlin.random.Random.nextDouble() < 0.6) {
            availableSkills.random()
        } else null

        if (chosenSkill != null && minion.currentMp >= chosenSkill.cost) {
            minion.consumeMp(chosenSkill.cost)
            chosenSkill.currentCooldown = chosenSkill.cooldown
            val dmg = calculateSectBattleDamage(minion, chosenSkill.baseDamage)
            // 随机目标：玩家或弟子
            val aliveDisciples = sectBattleDiscipleUnits.filter { it.isAlive }
            // Skill hits on the player log the computed dmg, while hits on disciples log the value
            // takeDamage returns.
            if (playerUnit.isAlive && (aliveDisciples.isEmpty() || kotlin.random.Random.nextDouble() < 0.5)) {
                playerUnit.takeDamage(dmg.coerceAtLeast(1))
                addSectBattleLog("${minion.name}使用${chosenSkill.name}，对${playerUnit.name}造成${dmg}点伤害。")
            } else if (aliveDisciples.isNotEmpty()) {
                val target = aliveDisciples.random()
                val dealt = target.takeDamage(dmg.coerceAtLeast(1))
                addSectBattleLog("${minion.name}使用${chosenSkill.name}，对${target.name}造成${dealt}点伤害。")
            }
        } else {
            val baseAtk = (minion.attributes.spirit * 0.4).toInt().coerceAtLeast(3)
            // 随机目标
            val aliveDisciples = sectBattleDiscipleUnits.filter { it.isAlive }
            if (playerUnit.isAlive && (aliveDisciples.isEmpty() || kotlin.random.Random.nextDouble() < 0.5)) {
                playerUnit.takeDamage(baseAtk.coerceAtLeast(1))
                addSectBattleLog("${minion.name}普通攻击${playerUnit.name}，造成${baseAtk}点伤害。")
            } else if (aliveDisciples.isNotEmpty()) {
                val target = aliveDisciples.random()
                val dealt = target.takeDamage(baseAtk.coerceAtLeast(1))
                addSectBattleLog("${minion.name}普通攻击${target.name}，造成${dealt}点伤害。")
            }
        }
    }

    /**
     * Crit rolls against critRate and multiplies by critDamage; the result is scaled by a random
     * 0.9 to 1.1, truncated, and kept at least 1. A base of 20 with a 1.6 crit gives 28 to 35.
     */
    private fun calculateSectBattleDamage(attacker: SectBattleUnit, baseDamage: Int): Int {
        val isCrit = kotlin.random.Random.nextDouble() < attacker.attributes.critRate
        val multiplier = if (isCrit) attacker.attributes.critDamage else 1.0
        val variance = 0.9 + kotlin.random.Random.nextDouble() * 0.2 // ±10%
        val total = (baseDamage * multiplier * variance).toInt()
        return total.coerceAtLeast(1)
    }

    /**
     * Ends a raid. A win pays stones and prestige by target (raid_1 to raid_4: 200/20, 500/50,
     * 1000/100, 2000/200; any other id 100/10), with a 30% chance of a 金丹引 on raid_2; draws and
     * losses pay nothing. Fallen disciples are saved with isAlive false, so later dispatches and
     * raids skip them.
     */
    private suspend fun finishSectBattle(playerWon: Boolean, isDraw: Boolean = false) {
        _sectBattleWaitingForPlayer.value = false
        _sectBattleAvailableSkills.value = emptyList()

        val cultivator = cultivatorRepository.getActiveCultivator()
        val targetId = sectBattleTargetId

        if (playerWon) {
            addSectBattleLog("══ 大获全胜！══")
            // 发放战利品（按目标区分）
            if (cultivator != null) {
                val reward = cultivator
                val newStones = reward.spiritStones + when (targetId) {
                    "raid_1" -> 200
                    "raid_2" -> 500
                    "raid_3" -> 1000
                    "raid_4" -> 2000
                    else -> 100
                }
                cultivatorRepository.saveCultivator(reward.copy(spiritStones = newStones))
                // 门派声望
                val newPrestige = prefs.getInt("prestige", 0) + when (targetId) {
                    "raid_1" -> 20
                    "raid_2" -> 50
                    "raid_3" -> 100
                    "raid_4" -> 200
                    else -> 10
                }
                prefs.edit().putInt("prestige", newPrestige).apply()
                // 偶尔掉落丹药
                if (targetId == "raid_2" && kotlin.random.Random.nextDouble() < 0.3) {
                    inventoryRepository.addItem(cultivator.id, Item(
                        name = "金丹引",
                        type = ItemType.CONSUMABLE,
                        quantity = 1,
                        consumableType = ConsumableType.PILL,
                        quality = Quality.MYSTIC,
                        description = "宗门讨伐战利品。",
                    ))
                }
                loadSectInfo()
            }
        } else {
            if (isDraw) {
                addSectBattleLog("══ 僵持不下，暂时撤退 ══")
            } else {
                addSectBattleLog("══ 惜败而归 ══")
            }
        }

        // 弟子状态同步
        val updatedDisciples = _disciples.value?.toMutableList() ?: mutableListOf()
        // Only deaths are copied back; HP lost by surviving disciples is not stored.
        for (i in updatedDisciples.indices) {
            val d = updatedDisciples[i]
            val sectD = sectBattleDiscipleUnits.find { it.id == d.id }
            if (sectD != null && !sectD.isAlive) {
                updatedDisciples[i] = d.copy(isAlive = false)
            }
        }
        saveDisciples(updatedDisciples)

        // The loot figures repeat the reward tables above for display, and playerWon is false for
        // a draw. enemyCasualties counts the fallen boss as 1 plus each fallen minion.
        _battleResult.value = SectBattleResult(
            playerWon = playerWon && !isDraw,
            turns = sectBattleRoundNum,
            logs = _sectBattleLogs.value ?: emptyList(),
            playerCasualties = sectBattleDiscipleUnits.count { !it.isAlive },
            enemyCasualties = (if (sectBattleEnemyUnit != null && !sectBattleEnemyUnit!!.isAlive) 1 else 0) + sectBattleEnemyMinions.count { !it.isAlive },
            loot = SectBattleLoot(
                spiritStones = if (playerWon && !isDraw) when (targetId) {
                    "raid_1" -> 200; "raid_2" -> 500; "raid_3" -> 1000; "raid_4" -> 2000; else -> 100
                } else 0,
                prestige = if (playerWon && !isDraw) when (targetId) {
                    "raid_1" -> 20; "raid_2" -> 50; "raid_3" -> 100; "raid_4" -> 200; else -> 10
                } else 0,
                materials = emptyList(),
            ),
        )
        // isInBattle is cleared only after the result and the disciple list are set.
        _isInBattle.value = false
    }

    /**
     * Pushes current HP and MP to the LiveData, clamped at 0 for display; the max values are set
     * only at raid start.
     */
    internal fun updateSectBattleStates() {
        val pu = sectBattlePlayerUnit ?: return
        val eu = sectBattleEnemyUnit ?: return
        _sectBattlePlayerHp.value = pu.currentHp.coerceAtLeast(0)
        _sectBattlePlayerMp.value = pu.currentMp.coerceAtLeast(0)
        _sectBattleEnemyHp.value = eu.currentHp.coerceAtLeast(0)

        _sectBattleDiscipleStatus.value = sectBattleDiscipleUnits.map { u ->
            DiscipleBattleStatus(u.name, "", u.currentHp, u.maxHp, u.isAlive)
        }
    }

    /**
     * Builds a new list for each line, so observers receive a changed value.
     */
    internal fun addSectBattleLog(msg: String) {
        _sectBattleLogs.value = (_sectBattleLogs.value ?: emptyList()) + msg
    }

    /**
     * An out-of-range choice index does nothing. Keys are applied by name: contribution and
     * prestige go to preferences, stones and herbs to the cultivator, and unknown keys are
     * ignored. Rewards apply only positive stone and herb amounts and risks only negative stone
     * amounts, and on the risk side contribution, prestige and stones are clamped at 0.
     */
    fun applyEventChoice(event: SectEvent, choiceIndex: Int) {
        val choice = event.choices.getOrNull(choiceIndex) ?: return
        viewModelScope.launch {
            val ca = cultivatorRepository.getActiveCultivator()
            // Apply rewards
            choice.rewards.forEach { (key, value) ->
                val amount = value.toInt()
                when (key) {
                    "contribution" -> {
                        val current = prefs.getLong("contribution", 0)
                        prefs.edit().putLong("contribution", current + amount).apply()
                    }
                    "spiritStones" -> {
                        if (ca != null && amount > 0) {
                            cultivatorRepository.saveCultivator(ca.copy(spiritStones = ca.spiritStones + amount))
                        }
                    }
                    "prestige" -> {
                        val current = prefs.getInt("prestige", 0)
                        prefs.edit().putInt("prestige", current + amount).apply()
                    }
                    "herbs" -> {
                        if (ca != null && amount > 0) {
                            repeat(amount) {
                                inventoryRepository.addItem(ca.id, Item(name = "百岁芝", type = ItemType.MATERIAL, quality = Quality.SPIRIT, description = "宗门事件奖励。", materialType = MaterialType.HERB))
                            }
                        }
                    }
                }
            }
            // Apply risks
            choice.risks.forEach { (key, value) ->
                val amount = value.toInt()
                when (key) {
                    "contribution" -> {
                        val current = prefs.getLong("contribution", 0)
                        prefs.edit().putLong("contribution", (current + amount).coerceAtLeast(0)).apply()
                    }
                    "spiritStones" -> {
                        if (ca != null && amount < 0) {
                            cultivatorRepository.saveCultivator(ca.copy(spiritStones = (ca.spiritStones + amount).coerceAtLeast(0)))
                        }
                    }
                    "prestige" -> {
                        val current = prefs.getInt("prestige", 0)
                        prefs.edit().putInt("prestige", (current + amount).coerceAtLeast(0)).apply()
                    }
                }
            }
            loadSectInfo()
        }
    }

    // ===== Ad Events =====

    fun getSectAdUsedToday(): Int {
        // A fixed US locale keeps the yyyyMMdd key the same whatever the device language, and each
        // new date starts a fresh count under a new key.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("sect_ad_$today", 0)
    }

    /**
     * Two ad uses are allowed per day, and the result never goes below 0.
     */
    fun getSectAdRemaining(): Int = (2 - getSectAdUsedToday()).coerceAtLeast(0)

    /**
     * Refuses after two uses; otherwise it sets today's double flag and counts one use. The flag
     * is a boolean, so two uses before a collection still double only one collection.
     */
    fun doubleBuildingYieldByAd(): Boolean {
        if (getSectAdUsedToday() >= 2) return false
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        adPrefs.edit().putBoolean("sect_double_$today", true).apply()
        adPrefs.edit().putInt("sect_ad_$today", getSectAdUsedToday() + 1).apply()
        _message.value = "仙缘降临！下次宗门建筑产出翻倍"
        return true
    }

    /**
     * Only reads the flag; it stays set until consumeSectDouble clears it or the date key changes.
     */
    fun isSectDoubleActive(): Boolean {
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getBoolean("sect_double_$today", false)
    }

    /**
     * Reads and clears today's flag in one call, so one ad doubles exactly one
     * collectBuildingYield. A flag set on an earlier day sits under another key and is not read.
     */
    fun consumeSectDouble(): Boolean {
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val active = adPrefs.getBoolean("sect_double_$today", false)
        if (active) {
            adPrefs.edit().putBoolean("sect_double_$today", false).apply()
        }
        return active
    }

    /**
     * The member count is the saved disciples plus the player, and the maxMembers slot gets 12 +
     * level * 6, so a level 2 sect shows 24. The id, description and master name are fixed text.
     */
    private fun currentSect(name: String): SectInfo {
        val level = prefs.getInt("level", 1)
        val contribution = prefs.getLong("contribution", 0L)
        val members = loadSavedDisciples().size + 1
        val buildings = 12 + (level * 6)
        return SectInfo(
            "offline_sect",
            name,
            level,
            members,
            buildings,
            contribution,
            "本地宗门经营：贡献灵石提升宗门等级，解锁商店折扣、修为资源和长期养成目标。",
            "玄清真人"
        )
    }

    /**
     * The player's row comes first, labelled 宗主 or 客卿 by is_master. The first two disciples in
     * saved order are 内门弟子 and the rest 外门弟子, and each disciple row shows its power as
     * contribution.
     */
    private fun generateMembers(disciples: List<SectDisciple>): List<SectMember> {
        val member = SectMember("master", "宗主", "本尊", if (prefs.getBoolean("is_master", false).not()) "客卿" else "宗主", prefs.getLong("contribution", 0L))
        val members = disciples.mapIndexed { index, disciple ->
            SectMember(disciple.id, disciple.name, disciple.realmLabel, if (index < 2) "内门弟子" else "外门弟子", disciple.power.toLong())
        }
        return listOf(member) + members
    }
}
