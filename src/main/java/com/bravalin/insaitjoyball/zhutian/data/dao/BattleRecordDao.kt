/*
 * Reads and writes battle_records rows through Room, and every per-cultivator list comes back
 * newest first by timestamp. Writes are whole-entity insert, update or delete, or a bulk delete
 * keyed on cultivatorId. The counts use the same cultivatorId filter, so a cultivator's total and
 * a per-result count come from the same set of rows.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord

/**
 * 战斗记录 DAO
 */
@Dao
interface BattleRecordDao {

    /**
     * On a primary-key clash, SQLite REPLACE removes the stored row and inserts this one, so
     * inserting a record again overwrites it rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: BattleRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<BattleRecord>)

    @Update
    suspend fun update(record: BattleRecord)

    @Delete
    suspend fun delete(record: BattleRecord)

    @Query("SELECT * FROM battle_records WHERE id = :id")
    suspend fun getById(id: String): BattleRecord?

    @Query("SELECT * FROM battle_records WHERE cultivatorId = :cultivatorId ORDER BY timestamp DESC")
    suspend fun getByCultivatorId(cultivatorId: String): List<BattleRecord>

    /**
     * With limit 5 this returns the five newest records; rows that share a timestamp come back in
     * no guaranteed order.
     */
    @Query("SELECT * FROM battle_records WHERE cultivatorId = :cultivatorId ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getByCultivatorIdLimited(cultivatorId: String, limit: Int): List<BattleRecord>

    @Query("SELECT * FROM battle_records WHERE cultivatorId = :cultivatorId AND battleType = :type ORDER BY timestamp DESC")
    suspend fun getByCultivatorIdAndType(cultivatorId: String, type: String): List<BattleRecord>

    @Query("SELECT * FROM battle_records WHERE opponentId = :opponentId ORDER BY timestamp DESC")
    suspend fun getByOpponentId(opponentId: String): List<BattleRecord>

    @Query("DELETE FROM battle_records WHERE cultivatorId = :cultivatorId")
    suspend fun deleteByCultivatorId(cultivatorId: String)

    @Query("SELECT COUNT(*) FROM battle_records WHERE cultivatorId = :cultivatorId")
    suspend fun getCountByCultivatorId(cultivatorId: String): Int

    /**
     * result is matched exactly, so the count covers only rows stored with that same string.
     */
    @Query("SELECT COUNT(*) FROM battle_records WHERE cultivatorId = :cultivatorId AND result = :result")
    suspend fun getCountByCultivatorIdAndResult(cultivatorId: String, result: String): Int
}
