/*
 * Serves the item_definitions catalogue, with bulk loading through insertAll and deleteAll, a
 * count, and lookups filtered by category, exact or maximum required realm, subtype, or part of a
 * name.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 物品定义 DAO
 */
@Dao
interface ItemDefinitionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ItemDefinition)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<ItemDefinition>)

    /**
     * Empties the entire table, so count returns 0 until rows are inserted again.
     */
    @Query("DELETE FROM item_definitions")
    suspend fun deleteAll()

    @Query("SELECT * FROM item_definitions WHERE id = :id")
    suspend fun getById(id: String): ItemDefinition?

    @Query("SELECT * FROM item_definitions WHERE category = :category ORDER BY tier")
    suspend fun getByCategory(category: ItemCategory): List<ItemDefinition>

    @Query("SELECT * FROM item_definitions WHERE category = :category AND requiredRealm = :realm ORDER BY tier")
    suspend fun getByCategoryAndExactRealm(category: ItemCategory, realm: RealmType): List<ItemDefinition>

    @Query("SELECT * FROM item_definitions ORDER BY makeupPrice DESC")
    suspend fun getAll(): List<ItemDefinition>

    /**
     * requiredRealm <= maxRealm compares the stored column values in SQL, and results come back
     * cheapest first by makeupPrice.
     */
    @Query("SELECT * FROM item_definitions WHERE category = :category AND requiredRealm <= :maxRealm ORDER BY makeupPrice ASC")
    suspend fun getByCategoryAndRealm(category: ItemCategory, maxRealm: RealmType): List<ItemDefinition>

    @Query("SELECT * FROM item_definitions WHERE category = :category AND subType = :subType AND requiredRealm <= :maxRealm ORDER BY makeupPrice ASC")
    suspend fun getByCategorySubTypeAndRealm(category: ItemCategory, subType: String, maxRealm: RealmType): List<ItemDefinition>

    @Query("SELECT COUNT(*) FROM item_definitions")
    suspend fun count(): Int

    /**
     * Matches name as a substring, so "sword" finds "Iron Sword", since SQLite LIKE ignores ASCII
     * case. An empty name matches any row in the category, and when several rows match, LIMIT 1
     * without ORDER BY returns one of them unspecified.
     */
    @Query("SELECT * FROM item_definitions WHERE category = :category AND name LIKE '%' || :name || '%' LIMIT 1")
    suspend fun getByNameAndCategory(name: String, category: ItemCategory): ItemDefinition?
}
