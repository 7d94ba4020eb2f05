/*
 * Tracks the items each cultivator holds in player_inventory, where equippedSlot marks what is
 * worn and quantity is a stack count. Equipping clears the slot and then sets it, in one
 * transaction. Quantity changes are deltas, and rows that reach zero or less are removed later by
 * cleanupZeroQuantity.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot

/**
 * 玩家背包 DAO
 */
@Dao
interface PlayerInventoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: PlayerInventory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<PlayerInventory>)

    @Query("SELECT * FROM player_inventory WHERE cultivatorId = :cultivatorId ORDER BY obtainedAt DESC")
    suspend fun getByCultivator(cultivatorId: String): List<PlayerInventory>

    @Query("SELECT * FROM player_inventory WHERE id = :id")
    suspend fun getById(id: String): PlayerInventory?

    @Query("SELECT * FROM player_inventory WHERE cultivatorId = :cultivatorId AND equippedSlot IS NOT NULL")
    suspend fun getEquippedItems(cultivatorId: String): List<PlayerInventory>

    /**
     * If the cultivator holds several rows for one itemDefId, one of them is returned with no
     * ordering guarantee.
     */
    @Query("SELECT * FROM player_inventory WHERE cultivatorId = :cultivatorId AND itemDefId = :itemDefId LIMIT 1")
    suspend fun getByCultivatorAndItem(cultivatorId: String, itemDefId: String): PlayerInventory?

    @Query("UPDATE player_inventory SET equippedSlot = :slot WHERE id = :id")
    suspend fun setEquippedSlot(id: String, slot: EquipmentSlot?)

    /**
     * 脱下指定栏位的装备
     */
    @Query("UPDATE player_inventory SET equippedSlot = NULL WHERE cultivatorId = :cultivatorId AND equippedSlot = :slot")
    suspend fun unequipSlot(cultivatorId: String, slot: EquipmentSlot)

    /**
     * 先脱下同栏位装备，再穿上新装备
     */
    @Transaction
    suspend fun equipItem(cultivatorId: String, inventoryId: String, slot: EquipmentSlot) {
        // Clearing the slot first leaves only the new item in that slot for this cultivator; the
        // transaction stops a failure between the two updates from leaving the slot empty.
        unequipSlot(cultivatorId, slot)
        setEquippedSlot(inventoryId, slot)
    }

    /**
     * delta is added in SQL, so quantity 2 with delta -3 becomes -1, a row that
     * cleanupZeroQuantity later deletes.
     */
    @Query("UPDATE player_inventory SET quantity = quantity + :delta WHERE id = :id")
    suspend fun updateQuantity(id: String, delta: Int)

    @Query("DELETE FROM player_inventory WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * 清理 quantity <= 0 的记录
     */
    @Query("DELETE FROM player_inventory WHERE cultivatorId = :cultivatorId AND quantity <= 0")
    suspend fun cleanupZeroQuantity(cultivatorId: String)

    /**
     * 脱下指定物品已有的装备
     */
    @Transaction
    suspend fun unequipItem(inventoryId: String) {
        // Sets equippedSlot to NULL by id alone, whatever the cultivator or slot.
        setEquippedSlot(inventoryId, null)
    }
}
