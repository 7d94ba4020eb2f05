/*
 * Defines the Room database that stores cultivators and their related records, and hands out one
 * shared instance per process. getInstance caches the database in INSTANCE and builds it on first
 * use through buildDatabase. buildDatabase registers four migrations that carry an installed
 * database step by step from version 1 to version 5. Each step alters the tables on disk in place,
 * and any jump those steps cannot cover is handled by dropping and recreating the tables.
 */
package com.bravalin.insaitjoyball.zhutian.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.bravalin.insaitjoyball.zhutian.data.dao.BattleRecordDao
import com.bravalin.insaitjoyball.zhutian.data.dao.BreakthroughHistoryDao
import com.bravalin.insaitjoyball.zhutian.data.dao.CultivatorDao
import com.bravalin.insaitjoyball.zhutian.data.dao.InventoryDao
import com.bravalin.insaitjoyball.zhutian.data.dao.ItemDefinitionDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerInventoryDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerSkillDao
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerTechniqueDao
import com.bravalin.insaitjoyball.zhutian.data.dao.RetreatRecordDao
import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord
import com.bravalin.insaitjoyball.zhutian.data.entity.BreakthroughHistory
import com.bravalin.insaitjoyball.zhutian.data.entity.Inventory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerSkill
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerTechnique
import com.bravalin.insaitjoyball.zhutian.data.entity.RetreatRecord
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import java.util.Locale

/**
 * Version 5 must equal the end version of the last registered migration; exportSchema false stops
 * Room from writing a schema JSON file at build time.
 */
