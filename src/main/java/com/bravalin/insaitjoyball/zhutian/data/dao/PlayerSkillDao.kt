/*
 * Records the skills a cultivator owns in player_skills, keyed by cultivatorId and itemDefId, with
 * lists newest first by obtainedAt.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerSkill

/**
 * 玩家技能 DAO
 */
@Dao
interface PlayerSkillDao {

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(skill: PlayerSkill)

    @Query("SELECT * FROM player_skills WHERE cultivatorId = :cultivatorId ORDER BY obtainedAt DESC")
    suspend fun getByCultivator(cultivatorId: String): List<PlayerSkill>

    /**
     * Returns null when the cultivator does not own that itemDefId.
     */
    @Query("SELECT * FROM player_skills WHERE cultivatorId = :cultivatorId AND itemDefId = :itemDefId LIMIT 1")
    suspend fun getByCultivatorAndItem(cultivatorId: String, itemDefId: String): PlayerSkill?

    @Query("SELECT COUNT(*) FROM player_skills WHERE cultivatorId = :cultivatorId")
    suspend fun countByCultivator(cultivatorId: String): Int

    /**
     * Removes every row matching both ids, so any duplicates for one itemDefId are all deleted.
     */
    @Query("DELETE FROM player_skills WHERE cultivatorId = :cultivatorId AND itemDefId = :itemDefId")
    suspend fun delete(cultivatorId: String, itemDefId: String)
}
