/*
 * Manages saved player cultivators through the DAO, keeping the playable cultivator and save-slot
 * copies in one table. Slot rows carry the slot key in origin and status "inactive", and a
 * playable row carries "active". Most methods forward straight to the DAO. The slot and creation
 * methods combine lookups, deletes and inserts, and they call deactivateAllCultivators before
 * writing a row as "active".
 */
package com.bravalin.insaitjoyball.zhutian.data.repository

import com.bravalin.insaitjoyball.zhutian.data.dao.CultivatorDao
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.util.IdGenerator

class CultivatorRepository(private val cultivatorDao: CultivatorDao) {

    suspend fun getCultivator(id: String): Cultivator? {
        return cultivatorDao.getById(id)
    }

    /**
     * If no row is active, the latest row is marked "active" with a fresh updatedAt and written
     * back. Null comes back only when the DAO returns no latest row either.
     */
    suspend fun getActiveCultivator(): Cultivator? {
        var active = cultivatorDao.getActive()
        if (active != null) return active

        // Fallback: pick the latest cultivator and mark it active
        val latest = cultivatorDao.getLatest() ?: return null
        val reactivated = latest.copy(status = "active", updatedAt = System.currentTimeMillis())
        cultivatorDao.update(reactivated)
        return reactivated
    }

    suspend fun getAllCultivators(): List<Cultivator> {
        return cultivatorDao.getAll()
    }

    suspend fun saveCultivator(cultivator: Cultivator) {
        // An empty id means the row was never stored. Giving it a generated id means getById below
        // should normally find nothing, so the row is inserted.
        val toSave = if (cultivator.id.isEmpty()) {
            cultivator.copy(id = IdGenerator.generate())
        } else cultivator
        val existing = cultivatorDao.getById(toSave.id)
        // When the row exists, the caller's values for the four inventory fields are thrown away
        // and the stored ones kept. Every other field, status included, comes from the caller.
        if (existing != null) {
            // Preserve inventory data (equipped/artifacts/consumables/materials)
            val updated = toSave.copy(
                equipped = existing.equipped,
                artifactsJson = existing.artifactsJson,
                consumablesJson = existing.consumablesJson,
                materialsJson = existing.materialsJson,
                updatedAt = System.currentTimeMillis()
                )
            cultivatorDao.update(updated)
        } else {
            // New cultivator (not yet saved to database)
            cultivatorDao.insert(toSave)
        }
    }

    suspend fun deleteCultivator(cultivator: Cultivator) {
        cultivatorDao.delete(cultivator)
    }

    suspend fun deleteCultivatorById(id: String) {
        cultivatorDao.deleteById(id)
    }

    suspend fun addSpiritStones(id: String, amount: Long) {
        cultivatorDao.addSpiritStones(id, amount)
    }

    suspend fun updateCultivationExp(id: String, exp: Long) {
        cultivatorDao.updateCultivationExp(id, exp)
    }

    suspend fun updateComprehensionInsight(id: String, insight: Int) {
        cultivatorDao.updateComprehensionInsight(id, insight)
    }

    suspend fun updateRealm(id: String, realm: String, stage: String) {
        cultivatorDao.updateRealm(id, realm, stage)
    }

    suspend fun updateHpMp(id: String, hp: Int, mp: Int) {
        cultivatorDao.updateHpMp(id, hp, mp)
    }

    suspend fun updateStatus(id: String, status: String) {
        cultivatorDao.updateStatus(id, status)
    }

    suspend fun deactivateAllCultivators() {
        // Writes the same "inactive" literal that the slot methods store. A later call that marks
        // one row "active" then leaves that row as the only one changed.
        cultivatorDao.updateAllStatus("inactive")
    }

    /**
     * The template keeps all of its fields except id, name, status and updatedAt. Every existing
     * row is deactivated before the insert, so the returned row is the newly active one.
     */
    suspend fun createNewCultivator(name: String, cultivator: Cultivator): Cultivator {
        deactivateAllCultivators()
        val newCultivator = cultivator.copy(
            id = IdGenerator.generate(),
            name = name,
            status = "active",
            updatedAt = System.currentTimeMillis()
        )
        cultivatorDao.insert(newCultivator)
        return newCultivator
    }

    // ============================================================
    // Save slots
    // ============================================================

    suspend fun getSaveSlots(): List<Cultivator> {
        return cultivatorDao.getSlottedCultivators()
    }

    suspend fun loadSlot(slotId: String): Cultivator? {
        val slotted = cultivatorDao.getBySlot(slotId) ?: return null
        // Deactivation runs before the insert so the loaded slot row is not left "active" next to
        // another cultivator.
        deactivateAllCultivators()
        // The slot row keeps its id and origin (its slot key) and becomes the active cultivator. It is not
        // copied.
        val activated = slotted.copy(
            status = "active",
            updatedAt = System.currentTimeMillis()
            )
        cultivatorDao.insert(activated)
        return activated
    }

    /**
     * Any previous occupant of the slot is deleted first, so each slot holds one entry written
     * here. The caller's row is left as it was, and the slot gets a fresh copy with a new id and
     * status "inactive".
     */
    suspend fun saveToSlot(cultivator: Cultivator, slotId: String) {
        val existing = cultivatorDao.getBySlot(slotId)
        if (existing != null) {
            cultivatorDao.deleteById(existing.id)
        }
        val saveEntry = cultivator.copy(
            id = IdGenerator.generate(),
            origin = slotId,
            status = "inactive",
            updatedAt = System.currentTimeMillis()
        )
        cultivatorDao.insert(saveEntry)
    }

    /**
     * Three cases: an empty auto slot gets a fresh inactive copy. An auto row with another id is
     * deleted and then replaced the same way. An auto row with this cultivator's id is rewritten
     * in place and keeps the caller's status, so a cultivator loaded from "slot_auto" stays
     * "active".
     */
    suspend fun autoSave(cultivator: Cultivator) {
        val existing = cultivatorDao.getBySlot("slot_auto")
        if (existing != null && existing.id != cultivator.id) {
            cultivatorDao.deleteById(existing.id)
        }
        // Same cultivator already in the auto slot: overwrite it in place; otherwise store a fresh copy
        if (existing != null && existing.id == cultivator.id) {
            val updated = cultivator.copy(
                origin = "slot_auto",
                updatedAt = System.currentTimeMillis()
            )
            cultivatorDao.insert(updated)
        } else {
            val autoSave = cultivator.copy(
                id = IdGenerator.generate(),
                origin = "slot_auto",
                status = "inactive",
                updatedAt = System.currentTimeMillis()
            )
            cultivatorDao.insert(autoSave)
        }
    }

    /**
     * A slot with no row is a silent no-op.
     */
    suspend fun deleteSlot(slotId: String) {
        val existing = cultivatorDao.getBySlot(slotId) ?: return
        cultivatorDao.deleteById(existing.id)
    }
}
