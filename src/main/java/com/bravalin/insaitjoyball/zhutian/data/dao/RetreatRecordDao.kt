/*
 * Stores retreat_records per cultivator, listing them newest first by startTime and counting them
 * in total or only where outcome is 'success'.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bravalin.insaitjoyball.zhutian.data.entity.RetreatRecord

/**
 * 闭关记录 DAO
 */
@Dao
interface RetreatRecordDao {

    /**
     * REPLACE swaps out a stored row with the same primary key instead of raising a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: RetreatRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<RetreatRecord>)

    @Update
    suspend fun update(record: RetreatRecord)

    @Delete
    suspend fun delete(record: RetreatRecord)

    @Query("SELECT * FROM retreat_records WHERE id = :id")
    suspend fun getById(id: String): RetreatRecord?

    @Query("SELECT * FROM retreat_records WHERE cultivatorId = :cultivatorId ORDER BY startTime DESC")
    suspend fun getByCultivatorId(cultivatorId: String): List<RetreatRecord>

    /**
     * With limit 3 this returns the three latest starts; equal startTime values have no guaranteed
     * order.
     */
    @Query("SELECT * FROM retreat_records WHERE cultivatorId = :cultivatorId ORDER BY startTime DESC LIMIT :limit")
    suspend fun getByCultivatorIdLimited(cultivatorId: String, limit: Int): List<RetreatRecord>

    /**
     * Clears the cultivator's whole retreat log in one statement.
     */
    @Query("DELETE FROM retreat_records WHERE cultivatorId = :cultivatorId")
    suspend fun deleteByCultivatorId(cultivatorId: String)

    @Query("SELECT COUNT(*) FROM retreat_records WHERE cultivatorId = :cultivatorId")
    suspend fun getCountByCultivatorId(cultivatorId: String): Int

    /**
     * Only an outcome of exactly 'success' is counted, so any other stored value, including null,
     * falls outside this number.
     */
    @Query("SELECT COUNT(*) FROM retreat_records WHERE cultivatorId = :cultivatorId AND outcome = 'success'")
    suspend fun getSuccessCountByCultivatorId(cultivatorId: String): Int
}
