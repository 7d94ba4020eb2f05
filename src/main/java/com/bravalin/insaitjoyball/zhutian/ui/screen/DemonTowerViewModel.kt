/*
 * Runs the demon tower screen's state as MutableLiveData: tower progress, daily challenge counts
 * and cleared-floor sets live in SharedPreferences, while the active cultivator's spirit stones,
 * realm, experience and items live in the app database. A fight starts in startBattle, which
 * builds the floor's enemy from fixed name tables and scaling formulas. Its coroutine then
 * computes player attributes, HP and MP and only afterwards sets waitingForPlayer. Each round runs
 * through executePlayerTurn or useSkill: the combo rises, the player strikes, the enemy strikes
 * back through applyDamageToPlayer, and cooldowns tick, until handleVictory or handleDefeat ends
 * the fight. handleVictory builds and grants rewards, advances the floors and calls saveData; idle
 * income, sweeps of cleared floors, a once-per-day capped refill and runBattleEngine's full
 * automatic battle through BattleAssembler are further paths.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes
import com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.random.Random

import kotlinx.coroutines.launch

/**
 * The database handles, repositories and preference handles are created as fields before the init
 * block, so loadData can use them; everything else is loaded there and written back by saveData or
 * by coroutines on viewModelScope.
 */
class DemonTowerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Tower store: current and highest floor, daily challenge count and its reset date, total
     * clears, last online time and both cleared-floor sets, read in loadData and written in
     * saveData.
     */
    private val prefs = application.getSharedPreferences("demon_tower", Context.MODE_PRIVATE)
    /**
     * Holds active_cultivator_id, which picks the fighting cultivator, plus spirit_stones, realm
     * and title values that this class rewrites whenever it changes the matching database values.
     */
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)

    private val offlineProgress = OfflineProgress(application)
    private val db = AppDatabase.getInstance(application)
    private val cultivatorDao = db.cultivatorDao()
    private val inventoryDao = db.inventoryDao()
    private val inventoryRepository = InventoryRepository(inventoryDao, cultivatorDao, db)
    /**
     * Supplies the skill, technique and equipment loadouts that startBattle and runBattleEngine
     * turn into attributes and usable skills.
     */
    private val itemRepository = ItemRepository(db.itemDefinitionDao(), db.playerSkillDao(), db.playerTechniqueDao(), db.playerInventoryDao())

    /**
     * currentFloor is the floor the next startBattle fights and may not exceed highestFloor. After
     * each clear of the highest reached floor, highestFloor becomes one above it, capped at 501,
     * so 501 means floor 500 is done.
     */
    val currentFloor = MutableLiveData(1)
    val highestFloor = MutableLiveData(1)
    /**
     * Challenges left today. startBattle and sweepFloors refuse at zero, each victory or sweep
     * takes one, the daily reset sets it back to 10, and the refill adds 2 with no cap.
     */
    val dailyChallenges = MutableLiveData(10)
    val totalClears = MutableLiveData(0)
    val playerRealm = MutableLiveData(RealmType.LIAN_QI)
    val spiritStones = MutableLiveData(0L)
    val message = MutableLiveData<String?>(null)
    val inBattle = MutableLiveData(false)

    /**
     * Both HP values are set to vitality*10 and both MP values to spirit*8 by startBattle's
     * coroutine; until then they keep the previous battle's values.
     */
    val playerHp = MutableLiveData(-1)
    val playerMaxHp = MutableLiveData(0)
    val playerMp = MutableLiveData(-1)
    val playerMaxMp = MutableLiveData(0)
    val enemyHp = MutableLiveData(0)
    val enemyMaxHp = MutableLiveData(0)
    /**
     * Counts rounds that actually resolved; a skill refused for lack of mana or an active cooldown
     * does not advance it.
     */
    val battleRound = MutableLiveData(0)
    val battleLogs = MutableLiveData<List<String>>(emptyList())
    val battleEnded = MutableLiveData(false)
    val battleVictory = MutableLiveData<Boolean?>(null)
    /**
     * Gates every player action. It is false while a round resolves and while startBattle is still
     * computing attributes, so input in either window is ignored.
     */
    val waitingForPlayer = MutableLiveData(true)
    val currentStance = MutableLiveData(DemonTowerBattleStance.ATTACK)

    /**
     * comboCount grows by one on each attack or skill round and returns to 0 only when a battle
     * starts or the player flees. comboMultiplier is 1 plus 0.15 per earlier hit, so 1.3 on the
     * third hit.
     */
    val comboCount = MutableLiveData(0)
    val comboMultiplier = MutableLiveData(1.0f)

    /**
     * Attributes of the running battle, set by startBattle's coroutine. While this is null, the
     * turn methods derive attack and defence from playerRealm instead.
     */
    private var playerBattleAttrs: Attributes? = null

    val currentEnemy = MutableLiveData<DemonTowerEnemy?>(null)
    val battleInProgress = MutableLiveData(false)
    val playerSkills = MutableLiveData<List<Skill>>(emptyList())
    /**
     * Maps skill id to rounds left. A missing key means the skill is ready, because
     * decrementCooldowns removes entries once they reach 0.
     */
    val skillCooldowns = MutableLiveData<Map<String, Int>>(emptyMap())
    /**
     * Absorbs damage in applyDamageToPlayer before HP does; SHIELD effects add to it and
     * startBattle clears it.
     */
    val playerShield = MutableLiveData(0)

    val lastReward = MutableLiveData<DemonTowerReward?>(null)
    val showRewardDialog = MutableLiveData(false)

    val showSweepDialog = MutableLiveData(false)
    val sweepFloor = MutableLiveData(1)

    val showIdleIncomeDialog = MutableLiveData(false)
    val idleSpiritStones = MutableLiveData(0L)
    val idleCultivationExp = MutableLiveData(0L)
    val idleHours = MutableLiveData(0f)

    val unlockedFeatures = MutableLiveData<List<DemonTowerUnlock>>(emptyList())

    /**
     * Floors ever won: handleVictory uses them to detect first clears and sweepFloors uses them to
     * allow sweeping. Both sets are saved as sets of strings because SharedPreferences stores no
     * sets of integers.
     */
    val clearedFloors = MutableLiveData<Set<Int>>(emptySet())
    val bossClearedFloors = MutableLiveData<Set<Int>>(emptySet())

    /**
     * Both name lists have ten entries and generateEnemy indexes both with floor % size, so prefix
     * and suffix always share an index and a normal enemy's name repeats every ten floors.
     */
    private val demonNames = listOf("石魔", "树妖", "蛇魅", "蛛精", "狐妖", "蜈蚣精", "蟾怪", "鸦鬼", "蝎妖", "蚣精")
    private val demonPrefixes = listOf("嗜血", "幽冥", "噬魂", "裂骨", "毒牙", "暗影", "寒冰", "烈焰", "风暴", "雷霆")
    /**
     * Keyed by every multiple of 10 from 10 to 500, which matches generateEnemy's boss rule floor
     * % 10 == 0; a boss floor missing here gets the generic boss name.
     */
    private val bossNames = mapOf(
        10 to "守关大妖·石魔将军", 20 to "守关大妖·毒蛟王", 30 to "守关大妖·血蝠尊者",
        40 to "守关大妖·铁骨魔猿", 50 to "镇塔妖王·炼气之主", 60 to "守关大妖·碧鳞蛇君",
        70 to "守关大妖·赤焰虎尊", 80 to "守关大妖·玄冰蟾祖", 90 to "守关大妖·金翅鹏王",
        100 to "镇塔妖王·筑基之主", 110 to "守关大妖·紫电蛟龙", 120 to "守关大妖·九尾妖狐",
        130 to "守关大妖·黑水玄蛇", 140 to "守关大妖·白骨魔君", 150 to "镇塔妖王·金丹之主",
        160 to "守关大妖·天狼星君", 170 to "守关大妖·地煞魔神", 180 to "守关大妖·风雷鹏帝",
        190 to "守关大妖·血海修罗", 200 to "镇塔妖王·元婴之主", 210 to "守关大妖·万毒蜈蚣王",
        220 to "守关大妖·九幽鬼母", 230 to "守关大妖·混沌魔猿", 240 to "守关大妖·太虚幻魔",
        250 to "镇塔妖王·化神之主", 260 to "守关大妖·虚空行者", 270 to "守关大妖·星陨魔尊",
        280 to "守关大妖·灭世妖龙", 290 to "守关大妖·天劫魔神", 300 to "镇塔妖王·炼虚之主",
        310 to "守关大妖·合体妖圣", 320 to "守关大妖·大乘魔帝", 330 to "守关大妖·渡劫妖祖",
        340 to "守关大妖·天道魔君", 350 to "镇塔妖王·合体之主", 360 to "守关大妖·混沌妖帝",
        370 to "守关大妖·太古魔龙", 380 to "守关大妖·虚无妖祖", 390 to "守关大妖·永恒魔帝",
        400 to "镇塔妖王·大乘之主", 410 to "守关大妖·天命妖皇", 420 to "守关大妖·轮回魔尊",
        430 to "守关大妖·无极妖帝", 440 to "守关大妖·造化魔神", 450 to "镇塔妖王·渡劫之主",
        460 to "守关大妖·天道妖帝", 470 to "守关大妖·永恒魔祖", 480 to "守关大妖·混沌天魔",
        490 to "守关大妖·万劫妖圣", 500 to "镇塔至尊·渡劫天妖"
    )

    /**
     * Only floors 10 to 50 and then each multiple of 50 have their own pair; every other boss
     * floor falls back to generateEnemy's default pair.
     */
    private val bossSkills = mapOf(
        10 to listOf("石壁护体", "地裂冲击"), 20 to listOf("毒雾弥漫", "蛟龙摆尾"),
        30 to listOf("血蝠吸血", "暗夜突袭"), 40 to listOf("铁骨护盾", "魔猿暴击"),
        50 to listOf("炼气领域", "妖王之怒"), 100 to listOf("筑基领域", "天地共鸣"),
        150 to listOf("金丹领域", "法力洪流"), 200 to listOf("元婴领域", "神识碾压"),
        250 to listOf("化神领域", "万法归宗"), 300 to listOf("炼虚领域", "虚空破碎"),
        350 to listOf("合体领域", "天人合一"), 400 to listOf("大乘领域", "大道无情"),
        450 to listOf("渡劫领域", "天劫降临"), 500 to listOf("天妖领域", "万界归一")
    )

    /**
     * Kept in ascending floor order, which getNextUnlockFloor relies on when it takes the first
     * milestone above highestFloor.
     */
    val unlockMilestones = listOf(
        DemonTowerUnlock(50, "洞府高级建筑", "解锁洞府高级建筑，提升修炼效率"),
        DemonTowerUnlock(100, "灵兽进阶", "解锁灵兽进阶系统，灵兽可突破成长"),
        DemonTowerUnlock(150, "器灵觉醒", "解锁器灵觉醒，法器可获得器灵"),
        DemonTowerUnlock(200, "阵法布阵", "解锁阵法布阵功能，可布置战斗阵法"),
        DemonTowerUnlock(300, "命格升级", "解锁命格升级系统，命格可强化"),
        DemonTowerUnlock(400, "灵兽繁殖", "解锁灵兽繁殖功能，培育更强灵兽"),
        DemonTowerUnlock(500, "渡劫飞升", "解锁渡劫飞升，达到修仙终极目标")
    )

    /**
     * Normal drops pick from here. Every entry of rareMaterialPool also appears in this list, so
     * an ordinary drop can be a rare name, and it is then stored with SPIRIT quality.
     */
    private val materialPool = listOf(
        "凝气草", "赤纹木", "灵露", "青铜矿", "寒铁石", "火纹皮",
        "虎骨", "星砂", "玄铁精", "石魁核", "地脉石", "龙鳞碎片",
        "寒潭珠", "灵玉", "雷羽", "雷纹晶", "太虚残页", "白骨令",
        "幽冥砂", "命格碎片", "妖王精华", "紫府残魂", "天品材料"
    )

    /**
     * Boss drops, milestone extras and the floor-500 bonus draw only from this list; membership
     * here also decides SPIRIT quality when items are granted.
     */
    private val rareMaterialPool = listOf(
        "太虚残页", "命格碎片", "妖王精华", "紫府残魂", "天品材料",
        "龙鳞碎片", "寒潭珠", "灵玉"
    )

    /**
     * Sits after the name tables and unlockMilestones because loadData reads unlockMilestones;
     * fields declared later in the class, such as adPrefs, are not yet initialized while it runs.
     */
    init { loadData() }

    /**
     * The order matters: the daily reset overwrites the count just read, and idle income and
     * unlocks are computed from the highestFloor read above. Stones, realm and skills arrive later
     * from coroutines.
     */
    fun loadData() {
        currentFloor.value = prefs.getInt("current_floor", 1)
        highestFloor.value = prefs.getInt("highest_floor", 1)
        dailyChallenges.value = prefs.getInt("daily_challenges", 10)
        totalClears.value = prefs.getInt("total_clears", 0)
        syncSpiritStonesFromDb()
        // A missing set yields an empty set and entries that are not integers are dropped, so
        // stray values cannot break loading.
        val cf = prefs.getStringSet("cleared_floors", emptySet())?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()
        clearedFloors.value = cf
        val bc = prefs.getStringSet("boss_cleared_floors", emptySet())?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()
        bossClearedFloors.value = bc
        checkAndResetDailyChallenges()
        calculateIdleIncome()
        updateUnlockedFeatures()
        loadPlayerSkills()
    }

    /**
     * Leaves playerSkills unchanged when no active id is stored or the id matches no cultivator,
     * and empties it on any error.
     */
    private fun loadPlayerSkills() {
        viewModelScope.launch {
            try {
                val db = AppDatabase.getInstance(getApplication())
                val cultivatorDao = db.cultivatorDao()
                val activeId = cultivatorPrefs.getString("active_cultivator_id", null) ?: return@launch
                val cultivator = cultivatorDao.getById(activeId) ?: return@launch
                val skills = itemRepository.getCombinedSkillModels(cultivator)
                playerSkills.value = skills
            } catch (e: Exception) {
                playerSkills.value = emptyList()
            }
        }
    }

    /**
     * The DAO only offers the additive addSpiritStones, so the target value becomes a delta
     * against the stored balance: stored 120 and target 150 adds 30, and an equal value writes
     * nothing.
     */
    private fun syncSpiritStonesToDb(stoneValue: Long) {
        viewModelScope.launch {
            try {
                val active = cultivatorDao.getActive() ?: return@launch
                val delta = stoneValue - active.spiritStones
                if (delta != 0L) cultivatorDao.addSpiritStones(active.id, delta)
            } catch (_: Exception) {}
        }
    }

    /**
     * Copies the active cultivator's stones and realm into cultivatorPrefs and into the LiveData.
     * With no active cultivator, or on an error, nothing changes.
     */
    private fun syncSpiritStonesFromDb() {
        viewModelScope.launch {
            try {
                val active = cultivatorDao.getActive()
                if (active != null) {
                    cultivatorPrefs.edit().putLong("spirit_stones", active.spiritStones).commit()
                    cultivatorPrefs.edit().putString("realm", active.realm.name).commit()
                    spiritStones.postValue(active.spiritStones)
                    playerRealm.postValue(active.realm)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Compares yyyyMMdd strings, so the reset happens once per calendar day as the device locale
     * formats it. Any stored date other than today's, or no stored date, sets challenges to 10 and
     * stores today.
     */
    private fun checkAndResetDailyChallenges() {
        val lastDate = prefs.getString("last_reset_date", "") ?: ""
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        if (lastDate != today) {
            dailyChallenges.value = 10
            prefs.edit().putInt("daily_challenges", 10).putString("last_reset_date", today).apply()
        }
    }

    /**
     * Hours since last_online_time, which saveData and collectIdleIncome write, capped at 24; a
     * missing timestamp defaults to now and yields 0. The rates scale with highestFloor and are
     * capped: at floor 300 the stone rate of 600 is capped to 500 per hour and exp is 1500 per
     * hour, so 2 hours give 1000 stones and 3000 exp.
     */
    private fun calculateIdleIncome() {
        val lastTime = prefs.getLong("last_online_time", System.currentTimeMillis())
        val elapsed = ((System.currentTimeMillis() - lastTime) / 3.6E6).toFloat().coerceIn(0f, 24f)
        idleHours.value = elapsed.coerceIn(0f, 24f)
        val hf = highestFloor.value ?: 1
        val baseIdleRate = (2L * hf).coerceAtMost(500L)
        val baseCultRate = (5L * hf).coerceAtMost(2000L)
        idleSpiritStones.value = (baseIdleRate * elapsed).toLong()
        idleCultivationExp.value = (baseCultRate * elapsed).toLong()
    }

    /**
     * highestFloor is one above the last cleared floor, so the floor-50 milestone counts as
     * unlocked once floor 49 is cleared and highestFloor reaches 50.
     */
    private fun updateUnlockedFeatures() {
        val hf = highestFloor.value ?: 1
        unlockedFeatures.value = unlockMilestones.filter { it.floor <= hf }
    }

    /**
     * Also stamps last_online_time, so the next idle income is measured from this save; apply
     * writes in the background.
     */
    fun saveData() {
        prefs.edit()
            .putInt("current_floor", currentFloor.value ?: 1)
            .putInt("highest_floor", highestFloor.value ?: 1)
            .putInt("daily_challenges", dailyChallenges.value ?: 10)
            .putInt("total_clears", totalClears.value ?: 0)
            .putLong("last_online_time", System.currentTimeMillis())
            .putStringSet("cleared_floors", (clearedFloors.value ?: emptySet()).map { it.toString() }.toSet())
            .putStringSet("boss_cleared_floors", (bossClearedFloors.value ?: emptySet()).map { it.toString() }.toSet())
            .apply()
    }

    /**
     * Bands use inclusive upper limits: floor 100 is ZHU_JI, 101 is JIN_DAN, and everything above
     * 490 is DU_JIE, including 501.
     */
    fun getFloorRealm(floor: Int): RealmType = when {
        floor <= 50 -> RealmType.LIAN_QI
        floor <= 100 -> RealmType.ZHU_JI
        floor <= 200 -> RealmType.JIN_DAN
        floor <= 300 -> RealmType.YUAN_YING
        floor <= 350 -> RealmType.HUA_SHEN
        floor <= 400 -> RealmType.LIAN_XU
        floor <= 450 -> RealmType.HE_TI
        floor <= 490 -> RealmType.DA_CHENG
        else -> RealmType.DU_JIE
    }

    /**
     * Uses the same bands as getFloorRealm; a change to one set of limits must be made in the
     * other as well, or the colour and the realm shown would disagree.
     */
    fun getFloorRealmColor(floor: Int): Color = when {
        floor <= 50 -> InkColors.realmLianQi
        floor <= 100 -> InkColors.realmZhuJi
        floor <= 200 -> InkColors.realmJinDan
        floor <= 300 -> InkColors.realmYuanYing
        floor <= 350 -> InkColors.realmHuaShen
        floor <= 400 -> InkColors.realmLianXu
        floor <= 450 -> InkColors.realmHeTi
        floor <= 490 -> InkColors.realmDaCheng
        else -> InkColors.realmDuJie
    }

    /**
     * Every tenth floor is a boss. realmMultiplier grows 0.8 per realm order and floorMultiplier
     * 0.03 per floor above 1, so floor 10 gives 1.27. HP, attack and defence use both factors,
     * while speed uses only the realm. For example, at realm order 1 a floor-10 boss gets about
     * 300 × 1.8 × 1.27 = 685 HP after truncation.
     */
    fun generateEnemy(floor: Int): DemonTowerEnemy {
        val isBoss = floor % 10 == 0
        val floorRealm = getFloorRealm(floor)
        val realmMultiplier = 1f + floorRealm.order * 0.8f
        val floorMultiplier = 1f + (floor - 1) * 0.03f

        val name: String
        if (isBoss) {
            name = bossNames[floor] ?: "守关大妖·无名妖魔"
        } else {
            val prefixIndex = floor % demonPrefixes.size
            val suffixIndex = floor % demonNames.size
            name = "${demonPrefixes[prefixIndex]}${demonNames[suffixIndex]}"
        }

        val baseHp = if (isBoss) 300 else 150
        val baseAtk = if (isBoss) 25 else 15
        val baseDef = if (isBoss) 12 else 8
        val baseSpd = if (isBoss) 15 else 10

        val hp = (baseHp * realmMultiplier * floorMultiplier).toInt()
        val attack = (baseAtk * realmMultiplier * floorMultiplier).toInt()
        val defense = (baseDef * realmMultiplier * floorMultiplier).toInt()
        val speed = (baseSpd * realmMultiplier).toInt()

        val skills = if (isBoss) {
            bossSkills[floor] ?: listOf("妖力冲击", "妖气弥漫")
        } else {
            val skillPool = listOf("撕咬", "毒雾", "暗袭", "冲撞", "尾击", "妖气弹")
            // Picks two distinct moves at random, so a normal enemy's skills can differ between
            // attempts while its name and stats stay fixed.
            skillPool.shuffled().take(2)
        }

        // NONE is excluded so every enemy has an element, which cycles with the floor in the
        // enum's declared order.
        val elements = ElementType.entries.filter { it != ElementType.NONE }
        val element = elements[floor % elements.size]

        val description = if (isBoss) {
            "第${floor}层守关大妖，实力远超普通妖魔，需全力应对！"
        } else {
            "第${floor}层妖魔，${floorRealm.label}境界，不可小觑。"
        }

        return DemonTowerEnemy(
            floor = floor, name = name, realm = floorRealm,
            hp = hp, attack = attack, defense = defense, speed = speed,
            skills = skills, element = element, isBoss = isBoss, description = description
        )
    }

    /**
     * The guards run in order: tower finished (floor above 500), floor not yet reached, no
     * challenges left, battle already running; each one only sets message. Passing them resets
     * per-battle state at once, but HP, MP and attributes come from the coroutine, so
     * waitingForPlayer stays false until it ends. No challenge is spent here or on defeat; only
     * handleVictory spends one.
     */
    fun startBattle() {
        val floor = currentFloor.value ?: 1
        val highestFd = highestFloor.value ?: 1

        if (floor > 500) {
            message.value = "你已通关镇妖塔！"
            return
        }

        if (floor > highestFd) {
            message.value = "需先通关第${highestFd}层才能挑战第${floor}层"
            return
        }

        if ((dailyChallenges.value ?: 0) <= 0) {
            message.value = "今日挑战次数已用完"
            return
        }

        if (battleInProgress.value == true) {
            message.value = "战斗正在进行中"
            return
        }

        val enemy = generateEnemy(floor)
        currentEnemy.value = enemy
        battleInProgress.value = true
        battleEnded.value = false
        battleVictory.value = null
        battleRound.value = 0
        waitingForPlayer.value = false
        comboCount.value = 0
        comboMultiplier.value = 1f
        currentStance.value = DemonTowerBattleStance.ATTACK
        skillCooldowns.value = emptyMap()
        playerShield.value = 0
        inBattle.value = true

        battleLogs.value = listOf("【开战】你与${enemy.name}展开对决！")

        // Initialize player and enemy HP from attribute engine
        viewModelScope.launch {
            // Prefers the stored active_cultivator_id and falls back to getActive only when no id
            // is stored; a lookup error yields null.
            val isActiveCultivator = try {
                val activeId = cultivatorPrefs.getString("active_cultivator_id", null)
                if (activeId != null) cultivatorDao.getById(activeId) else cultivatorDao.getActive()
            } catch (_: Exception) { null }

            // Any failure while loading the loadout or calculating leaves calculated null, which
            // selects the realm-based fallback below.
            val calculated = try {
                if (isActiveCultivator == null) null
                else {
                    val (calcCultivator, calcEquipped) = itemRepository.getAttributeEquipmentLoadout(isActiveCultivator)
                    val calcSkills = itemRepository.getCombinedSkillModels(isActiveCultivator)
                    val calcTechs = itemRepository.getCombinedTechniqueModels(isActiveCultivator)
                    val calculator = AttributeCalculator()
                    calculator.calculateFromCultivatorData(calcCultivator, calcSkills, calcTechs, extraArtifacts = calcEquipped)
                }
            } catch (_: Exception) { null }

            val attrs = if (calculated != null) {
                Attributes(
                    vitality = calculated.final.vitality, spirit = calculated.final.spirit,
                    wisdom = calculated.final.wisdom, speed = calculated.final.speed,
                    willpower = calculated.final.willpower,
                    critRate = calculated.final.critRate, critDamage = calculated.final.critDamage,
                    dodgeRate = calculated.final.dodgeRate, hitRate = calculated.final.hitRate,
                    damageReduction = calculated.final.damageReduction,
                )
            } else {
                // Fallback stats grow linearly with realm order. At order 0 this gives vitality 50
                // and spirit 40, hence 500 max HP and 320 max MP below.
                val fallbackOrder = (playerRealm.value ?: RealmType.LIAN_QI).order
                Attributes(
                    vitality = 50 + fallbackOrder * 30, spirit = 40 + fallbackOrder * 20,
                    wisdom = 30 + fallbackOrder * 15, speed = 30 + fallbackOrder * 15,
                    willpower = 25 + fallbackOrder * 10, critRate = 0.08, critDamage = 1.5,
                    dodgeRate = 0.04, hitRate = 0.95, damageReduction = 0.04
                )
            }
            playerBattleAttrs = attrs

            // Ten HP per vitality and eight MP per spirit; runBattleEngine uses the same factors.
            val maxHp = attrs.vitality * 10
            val startMaxMp = attrs.spirit * 8

            playerMaxHp.value = maxHp
            playerHp.value = maxHp
            playerMaxMp.value = startMaxMp
            playerMp.value = startMaxMp
            enemyMaxHp.value = enemy.hp
            enemyHp.value = enemy.hp
            // Opening the turn only here keeps executePlayerTurn and useSkill from running before
            // attributes and HP are set.
            waitingForPlayer.value = true

            // Reloads skills for the same cultivator so the skill bar matches the loadout used for
            // the attributes; a failure leaves an empty list.
            val skills = try {
                if (isActiveCultivator != null) {
                    itemRepository.getCombinedSkillModels(isActiveCultivator) ?: emptyList()
                } else emptyList()
            } catch (_: Exception) { emptyList() }
            playerSkills.value = skills
        }
    }

    /**
     * An unknown id is ignored; useSkill performs the remaining checks.
     */
    fun chooseSkill(skillId: String) {
        val skill = (playerSkills.value ?: emptyList()).firstOrNull { it.id == skillId } ?: return
        useSkill(skill)
    }

    // ── Turn-based battle ──

    fun setStance(stance: DemonTowerBattleStance) {
        currentStance.value = stance
    }

    /**
     * One round of a plain attack. The player hits first, and only if the enemy survives do the
     * COUNTER proc, the enemy attack, the DEFEND refund, a possible enemy special and a boss
     * ultimate follow. Logs are built on a copy and published at the end or by handleVictory or
     * handleDefeat.
     */
    fun executePlayerTurn() {
        val enemy = currentEnemy.value ?: return
        val realm = playerRealm.value ?: RealmType.LIAN_QI
        if (battleEnded.value == true) return
        if (waitingForPlayer.value != true) return

        val round = (battleRound.value ?: 0) + 1
        battleRound.value = round
        waitingForPlayer.value = false
        val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
        logs.add("—— 第${round}回合 ——")

        val stance = currentStance.value ?: DemonTowerBattleStance.ATTACK
        val attrs = playerBattleAttrs
        // Attack is three per spirit and defence equals wisdom. Without attributes both come from
        // realm order instead, so order 2 gives 70 attack and 35 defence; stance modifiers scale
        // either result.
        val baseAtk = if (attrs != null) attrs.spirit * 3 else realm.order * 20 + 30
        val baseDef = if (attrs != null) attrs.wisdom else realm.order * 10 + 15
        val atk = (baseAtk * stance.atkMod).toInt()
        val def = (baseDef * stance.defMod).toInt()
        val eAtk = enemy.attack
        val eDef = enemy.defense

        // Update combo; the multiplier is based on the combo count before this hit
        val combo = (comboCount.value ?: 0) + 1
        comboCount.value = combo
        // The first hit of a battle gets ×1.0, the second ×1.15 and the third ×1.3.
        val comboMult = 1f + ((combo - 1) * 0.15f)
        comboMultiplier.value = comboMult

        // Player attacks enemy
        val rawDmg = maxOf(1, atk - eDef / 2 + Random.nextInt(0, 11))
        val pDmg = (rawDmg * comboMult).toInt()
        var eHp = enemyHp.value ?: 0
        eHp = maxOf(0, eHp - pDmg)
        enemyHp.value = eHp
        // The tag appears only from the third hit on; String.format uses the default locale, so
        // the decimal separator can vary.
        val comboTag = if (combo >= 3) "（${combo}连击×${String.format("%.1f", comboMult)}）" else ""
        logs.add("你${stance.label}攻击${enemy.name}，造成${pDmg}点伤害$comboTag")

        if (eHp <= 0) { handleVictory(enemy, logs); return }

        // Counter-attack if stance is counter
        if (stance == DemonTowerBattleStance.COUNTER && Random.nextFloat() < 0.30f) {
            val counterDmg = (rawDmg * 0.5f).toInt()
            eHp = maxOf(0, eHp - counterDmg)
            enemyHp.value = eHp
            logs.add("反击触发！对${enemy.name}造成${counterDmg}点反击伤害")
            if (eHp <= 0) { handleVictory(enemy, logs); return }
        }

        // Enemy attacks
        val eRawDmg = maxOf(1, eAtk - def / 2 + Random.nextInt(0, 9))
        // Holds the player's HP after the hit, not the damage dealt, because applyDamageToPlayer
        // returns the HP; zero or less means defeat.
        var actualEDmg = applyDamageToPlayer(eRawDmg, logs, "${enemy.name}攻击你")

        // Defensive stance gives back part of the damage taken
        if (stance == DemonTowerBattleStance.DEFEND) {
            // DEFEND gives back 20% of the raw enemy hit after it lands, capped at max HP, and
            // adds the same amount to the HP value tested below.
            val reduced = (eRawDmg * 0.2f).toInt()
            playerHp.value = ((playerHp.value ?: 0) + reduced).coerceAtMost(playerMaxHp.value ?: 1)
            actualEDmg += reduced
            logs.add("防御姿态减免${reduced}点伤害")
        }

        if (actualEDmg <= 0) { handleDefeat(enemy, logs); return }

        // Enemy special skill
        if (Random.nextInt(100) < 15 && enemy.skills.isNotEmpty()) {
            val enemySkill = enemy.skills.random()
            val special = (eRawDmg * 0.5f).toInt()
            val sDmg = applyDamageToPlayer(special, logs, "${enemy.name}施展【$enemySkill】")
            if (sDmg <= 0) { handleDefeat(enemy, logs); return }
        }

        // Boss ultimate
        if (enemy.isBoss && Random.nextInt(100) < 10) {
            val uName = enemy.skills.random()
            val uDmg = (eRawDmg * 0.8f).toInt()
            val uAct = applyDamageToPlayer(uDmg, logs, "${enemy.name}释放必杀技【$uName】！")
            if (uAct <= 0) { handleDefeat(enemy, logs); return }
        }

        // Decrement cooldowns
        val currentCd = skillCooldowns.value?.toMutableMap() ?: mutableMapOf()
        decrementCooldowns(currentCd)
        skillCooldowns.value = currentCd
        waitingForPlayer.value = true
        battleLogs.value = logs
    }

    /**
     * Same round structure as executePlayerTurn, except that the player's part is
     * resolveSkillEffects and there is no counter or DEFEND refund. Lacking mana or an active
     * cooldown only logs a line and keeps the turn open, spending no round, mana or cooldown.
     */
    fun useSkill(skill: Skill) {
        val enemy = currentEnemy.value ?: return
        val realm = playerRealm.value ?: RealmType.LIAN_QI
        if (battleEnded.value == true) return
        if (waitingForPlayer.value != true) return

        val mp = playerMp.value ?: 0
        if (mp < skill.manaCost) {
            val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
            logs.add("法力不足，无法施展【${skill.name}】（需要${skill.manaCost}法力）")
            battleLogs.value = logs
            return
        }

        val currentCooldowns = skillCooldowns.value?.toMutableMap() ?: mutableMapOf()
        val cd = currentCooldowns[skill.id] ?: 0
        if (cd > 0) {
            val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
            logs.add("【${skill.name}】冷却中（还需${cd}回合）")
            battleLogs.value = logs
            return
        }

        val round = (battleRound.value ?: 0) + 1
        battleRound.value = round
        waitingForPlayer.value = false
        val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
        logs.add("—— 第${round}回合 ——")

        // Mana and cooldown are committed before the effects resolve. The end-of-round tick then
        // lowers the fresh cooldown once, so a cooldown of 3 shows 2 when the next turn begins.
        playerMp.value = mp - skill.manaCost
        if (skill.cooldown > 0) currentCooldowns[skill.id] = skill.cooldown

        val stance = currentStance.value ?: DemonTowerBattleStance.ATTACK
        val attrs = playerBattleAttrs
        val baseAtk = if (attrs != null) attrs.spirit * 3 else realm.order * 20 + 30
        val baseDef = if (attrs != null) attrs.wisdom else realm.order * 10 + 15
        val atk = (baseAtk * stance.atkMod).toInt()
        val def = (baseDef * stance.defMod).toInt()
        val eAtk = enemy.attack
        val eDef = enemy.defense

        // Update combo; the multiplier is based on the combo count before this hit
        val combo = (comboCount.value ?: 0) + 1
        comboCount.value = combo
        val comboMult = 1f + ((combo - 1) * 0.15f)
        comboMultiplier.value = comboMult

        // Resolve skill effects
        resolveSkillEffects(skill, atk, eDef, comboMult, enemy, logs)

        val updatedEnemyHp = enemyHp.value ?: 0
        if (updatedEnemyHp <= 0) {
            // The victory and defeat paths store the map without the end-of-round tick;
            // startBattle clears it for the next fight.
            skillCooldowns.value = currentCooldowns
            handleVictory(enemy, logs)
            return
        }

        // Enemy attacks
        val eRawDmg = maxOf(1, eAtk - def / 2 + Random.nextInt(0, 9))
        val actualEDmg = applyDamageToPlayer(eRawDmg, logs, "${enemy.name}攻击你")

        if (actualEDmg <= 0) {
            skillCooldowns.value = currentCooldowns
            handleDefeat(enemy, logs)
            return
        }

        if (Random.nextInt(100) < 15 && enemy.skills.isNotEmpty()) {
            val enemySkill = enemy.skills.random()
            val special = (eRawDmg * 0.5f).toInt()
            val sDmg = applyDamageToPlayer(special, logs, "${enemy.name}施展【$enemySkill】")
            if (sDmg <= 0) {
                skillCooldowns.value = currentCooldowns
                handleDefeat(enemy, logs)
                return
            }
        }

        if (enemy.isBoss && Random.nextInt(100) < 10) {
            val uName = enemy.skills.random()
            val uDmg = (eRawDmg * 0.8f).toInt()
            val uAct = applyDamageToPlayer(uDmg, logs, "${enemy.name}释放必杀技【$uName】！")
            if (uAct <= 0) {
                skillCooldowns.value = currentCooldowns
                handleDefeat(enemy, logs)
                return
            }
        }

        decrementCooldowns(currentCooldowns)
        skillCooldowns.value = currentCooldowns
        waitingForPlayer.value = true
        battleLogs.value = logs
    }

    /**
     * Applies effects in list order and reports totals afterwards. Damage lowers enemyHp at once,
     * and LIFE_STEAL counts only damage from effects listed before it. ADD_BUFF, STAT_MODIFIER and
     * DISPEL only write log lines here and change no stat or buff state.
     */
    private fun resolveSkillEffects(skill: Skill, playerAtk: Int, enemyDef: Int, comboMult: Float, enemy: DemonTowerEnemy, logs: MutableList<String>) {
        logs.add("你施展【${skill.name}】（${skill.element.label}属性）")
        var totalDamage = 0
        var totalHeal = 0
        var totalShield = 0

        for (effect in skill.effects) {
            when (effect.type) {
                EffectType.DAMAGE -> {
                    // A missing or non-numeric multiplier counts as 1. With attack 100, multiplier
                    // 1.5 and enemy defence 40, the result is 150 - 20 + 0..10, so 130 to 140,
                    // then times the combo multiplier.
                    val mult = (effect.params?.get("multiplier") as? Number)?.toFloat() ?: 1f
                    val baseDmg = maxOf(1, (playerAtk * mult - enemyDef / 2 + Random.nextInt(0, 11)).toInt())
                    val finalDmg = (baseDmg * comboMult).toInt()
                    var eHp = enemyHp.value ?: 0; eHp = maxOf(0, eHp - finalDmg); enemyHp.value = eHp
                    totalDamage += finalDmg
                }
                // Ignores defence and the random roll: attack 100 × 1.5 × combo 1.15 gives 172.
                EffectType.TRUE_DAMAGE -> {
                    val mult = (effect.params?.get("multiplier") as? Number)?.toFloat() ?: 1f
                    val trueDmg = (playerAtk * mult * comboMult).toInt()
                    var eHp = enemyHp.value ?: 0; eHp = maxOf(0, eHp - trueDmg); enemyHp.value = eHp
                    totalDamage += trueDmg
                }
                EffectType.HEAL -> {
                    val mult = (effect.params?.get("multiplier") as? Number)?.toFloat() ?: 1f
                    val maxHp = playerMaxHp.value ?: 1
                    // Heals 10% of max HP per multiplier point, at least 10, so max HP 1000 with
                    // multiplier 1.5 heals 150.
                    val healAmt = (maxHp * mult * 0.1f).toInt().coerceAtLeast(10)
                    var pHp = playerHp.value ?: 0; pHp = (pHp + healAmt).coerceAtMost(maxHp); playerHp.value = pHp
                    totalHeal += healAmt
                }
                EffectType.SHIELD -> {
                    val mult = (effect.params?.get("multiplier") as? Number)?.toFloat() ?: 1f
                    val maxHp = playerMaxHp.value ?: 1
                    // The shield is 10% of max HP per multiplier point, at least 20. playerShield
                    // accumulates, while totalShield reports only the latest SHIELD effect's
                    // amount.
                    totalShield = (maxHp * mult * 0.1f).toInt().coerceAtLeast(20)
                    playerShield.value = (playerShield.value ?: 0) + totalShield
                }
                EffectType.LIFE_STEAL -> {
                    // The default rate is 0.3, so 200 damage dealt so far returns 60 HP, capped at
                    // max HP.
                    val rate = (effect.params?.get("multiplier") as? Number)?.toFloat() ?: 0.3f
                    val steal = (totalDamage * rate).toInt(); val maxHp = playerMaxHp.value ?: 1
                    var pHp = playerHp.value ?: 0; pHp = (pHp + steal).coerceAtMost(maxHp); playerHp.value = pHp
                    totalHeal += steal
                }
                EffectType.ADD_BUFF -> {
                    val buffId = effect.params?.get("buffId") as? String ?: ""
                    val chance = (effect.params?.get("chance") as? Number)?.toFloat() ?: 0f
                    // The chance defaults to 0, so an effect without a chance never fires.
                    if (Random.nextFloat() < chance) {
                        when (buffId) {
                            "freeze" -> logs.add("→ 敌方被冰冻！")
                            "slow" -> logs.add("→ 敌方被减速！")
                            "stun" -> logs.add("→ 敌方被眩晕！")
                            "dodge" -> logs.add("→ 闪避率提升！")
                            "immune_fatal" -> logs.add("→ 免疫致命一击！")
                            else -> logs.add("→ 获得增益效果")
                        }
                    }
                }
                EffectType.STAT_MODIFIER -> {
                    val stat = effect.params?.get("stat") as? String ?: ""
                    val value = (effect.params?.get("value") as? Number)?.toFloat() ?: 0f
                    // A value of 0.2 is shown as 20%.
                    val pct = (value * 100).toInt()
                    when (stat) {
                        "spirit" -> logs.add("→ 灵力提升${pct}%")
                        "all" -> logs.add("→ 全属性提升${pct}%")
                        "speed" -> logs.add("→ 速度提升${pct}%")
                        else -> logs.add("→ 属性提升${pct}%")
                    }
                }
                EffectType.DISPEL -> {
                    val chance = (effect.params?.get("chance") as? Number)?.toFloat() ?: 0.5f
                    if (Random.nextFloat() < chance) logs.add("→ 驱散了敌方增益效果！")
                }
                EffectType.MANA_REGEN -> {
                    val maxMp = playerMaxMp.value ?: 1
                    // Always restores 15% of max MP, whatever the params say, so 320 max MP
                    // restores 48.
                    val regen = (maxMp * 0.15f).toInt(); var pMp = playerMp.value ?: 0
                    pMp = (pMp + regen).coerceAtMost(maxMp); playerMp.value = pMp
                    logs.add("→ 恢复${regen}法力")
                }
                else -> {}
            }
        }

        if (totalDamage > 0) logs.add("对${enemy.name}造成${totalDamage}点伤害")
        if (totalHeal > 0) logs.add("恢复${totalHeal}点气血")
        if (totalShield > 0) logs.add("获得${totalShield}点护盾")
    }

    /**
     * The shield absorbs first. Shield 50 against 30 damage leaves 20 shield and no HP loss;
     * shield 20 against 50 breaks and 30 reaches HP. Returns the player's resulting HP, not below
     * 0, which callers test for defeat.
     */
    private fun applyDamageToPlayer(damage: Int, logs: MutableList<String>, logMsg: String): Int {
        val currentShield = playerShield.value ?: 0
        var remainingDmg = damage
        if (currentShield > 0) {
            if (currentShield >= remainingDmg) {
                playerShield.value = currentShield - remainingDmg
                logs.add("$logMsg，造成${remainingDmg}点伤害（护盾吸收）")
                return playerHp.value ?: 0
            } else {
                remainingDmg -= currentShield
                playerShield.value = 0
                logs.add("护盾被击碎，吸收了${currentShield}点伤害")
            }
        }
        var pHp = playerHp.value ?: 0
        pHp = maxOf(0, pHp - remainingDmg)
        playerHp.value = pHp
        logs.add("$logMsg，造成${remainingDmg}点伤害")
        return pHp
    }

    /**
     * Keys are removed only after the loop, because removing keys while iterating a map breaks the
     * iteration, while overwriting existing keys does not. For example, {a=2, b=1} becomes {a=1}.
     */
    private fun decrementCooldowns(cooldowns: MutableMap<String, Int>) {
        val keysToRemove = mutableListOf<String>()
        cooldowns.forEach { (key, value) ->
            if (value > 0) { cooldowns[key] = value - 1; if (value - 1 <= 0) keysToRemove.add(key) }
        }
        keysToRemove.forEach { cooldowns.remove(it) }
    }

    // ── Data classes for engine battle result ──
    private data class EngineBattleResult(
        val victory: Boolean,
        val logs: List<String>,
        val playerHpAfter: Int,
        val playerMpAfter: Int,
        val playerMaxHp: Int,
        val playerMaxMp: Int,
        val enemyHpAfter: Int,
    )

    /**
     * Builds the same attributes as startBattle, plus owned destinies from the "destiny"
     * preferences. It then assembles player and enemy units and runs a complete automatic battle
     * through BattleAssembler, reading the results back from the units and the battle result.
     */
    private suspend fun runBattleEngine(enemy: DemonTowerEnemy, context: Context): EngineBattleResult {
        // Load active cultivator for attributes, skills, techniques
        val activeCultivator = try {
            val activeId = cultivatorPrefs.getString("active_cultivator_id", null)
            if (activeId != null) cultivatorDao.getById(activeId) else cultivatorDao.getActive()
        } catch (_: Exception) { null }

        // Compute attributes
        val calculated = try {
            if (activeCultivator == null) null
            else {
                val (calcCultivator, calcEquipped) = itemRepository.getAttributeEquipmentLoadout(activeCultivator)
                // The destinies are passed as calculateFromCultivatorData's fourth argument, which
                // startBattle leaves out.
                val typePrefs = context.getSharedPreferences("destiny", Context.MODE_PRIVATE)
                val types = typePrefs.getStringSet("owned_destinies", emptySet())?.toList() ?: emptyList()
                val calcSkills = itemRepository.getCombinedSkillModels(activeCultivator)
                val calcTechs = itemRepository.getCombinedTechniqueModels(activeCultivator)
                val calculator = AttributeCalculator()
                calculator.calculateFromCultivatorData(
                    calcCultivator, calcSkills, calcTechs, types, extraArtifacts = calcEquipped
                )
            }
        } catch (_: Exception) { null }

        // Skills
        val skills = when {
            activeCultivator != null -> try {
                itemRepository.getCombinedSkillModels(activeCultivator) ?: emptyList()
            } catch (_: Exception) { emptyList() }
            else -> emptyList()
        }

        val attrs = if (calculated != null) {
            Attributes(
                vitality = calculated.final.vitality, spirit = calculated.final.spirit,
                wisdom = calculated.final.wisdom, speed = calculated.final.speed,
                willpower = calculated.final.willpower,
                critRate = calculated.final.critRate, critDamage = calculated.final.critDamage,
                dodgeRate = calculated.final.dodgeRate, hitRate = calculated.final.hitRate,
                damageReduction = calculated.final.damageReduction,
            )
        } else {
            val realm = playerRealm.value ?: RealmType.LIAN_QI
            Attributes(
                vitality = 50 + realm.order * 30, spirit = 40 + realm.order * 20,
                wisdom = 30 + realm.order * 15, speed = 30 + realm.order * 15,
                willpower = 25 + realm.order * 10, critRate = 0.08, critDamage = 1.5,
                dodgeRate = 0.04, hitRate = 0.95, damageReduction = 0.04,
            )
        }

        val maxHp = attrs.vitality * 10
        val maxMp = attrs.spirit * 8

        // Load beast data
        val beastData = BattleAssembler.loadPlayerBattleData(context)

        // Assemble player unit
        val realmForAssembler = activeCultivator?.realm ?: RealmType.LIAN_QI
        val playerUnit = BattleAssembler.assemblePlayerUnit(
            baseHp = maxHp,
            baseMp = maxMp,
            baseAttrs = attrs,
            playerSkills = skills,
            playerRealm = realmForAssembler,
            beasts = beastData.beasts,
            bondedArtifacts = beastData.bondedArtifacts,
            activeFormations = beastData.activeFormations,
            beastPassiveBonus = beastData.beastPassiveBonus,
        )

        // Assemble enemy unit
        val enemyAttrs = Attributes(
            vitality = enemy.hp / 10, spirit = enemy.attack, wisdom = enemy.defense,
            speed = enemy.speed, willpower = enemy.defense / 2,
            critRate = if (enemy.isBoss) 0.15 else 0.08, critDamage = 1.5,
            dodgeRate = if (enemy.isBoss) 0.08 else 0.04, hitRate = 0.90, damageReduction = 0.0,
        )
        /**
         * The enemy's attributes above map attack to spirit and defence to wisdom, and use hp/10
         * as vitality to mirror the player's ten HP per vitality. Its MP is five per attack point.
         */
        val enemyUnit = BattleAssembler.assembleEnemyUnit(
            id = "enemy",
            name = enemy.name,
            hp = enemy.hp,
            mp = enemy.attack * 5,
            attrs = enemyAttrs,
            skillIds = enemy.skills,
            element = enemy.element.label,
            isDemon = true,
        )

        // Execute full auto battle with captured, loyal beasts
        val caughtBeasts = beastData.beasts.filter { it.isCaptured && it.loyalty >= 30 }
        /**
         * Only beasts that are captured and have loyalty of at least 30 are passed in as helpers.
         */
        val battleResult = BattleAssembler.executeFullBattle(
            playerUnit = playerUnit,
            enemyUnit = enemyUnit,
            assistingBeasts = caughtBeasts,
        )

        // Convert engine logs to UI-friendly format
        val engineLogs = battleResult.logs
        /**
         * An empty engine log is replaced by one placeholder line, so the caller always has
         * something to show.
         */
        val uiLogs = if (engineLogs.isEmpty()) listOf("战斗自动进行中...") else engineLogs

        /**
         * Victory depends on the winner string "player"; HP and MP after the battle are read from
         * the unit objects that were passed to the engine.
         */
        return EngineBattleResult(
            victory = battleResult.winner == "player",
            logs = uiLogs,
            playerHpAfter = playerUnit.currentHp,
            playerMpAfter = playerUnit.currentMp,
            playerMaxHp = maxHp,
            playerMaxMp = maxMp,
            enemyHpAfter = enemyUnit.currentHp
        )
    }

    /**
     * Marks the battle over, records the first clear and the boss clear, builds the reward, and
     * grants it in a coroutine. It then spends a challenge, advances the floors and saves, without
     * waiting for the grant.
     */
    private fun handleVictory(enemy: DemonTowerEnemy, logs: MutableList<String>) {
        logs.add("【胜利】${enemy.name}被击败！")
        battleEnded.value = true
        battleVictory.value = true
        battleInProgress.value = false
        inBattle.value = false

        val floor = currentFloor.value ?: 1
        // A floor is a first clear only if clearedFloors lacked it. The set is copied before the
        // add, so a new set object is published.
        val isFirstClear = (clearedFloors.value?.toMutableSet() ?: mutableSetOf()).let {
            val first = !it.contains(floor); if (first) { it.add(floor); clearedFloors.value = it }; first
        }
        if (enemy.isBoss) {
            val bcf = (bossClearedFloors.value?.toMutableSet() ?: mutableSetOf()); bcf.add(floor)
            bossClearedFloors.value = bcf
        }

        val floorRealm = getFloorRealm(floor)
        // The base amounts grow with realm order and floor and double on a first clear: floor 20
        // at order 1 gives 35 stones and 75 exp, or 70 and 150 the first time.
        val baseSpiritStones = (floorRealm.order * 5 + 10) + floor
        val baseCultivationExp = (floorRealm.order * 15 + 20) + floor * 2
        val stoneReward = if (isFirstClear) baseSpiritStones * 2 else baseSpiritStones
        val expReward = if (isFirstClear) baseCultivationExp * 2 else baseCultivationExp

        val rewardMaterials = mutableListOf<String>()
        // Bosses drop three rare materials; other enemies drop one common material half the time.
        val materialCount = if (enemy.isBoss) 3 else if (Random.nextFloat() < 0.5f) 1 else 0
        repeat(materialCount) {
            rewardMaterials.add(if (enemy.isBoss) rareMaterialPool.random() else materialPool.random())
        }

        // Gongfa fragments every 10 floors (first clear)
        if (isFirstClear && floor % 10 == 0) {
            val gongfaFragments = listOf(
                "基础功法残卷", "进阶功法残卷", "高阶功法残卷",
                "地阶功法残卷", "天阶功法残卷", "仙阶功法残卷"
            )
            // One tier per hundred floors, clamped to the six names: floors 10 and 90 give tier 0,
            // floor 150 tier 1 and floor 500 tier 5.
            val tier = (floor / 100).coerceIn(0, gongfaFragments.size - 1)
            rewardMaterials.add(gongfaFragments[tier])
        }

        // Titles at milestones (first clear)
        var title: String? = null
        if (isFirstClear) {
            // Only multiples of 100 carry a title, plus two extra rare materials; other multiples
            // of 50 add three copies of 命格碎片, and the remaining boss floors only get a label.
            val titles = mapOf(
                100 to "镇妖勇士", 200 to "降魔真人", 300 to "伏魔尊者",
                400 to "镇塔仙君", 500 to "万妖克星"
            )
            if (floor % 100 == 0) {
                val milestoneTitle = titles[floor]
                if (milestoneTitle != null) title = "称号：$milestoneTitle"
                rewardMaterials.add(rareMaterialPool.random())
                rewardMaterials.add(rareMaterialPool.random())
            } else if (floor % 50 == 0) {
                title = "命格碎片×3"
                rewardMaterials.addAll(listOf("命格碎片", "命格碎片", "命格碎片"))
            } else if (floor % 10 == 0) {
                title = "首通奖励翻倍"
            }
        }

        // Ultimate milestone at floor 500
        if (floor == 500 && isFirstClear) {
            title = "渡劫飞升资格+终极奖励"
            rewardMaterials.addAll(rareMaterialPool.shuffled().take(5))
        }

        val reward = DemonTowerReward(
            spiritStones = stoneReward,
            cultivationExp = expReward,
            materials = rewardMaterials,
            isFirstClear = isFirstClear,
            milestoneReward = title
        )
        lastReward.value = reward
        showRewardDialog.value = true

        // Grant rewards to the active cultivator right away
        viewModelScope.launch {
            try {
                val active = cultivatorDao.getActive() ?: return@launch
                // Update in-memory LiveData and SharedPreferences
                val newStones = active.spiritStones + stoneReward
                cultivatorPrefs.edit().putLong("spirit_stones", newStones).commit()
                spiritStones.postValue(newStones)

                val newExp = active.cultivationProgress.cultivationExp + expReward
                val newTitle = active.title
                // Only titles with this prefix are stored, without the prefix; the other milestone
                // labels appear only in the reward dialog.
                if (title != null && title.startsWith("称号：")) {
                    val actualTitle = title.removePrefix("称号：")
                    cultivatorPrefs.edit().putString("title", actualTitle).apply()
                }

                // Save to DB
                val delta = newStones - active.spiritStones
                if (delta != 0L) {
                    cultivatorDao.addSpiritStones(active.id, delta)
                }
                cultivatorDao.updateCultivationExp(active.id, newExp)
                if (title != null && title.startsWith("称号：")) {
                    active.title = title.removePrefix("称号：")
                }
                if (rewardMaterials.isNotEmpty()) {
                    // Quality is SPIRIT for rare-pool names or names containing 残卷, otherwise
                    // COMMON. Material type follows substrings checked in order, so a name
                    // containing both 残卷 and 碎片 becomes a manual.
                    rewardMaterials.forEach { mat ->
                        val rarity = if (rareMaterialPool.contains(mat)) Quality.SPIRIT
                            else if (mat.contains("残卷")) Quality.SPIRIT
                            else Quality.COMMON
                        val itemType = when {
                            mat.contains("残卷") || mat.contains("秘籍") -> MaterialType.GONGFA_MANUAL
                            mat.contains("碎片") -> MaterialType.AUX
                            mat.contains("精华") -> MaterialType.MONSTER
                            else -> MaterialType.ORE
                        }
                        val item = Item(name = mat, type = ItemType.MATERIAL, quantity = 1,
                            quality = rarity, description = "镇妖塔战利品",
                            materialType = itemType)
                        // Each material is a separate addItem call with quantity 1, so duplicates
                        // are added one by one.
                        inventoryRepository.addItem(active.id, item)
                    }
                }
            } catch (_: Exception) {}
        }

        // These run immediately rather than after the grant coroutine, so progress advances even
        // when granting fails.
        totalClears.value = (totalClears.value ?: 0) + 1
        dailyChallenges.value = (dailyChallenges.value ?: 10) - 1

        offlineProgress.incrementDaily("tower_floors")

        // The cap of 501 makes startBattle report the tower as finished. highestFloor rises only
        // when the highest reached floor is cleared, so replaying a lower floor leaves it alone
        // while currentFloor still moves to the next floor.
        currentFloor.value = (floor + 1).coerceAtMost(501)
        if (floor >= (highestFloor.value ?: 1)) highestFloor.value = (floor + 1).coerceAtMost(501)

        updateUnlockedFeatures()
        // Saves floors, counters and cleared sets; the logs are published last, after battleEnded
        // and the reward dialog flags are set.
        saveData()
        battleLogs.value = logs
    }

    /**
     * Ends the battle without spending a challenge, moving floors or saving.
     */
    private fun handleDefeat(enemy: DemonTowerEnemy, logs: MutableList<String>) {
        logs.add("【失败】你被${enemy.name}击败！")
        battleEnded.value = true
        battleVictory.value = false
        battleInProgress.value = false
        inBattle.value = false
        battleLogs.value = logs
    }

    /**
     * Takes no turn: the round counter and the enemy stay untouched. It heals 30% of max HP using
     * the first consumable in stock and then removes one by name. For example, 800 max HP heals
     * 240, capped at max HP, and the log reports 240 even when capped.
     */
    fun usePill() {
        if (battleEnded.value == true) return
        if (waitingForPlayer.value != true) return
        viewModelScope.launch {
            try {
                val active = cultivatorDao.getActive() ?: return@launch
                val consumables = inventoryRepository.getConsumables(active.id)
                val pill = consumables.firstOrNull { it.type == ItemType.CONSUMABLE && it.quantity > 0 }
                if (pill == null) {
                    val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
                    logs.add("背包中没有丹药！"); battleLogs.value = logs; return@launch
                }
                val currentHp = playerHp.value ?: 0
                val maxHp = playerMaxHp.value ?: 1
                val healAmount = (maxHp * 0.30f).toInt()
                val newHp = (currentHp + healAmount).coerceAtMost(maxHp)
                playerHp.value = newHp
                inventoryRepository.consumeItemByName(active.id, pill.name, 1)
                val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
                logs.add("你服用「${pill.name}」，恢复${healAmount}点气血")
                battleLogs.value = logs
            } catch (e: Exception) {
                val logs = battleLogs.value?.toMutableList() ?: mutableListOf()
                logs.add("服丹失败"); battleLogs.value = logs
            }
        }
    }

    /**
     * Ends the battle immediately at no challenge cost; battleEnded is set to false rather than
     * true, and currentEnemy is left in place.
     */
    fun fleeBattle() {
        inBattle.value = false
        battleEnded.value = false
        battleInProgress.value = false
        comboCount.value = 0
        comboMultiplier.value = 1f
        message.value = "你逃离了战斗"
    }

    /**
     * The values are captured before the coroutine, so zeroing the LiveData and resetting
     * last_online_time right after does not change what is granted. Stones are added in full,
     * while exp is capped at expCap.
     */
    fun collectIdleIncome() {
        val spiritVal = idleSpiritStones.value ?: 0L
        val cultVal = idleCultivationExp.value ?: 0L
        if (spiritVal > 0 || cultVal > 0) {
            viewModelScope.launch {
                try {
                    val active = cultivatorDao.getActive() ?: return@launch
                    val newStones = active.spiritStones + spiritVal
                    val newExp = minOf(active.cultivationProgress.cultivationExp + cultVal, active.cultivationProgress.expCap)
                    cultivatorDao.addSpiritStones(active.id, spiritVal)
                    cultivatorDao.updateCultivationExp(active.id, newExp)
                    cultivatorPrefs.edit().putLong("spirit_stones", newStones).commit()
                    spiritStones.postValue(newStones)
                } catch (_: Exception) {}
            }
            idleSpiritStones.value = 0L
            idleCultivationExp.value = 0L
            prefs.edit().putLong("last_online_time", System.currentTimeMillis()).apply()
            message.value = "领取挂机收益：灵石+${spiritVal}，修为+${cultVal}"
        }
    }

    /**
     * Only floors below highestFloor that are in clearedFloors can be swept, and each sweep costs
     * a challenge. Rewards scale linearly with the floor: floor 30 at order 2 gives 11 × 30 = 330
     * stones and 26 × 30 = 780 exp.
     */
    fun sweepFloors(targetFloor: Int) {
        val highestFloor = highestFloor.value ?: 1
        if (targetFloor >= highestFloor || targetFloor < 1) {
            message.value = "只能扫荡已通关的层（1-${(highestFloor - 1).coerceAtLeast(0)}）"
            return
        }
        val cleared = clearedFloors.value ?: emptySet()
        if (!cleared.contains(targetFloor)) {
            message.value = "只能扫荡已通关的层"
            return
        }
        if ((dailyChallenges.value ?: 0) <= 0) {
            message.value = "今日挑战次数已用完"
            return
        }
        val tr = getFloorRealm(targetFloor)
        val sweepSpirit = (tr.order * 3 + 5) * targetFloor
        val sweepExp = (tr.order * 8 + 10) * targetFloor
        viewModelScope.launch {
            try {
                val a = cultivatorDao.getActive()
                if (a != null) {
                    val newSpirit = a.spiritStones + sweepSpirit
                    val newCultExp = minOf(a.cultivationProgress.cultivationExp + sweepExp, a.cultivationProgress.expCap)
                    cultivatorDao.addSpiritStones(a.id, sweepSpirit.toLong())
                    cultivatorDao.updateCultivationExp(a.id, newCultExp)
                    cultivatorPrefs.edit().putLong("spirit_stones", newSpirit).commit()
                    spiritStones.postValue(newSpirit)
                }
                // totalClears grows by targetFloor, not by one. The challenge is spent and the
                // counters saved only after the database writes succeed or no cultivator is found;
                // an exception skips all three.
                totalClears.value = (totalClears.value ?: 0) + targetFloor
                dailyChallenges.value = (dailyChallenges.value ?: 10) - 1
                saveData()
            } catch (_: Exception) {}
        }
        // The dialog shows the computed amounts at once, before the coroutine has granted them.
        lastReward.value = DemonTowerReward(
            spiritStones = sweepSpirit, cultivationExp = sweepExp,
            materials = emptyList(), isFirstClear = false, milestoneReward = null
        )
        showRewardDialog.value = true
    }

    fun dismissReward() {
        showRewardDialog.value = false
        lastReward.value = null
    }

    fun showSweepConfirm(floor: Int) { sweepFloor.value = floor; showSweepDialog.value = true }
    /**
     * Sweeps the floor stored by showSweepConfirm, or floor 1 if none is set.
     */
    fun confirmSweep() { sweepFloors(sweepFloor.value ?: 1); showSweepDialog.value = false }
    fun dismissSweep() { showSweepDialog.value = false }
    /**
     * Recomputes idle income from the stored timestamp before the dialog opens.
     */
    fun showIdleIncome() { calculateIdleIncome(); showIdleIncomeDialog.value = true }
    fun dismissIdleIncome() { showIdleIncomeDialog.value = false }

    /**
     * Uses the same boss rule, floor % 10 == 0, as generateEnemy.
     */
    fun getFloorDescription(floor: Int): String {
        val floorRealm = getFloorRealm(floor)
        return if (floor % 10 == 0) "第${floor}层·${floorRealm.label}境界·守关大妖"
        else "第${floor}层·${floorRealm.label}境界"
    }

    /**
     * Returns null once highestFloor reaches 500, the last milestone.
     */
    fun getNextUnlockFloor(): Int? {
        val highestFloor = highestFloor.value ?: 1
        return unlockMilestones.firstOrNull { it.floor > highestFloor }?.floor
    }

    // ── Rewarded ad refill of daily challenges ──

    private val adPrefs = application.getSharedPreferences("demon_tower_ad", Context.MODE_PRIVATE)

    /**
     * Counts are stored under one key per day, so each new day starts at 0 with no cleanup; dates
     * here are formatted with Locale.US.
     */
    fun getDemonTowerAdUsedToday(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("demon_tower_ad_$today", 0)
    }

    /**
     * At most 2 per day, never negative.
     */
    fun getDemonTowerAdRemaining(): Int = (2 - getDemonTowerAdUsedToday()).coerceAtLeast(0)

    /**
     * Refill demon tower daily challenges via ad (max 2 per day).
     * Returns true if successful, false if already used max.
     */
    fun refillDemonTowerByAd(): Boolean {
        val used = getDemonTowerAdUsedToday()
        if (used >= 2) return false
        // Adds 2 to the current count with no upper limit, so the total can exceed the daily 10.
        val amount = 2
        val newVal = (dailyChallenges.value ?: 0) + amount
        dailyChallenges.value = newVal
        prefs.edit().putInt("daily_challenges", newVal).apply()
        message.value = "仙缘降临！镇妖塔挑战次数+$amount"
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // Re-reads the count before adding one, so the stored value moves from 0 to 1 to 2 over
        // two refills.
        adPrefs.edit().putInt("demon_tower_ad_$today", getDemonTowerAdUsedToday() + 1).apply()
        return true
    }
}