@Database(
    entities = [
        Cultivator::class,
        BreakthroughHistory::class,
        BattleRecord::class,
        RetreatRecord::class,
        Inventory::class,
        ItemDefinition::class,
        PlayerInventory::class,
        PlayerSkill::class,
        PlayerTechnique::class
    ],
    version = 5,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the bodies of these accessors, and each returns the DAO bound to this
     * database instance.
     */
    abstract fun cultivatorDao(): CultivatorDao
    abstract fun breakthroughHistoryDao(): BreakthroughHistoryDao
    abstract fun battleRecordDao(): BattleRecordDao
    abstract fun retreatRecordDao(): RetreatRecordDao
    abstract fun inventoryDao(): InventoryDao
    abstract fun itemDefinitionDao(): ItemDefinitionDao
    abstract fun playerInventoryDao(): PlayerInventoryDao
    abstract fun playerSkillDao(): PlayerSkillDao
    abstract fun playerTechniqueDao(): PlayerTechniqueDao

    companion object {
        /**
         * Volatile makes a write to INSTANCE inside the lock visible to the unlocked first read in
         * getInstance on other threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // 将 retreat 字段展平为 cultivators 表的列
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // SQLite allows a NOT NULL column in ADD COLUMN only with a non-null default, so every
            // existing row gets 0 in each new column.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE cultivators ADD COLUMN cultivationProgress_retreatStartTime INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE cultivators ADD COLUMN cultivationProgress_retreatEndtime INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE cultivators ADD COLUMN cultivationProgress_retreatGameYears INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            // Registering this empty step keeps the chain from versions 1 and 2 up to 5 unbroken;
            // without it Room would fall back to recreating the tables and the data would be lost.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Schema version bump only.
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // Every CREATE uses IF NOT EXISTS, so a table or index that is already present is left
            // alone instead of failing the migration. After migrating, Room checks the resulting
            // tables against the entity declarations, so the column names, types, nullability and
            // keys here must match them.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 物品目录表
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS item_catalog (
                        id TEXT NOT NULL PRIMARY KEY,
                        name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        subType TEXT,
                        quality TEXT NOT NULL,
                        realm TEXT NOT NULL,
                        element TEXT,
                        description TEXT NOT NULL,
                        effectsJson TEXT NOT NULL,
                        manaCost INTEGER,
                        cooldown INTEGER,
                        targetSelf INTEGER,
                        slot TEXT,
                        basePrice INTEGER NOT NULL,
                        isStackable INTEGER NOT NULL
                    )
                """
                )

                // 玩家背包
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS player_inventory (
                        id TEXT NOT NULL PRIMARY KEY,
                        cultivatorId TEXT NOT NULL,
                        itemDefId TEXT NOT NULL,
                        quantity INTEGER NOT NULL,
                        equippedSlot TEXT,
                        updatedAt INTEGER NOT NULL,
                        FOREIGN KEY (cultivatorId) REFERENCES cultivators(id) ON DELETE CASCADE,
                        FOREIGN KEY (itemDefId) REFERENCES item_catalog(id) ON DELETE CASCADE
                    )
                """
                )
                // Indexing each foreign-key column lets cascade deletes and per-cultivator lookups
                // avoid a full table scan; the composite index serves queries that filter by
                // cultivator and equipped slot together.
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_inventory_cultivator ON player_inventory(cultivatorId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_inventory_item ON player_inventory(itemDefId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_inventory_slot ON player_inventory(cultivatorId, equippedSlot)")

                // 玩家学习的神通
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS player_skills (
                        id TEXT NOT NULL PRIMARY KEY,
                        cultivatorId TEXT NOT NULL,
                        itemDefId TEXT NOT NULL,
                        learnedAt INTEGER NOT NULL,
                        FOREIGN KEY (cultivatorId) REFERENCES cultivators(id) ON DELETE CASCADE,
                        FOREIGN KEY (itemDefId) REFERENCES item_catalog(id) ON DELETE CASCADE
                    )
                """
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_skills_cultivator ON player_skills(cultivatorId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_skills_item ON player_skills(itemDefId)")

                // 玩家学习的功法
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS player_techniques (
                        id TEXT NOT NULL PRIMARY KEY,
                        cultivatorId TEXT NOT NULL,
                        itemDefId TEXT NOT NULL,
                        learnedAt INTEGER NOT NULL,
                        FOREIGN KEY (cultivatorId) REFERENCES cultivators(id) ON DELETE CASCADE,
                        FOREIGN KEY (itemDefId) REFERENCES item_catalog(id) ON DELETE CASCADE
                    )
                """
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_techniques_cultivator ON player_techniques(cultivatorId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_player_techniques_item ON player_techniques(itemDefId)")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // ALTER TABLE ADD COLUMN fails when the column already exists, so this step first
                // collects the current column names. They are lowercased because SQLite compares
                // column names case-insensitively, which lets a table that already has some of
                // these columns still migrate.
                val existingColumns = mutableSetOf<String>()
                val cursor = db.query("PRAGMA table_info(cultivators)")
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex("name")
                    do {
                        val columnName = cursor.getString(nameIndex)
                        existingColumns.add(columnName.lowercase(Locale.ROOT))
                    } while (cursor.moveToNext())
                }
                cursor.close()

                // Adds a NOT NULL column, splicing the default literal into raw SQL. For example,
                // addIfMissing("critDamage", "REAL", "1.5") on a table without that column runs
                // ALTER TABLE cultivators ADD COLUMN critDamage REAL NOT NULL DEFAULT 1.5, and
                // existing rows then read 1.5.
                fun addIfMissing(columnName: String, columnType: String, defaultValue: String) {
                    val key = columnName.lowercase(Locale.ROOT)
                    if (!existingColumns.contains(key)) {
                        db.execSQL("ALTER TABLE cultivators ADD COLUMN $columnName $columnType NOT NULL DEFAULT $defaultValue")
                    }
                }

                // Nullable columns need no default, so rows that existed before the migration read
                // NULL in them.
                fun addNullableIfMissing(columnName: String, columnType: String) {
                    val key = columnName.lowercase(Locale.ROOT)
                    if (!existingColumns.contains(key)) {
                        db.execSQL("ALTER TABLE cultivators ADD COLUMN $columnName $columnType")
                    }
                }

                // Defaults fill every existing row, so older cultivators start with, for example,
                // critDamage 1.5, hitRate 1.0 and maxSkills 4.
                addIfMissing("critRate", "REAL", "0.0")
                addIfMissing("critDamage", "REAL", "1.5")
                addIfMissing("damageReduction", "REAL", "0.0")
                addIfMissing("flatDamageReduction", "INTEGER", "0")
                addIfMissing("hitRate", "REAL", "1.0")
                addIfMissing("dodgeRate", "REAL", "0.0")
                addIfMissing("combatPower", "INTEGER", "0")

                addIfMissing("cultivationProgress_bottleneckState", "INTEGER", "0")
                addIfMissing("cultivationProgress_innerDemon", "INTEGER", "0")
                addIfMissing("cultivationProgress_deviationRisk", "INTEGER", "0")
                addIfMissing("cultivationProgress_epiphanyBuffExpiresAt", "INTEGER", "0")
                addIfMissing("maxSkills", "INTEGER", "4")
                addIfMissing("closedDoorYearsTotal", "INTEGER", "0")

                addNullableIfMissing("title", "TEXT")
                addNullableIfMissing("origin", "TEXT")
                addNullableIfMissing("personality", "TEXT")
                addNullableIfMissing("background", "TEXT")

                addIfMissing("activeBuffsJson", "TEXT", "\"[]\"")
                addIfMissing("preHeavenFatesJson", "TEXT", "\"[]\"")
            }
        }

        /**
         * Uses double-checked locking. The first read skips the lock once a database exists, and
         * the second read inside synchronized stops two threads that both saw null from building
         * two databases.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * Passing the application context keeps the cached database from holding on to a
         * short-lived context such as an Activity. fallbackToDestructiveMigration makes Room drop
         * and recreate all tables when no chain of registered migrations reaches version 5.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return try {
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "daoyou_database"
                ).addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .fallbackToDestructiveMigration()
                    .build()
            } catch (e: Exception) {
                // If the first build throws, the daoyou_database file is deleted and a builder
                // without migrations is used, so stored data is lost. This second build is not
                // wrapped in try, so an exception from it propagates to getInstance.
                context.deleteDatabase("daoyou_database")
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "daoyou_database"
                ).fallbackToDestructiveMigration()
                    .build()
            }
        }

        /**
         * Clears only the cached reference, outside the lock; the next getInstance call builds a
         * new AppDatabase.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
