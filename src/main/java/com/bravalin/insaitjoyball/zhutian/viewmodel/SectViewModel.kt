package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleResult
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleUnit
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.formation.ActiveFormation
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress

/**
 * Holds sect state for the UI: LiveData for what screens observe, and plain fields for
 * turn-by-turn battle state that only this class and its module read.
 */
class SectViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * `Unit` here is the imported engine battle type, not `kotlin.Unit`; the explicit import takes
     * precedence over Kotlin's default one.
     */
    private var sectBattleEnemyUnit: Unit? = null
    private var sectBattlePlayerUnit: Unit? = null
    /**
     * Internal round counter; the UI sees its value only through `sectBattleRound`.
     */
    private var sectBattleRoundNum: Int = 0

    /**
     * The presence of the "name" key in this file is the sole test `loadSectInfo` uses to decide
     * whether the player has a sect.
     */
    private val prefs = application.getSharedPreferences("offline_sect", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    /**
     * The same cultivator DAO is passed to both this repository and the inventory repository
     * below.
     */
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
    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    private val sectArtifactPrefs = application.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)
    private val sectFormationPrefs = application.getSharedPreferences("formation_data", Context.MODE_PRIVATE)
    private val sectBeastPrefs = application.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)

    /**
     * Stays null until `loadSectInfo` finds a saved sect name.
     */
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
     * Internal, so code elsewhere in the module can read and replace these lists directly.
     */
    internal var sectBattleDiscipleUnits: List<SectBattleUnit> = emptyList()
    internal var sectBattleEnemyMinions: List<SectBattleUnit> = emptyList()
    private var sectBattleTargetId: String = ""

    private var sectBondedArtifacts: List<BondedArtifact> = emptyList()
    private var sectActiveFormations: List<ActiveFormation> = emptyList()
    private var sectAssistingBeasts: List<SpiritBeast> = emptyList()

    /**
     * The text is stored exactly as given, with no trimming or length check.
     */
    fun updateSectNameInput(name: String) {
        _sectNameInput.value = name
    }

    /**
     * Runs synchronously and uses `setValue`, so it must be called on the main thread.
     */
    fun loadSectInfo() {
        _isLoading.value = true
        val savedName = prefs.getString("name", null)
        // With no saved name, only `hasSect` and `sectInfo` are cleared; war info, buildings and
        // disciples keep whatever values they last had.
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
        // Reached on both branches, so loading always ends false unless one of the calls above
        // throws.
        _isLoading.value = false
    }

}
