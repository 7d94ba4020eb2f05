/*
 * Wraps the battle-record DAO with suspend calls for reading, counting, saving and deleting a
 * cultivator's battles. Reads and deletes pass straight through. Saves give any record with an
 * empty id a generated id before inserting it. Victory and defeat counts filter by fixed result
 * strings, and the win rate divides the victory count by the total count.
 */
package com.bravalin.insaitjoyball.zhutian.data.repository

import com.bravalin.insaitjoyball.zhutian.data.dao.BattleRecordDao
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord
import com.bravalin.insaitjoyball.zhutian.util.IdGenerator

class BattleRepository(private val battleRecordDao: BattleRecordDao) {

    suspend fun getBattleRecord(id: String): BattleRecord? =
        battleRecordDao.getById(id)

    suspend fun getBattleRecordsByCultivator(cultivatorId: String): List<BattleRecord> =
        battleRecordDao.getByCultivatorId(cultivatorId)

    /**
     * Returns 20 records unless told otherwise; their order and selection come from the DAO query.
     */
    suspend fun getRecentBattleRecords(cultivatorId: String, limit: Int = 20): List<BattleRecord> =
        battleRecordDao.getByCultivatorIdLimited(cultivatorId, limit)

    suspend fun getBattleCount(cultivatorId: String): Int =
        battleRecordDao.getCountByCultivatorId(cultivatorId)

    /**
     * Counts only records whose result is exactly "victory"; records with any other result still
     * count toward the total.
     */
    suspend fun getVictoryCount(cultivatorId: String): Int =
        battleRecordDao.getCountByCultivatorIdAndResult(cultivatorId, "victory")

    suspend fun getDefeatCount(cultivatorId: String): Int =
        battleRecordDao.getCountByCultivatorIdAndResult(cultivatorId, "defeat")

    suspend fun getBattleRecordsByType(cultivatorId: String, challengeType: String): List<BattleRecord> =
        battleRecordDao.getByCultivatorIdAndType(cultivatorId, challengeType)

    suspend fun getBattleRecordsByOpponent(opponentId: String): List<BattleRecord> =
        battleRecordDao.getByOpponentId(opponentId)

    suspend fun saveBattleRecord(record: BattleRecord): BattleRecord {
        val recordToSave = if (record.id.isEmpty()) {
            record.copy(id = IdGenerator.generate())
        } else {
            record
        }
        battleRecordDao.insert(recordToSave)
        // Returning the copy lets callers read an id that was generated here.
        return recordToSave
    }

    suspend fun saveBattleRecords(records: List<BattleRecord>) {
        val recordsToSave = records.map { record ->
            if (record.id.isEmpty()) record.copy(id = IdGenerator.generate()) else record
        }
        battleRecordDao.insertAll(recordsToSave)
    }

    suspend fun deleteBattleRecord(record: BattleRecord) {
        battleRecordDao.delete(record)
    }

    suspend fun deleteBattleRecordsByCultivator(cultivatorId: String) {
        battleRecordDao.deleteByCultivatorId(cultivatorId)
    }

    suspend fun getWinRate(cultivatorId: String): Double {
        val total = getBattleCount(cultivatorId)
        // Guards the division, so no battles gives 0.0 rather than NaN; for example, 3 victories
        // in 4 battles give 0.75.
        if (total == 0) return 0.0
        val wins = getVictoryCount(cultivatorId)
        return wins.toDouble() / total
    }
}
