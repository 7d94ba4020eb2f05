/*
 * Manages cultivators rows through whole-entity writes, lookups by id, slot, active status or
 * recency, and single-column UPDATE queries that change one field without loading the entity. Each
 * targeted update matches by id and affects no row, without error, when the id is absent. The
 * status value 'active' is what getActive looks for, and updateAllStatus changes every row that
 * currently carries it.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator

/**
 * 修仙者 DAO
 */
@Dao
interface CultivatorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cultivator: Cultivator)

    @Update
    suspend fun update(cultivator: Cultivator)

    @Delete
    suspend fun delete(cultivator: Cultivator)

    @Query("SELECT * FROM cultivators WHERE id = :id")
    suspend fun getById(id: String): Cultivator?

    @Query("SELECT * FROM cultivators WHERE status = 'active' LIMIT 1")
    suspend fun getActive(): Cultivator?

    @Query("SELECT * FROM cultivators ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getLatest(): Cultivator?

    @Query("SELECT * FROM cultivators ORDER BY totalExp DESC")
    suspend fun getAll(): List<Cultivator>

    // ========== 存档栏位管理 ==========

    /**
     * 根据栏位获取修仙者
     */
    @Query("SELECT * FROM cultivators WHERE slotId = :slotId LIMIT 1")
    suspend fun getBySlot(slotId: String): Cultivator?

    /**
     * 获取所有有栏位的修仙者
     */
    @Query("SELECT * FROM cultivators WHERE slotId IS NOT NULL ORDER BY updatedAt DESC")
    suspend fun getSlottedCultivators(): List<Cultivator>

    /**
     * 根据ID删除修仙者
     */
    @Query("DELETE FROM cultivators WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Writing 'active' here does not clear other active rows; getActive then returns only one of
     * them, with no ORDER BY deciding which.
     */
    @Query("UPDATE cultivators SET status = :status WHERE id = :id")
    suspend fun updateStatus(id: String, status: String)

    @Query("UPDATE cultivators SET currentHp = :hp, currentMp = :mp WHERE id = :id")
    suspend fun updateHpMp(id: String, hp: Int, mp: Int)

    @Query("UPDATE cultivators SET realm = :realm, realmStage = :stage WHERE id = :id")
    suspend fun updateRealm(id: String, realm: String, stage: String)

    @Query("UPDATE cultivators SET cultivationExp = :exp WHERE id = :id")
    suspend fun updateCultivationExp(id: String, exp: Long)

    /**
     * The sum is done in SQL, so 100 stones with amount -30 stores 70; the query itself sets no
     * lower bound.
     */
    @Query("UPDATE cultivators SET spiritStones = spiritStones + :amount WHERE id = :id")
    suspend fun addSpiritStones(id: String, amount: Long)

    /**
     * Rewrites status on every row whose status is currently 'active' and leaves all other rows as
     * they are.
     */
    @Query("UPDATE cultivators SET status = :status WHERE status = 'active'")
    suspend fun updateAllStatus(status: String)

    /**
     * Each JSON update overwrites the whole column, so the caller must pass the full serialized
     * value, not a change.
     */
    @Query("UPDATE cultivators SET materialsJson = :json WHERE id = :id")
    suspend fun updateMaterialsJson(id: String, json: String)

    @Query("UPDATE cultivators SET consumablesJson = :json WHERE id = :id")
    suspend fun updateConsumablesJson(id: String, json: String)

    @Query("UPDATE cultivators SET artifactsJson = :json WHERE id = :id")
    suspend fun updateArtifactsJson(id: String, json: String)

    @Query("UPDATE cultivators SET techniquesJson = :json WHERE id = :id")
    suspend fun updateTechniquesJson(id: String, json: String)

    @Query("UPDATE cultivators SET skillsJson = :json WHERE id = :id")
    suspend fun updateSkillsJson(id: String, json: String)

    @Query("UPDATE cultivators SET comprehensionInsight = :insight WHERE id = :id")
    suspend fun updateComprehensionInsight(id: String, insight: Int)
}
