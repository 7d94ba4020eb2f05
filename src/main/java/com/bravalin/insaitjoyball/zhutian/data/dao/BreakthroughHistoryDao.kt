/*
 * Stores and queries breakthrough_history rows per cultivator, returning lists newest first by
 * timestamp, with a bulk delete and a count over the same cultivatorId filter.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bravalin.insaitjoyball.zhutian.data.entity.BreakthroughHistory

/**
 * 突破历史 DAO
 */
@Dao
interface BreakthroughHistoryDao {

    /**
     * With REPLACE, inserting a record whose primary key already exists deletes the old row and
     * writes this one instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(history: BreakthroughHistory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(histories: List<BreakthroughHistory>)

    /**
     * Matches the stored row by primary key; if none exists, nothing is written and no error is
     * raised.
     */
    @Update
    suspend fun update(history: BreakthroughHistory)

    @Delete
    suspend fun delete(history: BreakthroughHistory)

    @Query("SELECT * FROM breakthrough_history WHERE id = :id")
    suspend fun getById(id: String): BreakthroughHistory?

    @Query("SELECT * FROM breakthrough_history WHERE cultivatorId = :cultivatorId ORDER BY timestamp DESC")
    suspend fun getByCultivatorId(cultivatorId: String): List<BreakthroughHistory>

    @Query("SELECT * FROM breakthrough_history WHERE cultivatorId = :cultivatorId ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getByCultivatorIdLimited(cultivatorId: String, limit: Int): List<BreakthroughHistory>

    /**
     * type is compared exactly, so only rows whose type column equals the given string are
     * returned.
     */
    @Query("SELECT * FROM breakthrough_history WHERE cultivatorId = :cultivatorId AND type = :type ORDER BY timestamp DESC")
    suspend fun getByCultivatorIdAndType(cultivatorId: String, type: String): List<BreakthroughHistory>

    @Query("DELETE FROM breakthrough_history WHERE cultivatorId = :cultivatorId")
    suspend fun deleteByCultivatorId(cultivatorId: String)

    @Query("SELECT COUNT(*) FROM breakthrough_history WHERE cultivatorId = :cultivatorId")
    suspend fun getCountByCultivatorId(cultivatorId: String): Int
}
