/*
 * Reads and updates inventory rows found by cultivatorId, replacing one JSON column at a time and
 * stamping updatedAt on every such write.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bravalin.insaitjoyball.zhutian.data.entity.Inventory

/**
 * 背包 DAO
 */
@Dao
interface InventoryDao {

    /**
     * When the primary key clashes, REPLACE drops the old row and stores this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(inventory: Inventory)

    @Update
    suspend fun update(inventory: Inventory)

    @Delete
    suspend fun delete(inventory: Inventory)

    @Query("SELECT * FROM inventory WHERE id = :id")
    suspend fun getById(id: String): Inventory?

    @Query("SELECT * FROM inventory WHERE cultivatorId = :cultivatorId")
    suspend fun getByCultivatorId(cultivatorId: String): Inventory?

    @Query("UPDATE inventory SET artifactsJson = :artifacts, updatedAt = :timestamp WHERE cultivatorId = :cultivatorId")
    suspend fun updateArtifacts(cultivatorId: String, artifacts: String, timestamp: Long = System.currentTimeMillis())

    /**
     * timestamp defaults to the clock at call time; the update only touches an existing row, so
     * nothing is created when no row has this cultivatorId.
     */
    @Query("UPDATE inventory SET consumablesJson = :consumables, updatedAt = :timestamp WHERE cultivatorId = :cultivatorId")
    suspend fun updateConsumables(cultivatorId: String, consumables: String, timestamp: Long = System.currentTimeMillis())

    @Query("UPDATE inventory SET materialsJson = :materials, updatedAt = :timestamp WHERE cultivatorId = :cultivatorId")
    suspend fun updateMaterials(cultivatorId: String, materials: String, timestamp: Long = System.currentTimeMillis())

    /**
     * Removes every inventory row for the cultivator in one statement.
     */
    @Query("DELETE FROM inventory WHERE cultivatorId = :cultivatorId")
    suspend fun deleteByCultivatorId(cultivatorId: String)
}
