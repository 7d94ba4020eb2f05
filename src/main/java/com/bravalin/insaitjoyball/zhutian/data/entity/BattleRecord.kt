/*
 * Room entity for one battle result belonging to a cultivator, stored in the battle_records table.
 */
package com.bravalin.insaitjoyball.zhutian.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator

/**
 * Deleting a cultivator cascades to its battle records, and the cultivatorId index speeds both
 * that and per-cultivator queries.
 */
@Entity(
    tableName = "battle_records",
    foreignKeys = [
        ForeignKey(
            entity = Cultivator::class,
            parentColumns = ["id"],
            childColumns = ["cultivatorId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("cultivatorId")]
)
/**
 * createdAt defaults to the construction time in epoch milliseconds.
 */
data class BattleRecord(
    @PrimaryKey
    val id: String,
    val cultivatorId: String,
    val challengeType: String? = null,
    val opponentCultivatorId: String? = null,
    val battleResult: String,
    val battleReport: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
