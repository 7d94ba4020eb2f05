/*
 * Builds and opens the game's SQLite store through Room for nine tables: cultivators, their
 * retreat, breakthrough and battle logs, inventory, the item catalog, and per-cultivator items,
 * skills and techniques. createOpenHelper hands RoomOpenHelper a delegate that creates, drops and
 * validates this schema and reacts to open events. The delegate runs onOpen on each open, which
 * records the connection, turns on foreign keys and starts invalidation tracking, so the cascading
 * deletes declared in the schema take effect. DAO accessors build one instance each on first use
 * and share it across threads. clearAllTables empties every table in one transaction and then
 * compacts the file.
 */
package com.bravalin.insaitjoyball.zhutian.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravalin.insaitjoyball.zhutian.data.dao.BattleRecordDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.BattleRecordDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.BreakthroughHistoryDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.BreakthroughHistoryDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.CultivatorDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.CultivatorDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.InventoryDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.InventoryDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.ItemDefinitionDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.ItemDefinitionDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerInventoryDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerInventoryDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerSkillDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerSkillDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerTechniqueDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.PlayerTechniqueDao_Impl;
import com.bravalin.insaitjoyball.zhutian.data.dao.RetreatRecordDao;
import com.bravalin.insaitjoyball.zhutian.data.dao.RetreatRecordDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase that fixes the schema at version 5, checks that an existing file matches
 * it, and hands out one lazily built DAO per interface, each bound to this database object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Holds the single shared CultivatorDao once built. It is volatile so the unlocked first read in
  // the accessor sees either null or a fully constructed instance. The other DAO fields below
  // follow the same rule.
  private volatile CultivatorDao _cultivatorDao;

  private volatile RetreatRecordDao _retreatRecordDao;

  private volatile BreakthroughHistoryDao _breakthroughHistoryDao;

  private volatile BattleRecordDao _battleRecordDao;

  private volatile InventoryDao _inventoryDao;

  // Holds the shared ItemDefinitionDao. It starts null like every DAO field, and only its accessor
  // assigns it.
  private volatile ItemDefinitionDao _itemDefinitionDao;

  private volatile PlayerInventoryDao _playerInventoryDao;

  private volatile PlayerSkillDao _playerSkillDao;

  private volatile PlayerTechniqueDao _playerTechniqueDao;

  // Returns a SupportSQLiteOpenHelper that has not opened the database yet. The schema callbacks
  // defined here run later, the first time a readable or writable database is requested. Which
  // callback fires depends on whether the file is new, older, or already at version 5.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(5) declares schema version 5. The two strings passed after the delegate are the
    // identity hash and the legacy hash. RoomOpenHelper compares the identity hash with the one
    // stored in room_master_table, so it must stay equal to the literal that createAllTables
    // inserts. If the stored hash differs, validation or migration is triggered instead of a plain
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      // Runs for a brand-new file. It creates each table with its indices, then writes the
      // identity row that later opens check. Every statement uses IF NOT EXISTS, so running it
      // against a file that already has some tables skips those tables and leaves them unchanged.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The cultivators table is the parent of most other tables. Its primary key is a TEXT id,
        // so ids are caller-supplied strings rather than autoincrement numbers. Lists such as
        // skills, roots and buffs are stored as JSON text that may not be NULL. Only title,
        // origin, personality, background and the three equipment id columns may be NULL. The
        // equipment ids carry no foreign key, so nothing in the schema ties them to item_catalog.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cultivators` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `title` TEXT, `gender` TEXT NOT NULL, `origin` TEXT, `personality` TEXT, `background` TEXT, `realm` TEXT NOT NULL, `realmStage` TEXT NOT NULL, `age` INTEGER NOT NULL, `lifespan` INTEGER NOT NULL, `closedDoorYearsTotal` INTEGER NOT NULL, `status` TEXT NOT NULL, `hp` INTEGER NOT NULL, `maxHp` INTEGER NOT NULL, `mp` INTEGER NOT NULL, `maxMp` INTEGER NOT NULL, `spiritStones` INTEGER NOT NULL, `maxSkills` INTEGER NOT NULL, `spiritualRootsJson` TEXT NOT NULL, `preHeavenFatesJson` TEXT NOT NULL, `skillsJson` TEXT NOT NULL, `techniquesJson` TEXT NOT NULL, `artifactsJson` TEXT NOT NULL, `consumablesJson` TEXT NOT NULL, `materialsJson` TEXT NOT NULL, `activeBuffsJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `vitality` INTEGER NOT NULL, `spirit` INTEGER NOT NULL, `wisdom` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `willpower` INTEGER NOT NULL, `critRate` REAL NOT NULL, `critDamage` REAL NOT NULL, `damageReduction` REAL NOT NULL, `flatDamageReduction` INTEGER NOT NULL, `hitRate` REAL NOT NULL, `dodgeRate` REAL NOT NULL, `combatPower` INTEGER NOT NULL, `cultivationExp` INTEGER NOT NULL, `expCap` INTEGER NOT NULL, `comprehensionInsight` INTEGER NOT NULL, `breakthroughFailures` INTEGER NOT NULL, `bottleneckState` INTEGER NOT NULL, `innerDemon` INTEGER NOT NULL, `deviationRisk` INTEGER NOT NULL, `epiphanyBuffExpiresAt` INTEGER NOT NULL, `retreatStartTime` INTEGER NOT NULL, `retreatEndtime` INTEGER NOT NULL, `retreatGameYears` INTEGER NOT NULL, `weaponId` TEXT, `armorId` TEXT, `accessoryId` TEXT, PRIMARY KEY(`id`))");
        // Each retreat record belongs to one cultivator through cultivatorId with ON DELETE
        // CASCADE. Deleting a cultivator therefore deletes its retreat records, but only while
        // foreign_keys is ON, which onOpen sets. Success and epiphanyTriggered are stored as
        // INTEGER, and chance and roll as REAL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `retreat_records` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `realm` TEXT NOT NULL, `realmStage` TEXT NOT NULL, `years` INTEGER NOT NULL, `success` INTEGER NOT NULL, `chance` REAL NOT NULL, `roll` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `modifiers` TEXT NOT NULL, `expGained` INTEGER NOT NULL, `expBefore` INTEGER NOT NULL, `expAfter` INTEGER NOT NULL, `insightGained` INTEGER NOT NULL, `epiphanyTriggered` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This composite index leads with cultivatorId and then timestamp, so lookups filtered by
        // one cultivator can read its rows already ordered by time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_retreat_records_cultivatorId_timestamp` ON `retreat_records` (`cultivatorId`, `timestamp`)");
        // Breakthrough history also cascades from cultivators. Story is the only nullable column.
        // expProgress is REAL, while exp and insight amounts are INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `breakthrough_history` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `fromRealm` TEXT NOT NULL, `fromStage` TEXT NOT NULL, `toRealm` TEXT NOT NULL, `toStage` TEXT NOT NULL, `age` INTEGER NOT NULL, `yearsSpent` INTEGER NOT NULL, `story` TEXT, `expProgress` REAL NOT NULL, `insightValue` INTEGER NOT NULL, `expLostOnFailure` INTEGER NOT NULL, `breakthroughType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_breakthrough_history_cultivatorId_createdAt` ON `breakthrough_history` (`cultivatorId`, `createdAt`)");
        // Only cultivatorId is a foreign key here. opponentCultivatorId is plain nullable TEXT.
        // For example, deleting cultivator "c1" removes battles where cultivatorId is "c1", but
        // rows where "c1" was the opponent remain and keep the now-dangling id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `battle_records` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `challengeType` TEXT, `opponentCultivatorId` TEXT, `battleResult` TEXT NOT NULL, `battleReport` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_battle_records_cultivatorId_createdAt` ON `battle_records` (`cultivatorId`, `createdAt`)");
        // This second index lets battles be found by the opponent side, ordered by createdAt. It
        // exists alongside the index on cultivatorId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_battle_records_opponentCultivatorId_createdAt` ON `battle_records` (`opponentCultivatorId`, `createdAt`)");
        // The inventory table keeps artifacts, consumables and materials as NOT NULL text columns
        // in a single row. The unique index created next limits each cultivator to at most one
        // such row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `inventory` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `artifacts` TEXT NOT NULL, `consumables` TEXT NOT NULL, `materials` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Because the index is UNIQUE, a second inventory row with an existing cultivatorId
        // violates the constraint. What happens then depends on the conflict strategy of the
        // inserting statement.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_inventory_cultivatorId` ON `inventory` (`cultivatorId`)");
        // item_catalog has no foreign keys and is referenced by the player_* tables. manaCost,
        // cooldown and targetSelf are nullable INTEGER, so items without combat use can leave them
        // empty. isStackable is a NOT NULL INTEGER flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `item_catalog` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `subType` TEXT, `quality` TEXT NOT NULL, `realm` TEXT NOT NULL, `element` TEXT, `description` TEXT NOT NULL, `effectsJson` TEXT NOT NULL, `manaCost` INTEGER, `cooldown` INTEGER, `targetSelf` INTEGER, `slot` TEXT, `basePrice` INTEGER NOT NULL, `isStackable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each player_inventory row links a cultivator to a catalog item with a quantity. Both
        // foreign keys cascade, so removing either the owning cultivator or the catalog definition
        // deletes the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `player_inventory` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `itemDefId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `equippedSlot` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`itemDefId`) REFERENCES `item_catalog`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_inventory_cultivatorId` ON `player_inventory` (`cultivatorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_inventory_itemDefId` ON `player_inventory` (`itemDefId`)");
        // The index on cultivatorId and equippedSlot is not unique, so the schema itself allows
        // two rows of one cultivator to name the same slot. equippedSlot is nullable, and NULL
        // presumably means unequipped.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_inventory_cultivatorId_equippedSlot` ON `player_inventory` (`cultivatorId`, `equippedSlot`)");
        // player_skills and player_techniques share one shape: a link from a cultivator to a
        // catalog item plus a learnedAt value. Both cascade from either parent.
        db.execSQL("CREATE TABLE IF NOT EXISTS `player_skills` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `itemDefId` TEXT NOT NULL, `learnedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`itemDefId`) REFERENCES `item_catalog`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_skills_cultivatorId` ON `player_skills` (`cultivatorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_skills_itemDefId` ON `player_skills` (`itemDefId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `player_techniques` (`id` TEXT NOT NULL, `cultivatorId` TEXT NOT NULL, `itemDefId` TEXT NOT NULL, `learnedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`cultivatorId`) REFERENCES `cultivators`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`itemDefId`) REFERENCES `item_catalog`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_techniques_cultivatorId` ON `player_techniques` (`cultivatorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_player_techniques_itemDefId` ON `player_techniques` (`itemDefId`)");
        // Room's bookkeeping table holds the identity hash of the schema that wrote this file. It
        // is created last, after the entity tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key keeps exactly one identity row even if this runs
        // again. The hash literal must match the identity hash given to RoomOpenHelper, or the
        // next open will treat the schema as changed.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '34025e1589f97276bd6b2462d03054b9')");
      }

      // Runs when Room falls back to destroying the schema. It drops all nine entity tables by
      // name and leaves room_master_table in place. Afterwards every registered callback is told a
      // destructive migration happened, so listeners can reseed data.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `cultivators`");
        db.execSQL("DROP TABLE IF EXISTS `retreat_records`");
        db.execSQL("DROP TABLE IF EXISTS `breakthrough_history`");
        db.execSQL("DROP TABLE IF EXISTS `battle_records`");
        db.execSQL("DROP TABLE IF EXISTS `inventory`");
        db.execSQL("DROP TABLE IF EXISTS `item_catalog`");
        db.execSQL("DROP TABLE IF EXISTS `player_inventory`");
        db.execSQL("DROP TABLE IF EXISTS `player_skills`");
        db.execSQL("DROP TABLE IF EXISTS `player_techniques`");
        // mCallbacks is copied to a local once and may be null when no callbacks were registered.
        // The null check skips notification in that case.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Fires only for a newly created database, after the tables exist. It does no SQL of its own
      // and just forwards the event to every registered callback in list order.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, new or existing. The order matters: the connection is stored first so
      // that later work on this object uses it, foreign keys are turned on before any caller
      // query, and invalidation tracking is set up before callbacks see the database.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // This prepares the tracker from createInvalidationTracker against this connection, so
        // writes to the listed tables can later notify observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Called before migrations run. It removes full-text-search sync triggers so that table
      // changes during migration do not hit stale triggers.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Has nothing to restore after migration, since no triggers or derived objects are recreated
      // here.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Describes each table as Room expects it, reads the actual table with TableInfo.read, and
      // compares the two. It checks tables in a fixed order and returns at the first mismatch with
      // a message naming the table, its entity class, and the expected and found descriptions. It
      // returns a valid result only when all nine tables match.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map's initial capacity of 55 equals the number of cultivators columns. The Column
        // arguments are the name, the SQL type affinity, notNull, the primary-key position (1 for
        // the sole key column, 0 for others) and a default value, which is null for every column
        // here.
        final HashMap<String, TableInfo.Column> _columnsCultivators = new HashMap<String, TableInfo.Column>(55);
        // id is the only column with primary-key position 1, which matches PRIMARY KEY(`id`) in
        // the CREATE statement. A composite key would need positions 1, 2 and so on.
        _columnsCultivators.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here because title was created without NOT NULL. If this flag and the
        // CREATE statement disagree, every open would fail validation.
        _columnsCultivators.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("personality", new TableInfo.Column("personality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("background", new TableInfo.Column("background", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("realm", new TableInfo.Column("realm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("realmStage", new TableInfo.Column("realmStage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("lifespan", new TableInfo.Column("lifespan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("closedDoorYearsTotal", new TableInfo.Column("closedDoorYearsTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("hp", new TableInfo.Column("hp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("maxHp", new TableInfo.Column("maxHp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("mp", new TableInfo.Column("mp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("maxMp", new TableInfo.Column("maxMp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("spiritStones", new TableInfo.Column("spiritStones", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("maxSkills", new TableInfo.Column("maxSkills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("spiritualRootsJson", new TableInfo.Column("spiritualRootsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("preHeavenFatesJson", new TableInfo.Column("preHeavenFatesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("skillsJson", new TableInfo.Column("skillsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("techniquesJson", new TableInfo.Column("techniquesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("artifactsJson", new TableInfo.Column("artifactsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("consumablesJson", new TableInfo.Column("consumablesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("materialsJson", new TableInfo.Column("materialsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("activeBuffsJson", new TableInfo.Column("activeBuffsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("vitality", new TableInfo.Column("vitality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("spirit", new TableInfo.Column("spirit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("wisdom", new TableInfo.Column("wisdom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("willpower", new TableInfo.Column("willpower", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("critRate", new TableInfo.Column("critRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("critDamage", new TableInfo.Column("critDamage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("damageReduction", new TableInfo.Column("damageReduction", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("flatDamageReduction", new TableInfo.Column("flatDamageReduction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("hitRate", new TableInfo.Column("hitRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("dodgeRate", new TableInfo.Column("dodgeRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("combatPower", new TableInfo.Column("combatPower", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("cultivationExp", new TableInfo.Column("cultivationExp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("expCap", new TableInfo.Column("expCap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("comprehensionInsight", new TableInfo.Column("comprehensionInsight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("breakthroughFailures", new TableInfo.Column("breakthroughFailures", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("bottleneckState", new TableInfo.Column("bottleneckState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("innerDemon", new TableInfo.Column("innerDemon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("deviationRisk", new TableInfo.Column("deviationRisk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("epiphanyBuffExpiresAt", new TableInfo.Column("epiphanyBuffExpiresAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("retreatStartTime", new TableInfo.Column("retreatStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("retreatEndtime", new TableInfo.Column("retreatEndtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("retreatGameYears", new TableInfo.Column("retreatGameYears", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("weaponId", new TableInfo.Column("weaponId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("armorId", new TableInfo.Column("armorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCultivators.put("accessoryId", new TableInfo.Column("accessoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The cultivators table declares no foreign keys and no indices, so both expected sets are
        // empty with capacity 0.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCultivators = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCultivators = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCultivators = new TableInfo("cultivators", _columnsCultivators, _foreignKeysCultivators, _indicesCultivators);
        // Reads the live column, foreign-key and index metadata of the table from this connection,
        // so the comparison reflects what is really on disk.
        final TableInfo _existingCultivators = TableInfo.read(db, "cultivators");
        // One differing column type, nullability, key position, foreign key or index makes the
        // TableInfo objects unequal, and that stops validation right here.
        if (!_infoCultivators.equals(_existingCultivators)) {
          // The entity class named in the message is taken as written, so the message points a
          // maintainer at the class meant to map this table.
          return new RoomOpenHelper.ValidationResult(false, "cultivators(com.bravalin.insaitjoyball.zhutian.data.model.Cultivator).\n"
                  + " Expected:\n" + _infoCultivators + "\n"
                  + " Found:\n" + _existingCultivators);
        }
        // Fifteen columns are expected, matching the retreat_records CREATE statement one for one.
        final HashMap<String, TableInfo.Column> _columnsRetreatRecords = new HashMap<String, TableInfo.Column>(15);
        _columnsRetreatRecords.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("realm", new TableInfo.Column("realm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("realmStage", new TableInfo.Column("realmStage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("years", new TableInfo.Column("years", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("success", new TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("chance", new TableInfo.Column("chance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("roll", new TableInfo.Column("roll", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("modifiers", new TableInfo.Column("modifiers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("expGained", new TableInfo.Column("expGained", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("expBefore", new TableInfo.Column("expBefore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("expAfter", new TableInfo.Column("expAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("insightGained", new TableInfo.Column("insightGained", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetreatRecords.put("epiphanyTriggered", new TableInfo.Column("epiphanyTriggered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetreatRecords = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are the parent table, the on-delete action, the on-update
        // action, the child columns and the parent columns. CASCADE and NO ACTION must match the
        // REFERENCES clause exactly, since a table created with other actions would fail
        // validation.
        _foreignKeysRetreatRecords.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRetreatRecords = new HashSet<TableInfo.Index>(1);
        // Index arguments are the name, the unique flag, the columns and their sort orders. Both
        // columns are ascending, which matches a plain CREATE INDEX with no ASC or DESC given.
        _indicesRetreatRecords.add(new TableInfo.Index("index_retreat_records_cultivatorId_timestamp", false, Arrays.asList("cultivatorId", "timestamp"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRetreatRecords = new TableInfo("retreat_records", _columnsRetreatRecords, _foreignKeysRetreatRecords, _indicesRetreatRecords);
        final TableInfo _existingRetreatRecords = TableInfo.read(db, "retreat_records");
        if (!_infoRetreatRecords.equals(_existingRetreatRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "retreat_records(com.bravalin.insaitjoyball.zhutian.data.entity.RetreatRecord).\n"
                  + " Expected:\n" + _infoRetreatRecords + "\n"
                  + " Found:\n" + _existingRetreatRecords);
        }
        // Fourteen breakthrough_history columns are expected. Story is the single one with notNull
        // false.
        final HashMap<String, TableInfo.Column> _columnsBreakthroughHistory = new HashMap<String, TableInfo.Column>(14);
        _columnsBreakthroughHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("fromRealm", new TableInfo.Column("fromRealm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("fromStage", new TableInfo.Column("fromStage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("toRealm", new TableInfo.Column("toRealm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("toStage", new TableInfo.Column("toStage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("yearsSpent", new TableInfo.Column("yearsSpent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("story", new TableInfo.Column("story", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("expProgress", new TableInfo.Column("expProgress", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("insightValue", new TableInfo.Column("insightValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("expLostOnFailure", new TableInfo.Column("expLostOnFailure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("breakthroughType", new TableInfo.Column("breakthroughType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBreakthroughHistory.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBreakthroughHistory = new HashSet<TableInfo.ForeignKey>(1);
        // This is the same cascade from cultivators as for retreat records, so a cultivator's
        // breakthrough log is removed along with it.
        _foreignKeysBreakthroughHistory.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBreakthroughHistory = new HashSet<TableInfo.Index>(1);
        // The index is expected on cultivatorId and createdAt, matching the index that
        // createAllTables builds for this table.
        _indicesBreakthroughHistory.add(new TableInfo.Index("index_breakthrough_history_cultivatorId_createdAt", false, Arrays.asList("cultivatorId", "createdAt"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBreakthroughHistory = new TableInfo("breakthrough_history", _columnsBreakthroughHistory, _foreignKeysBreakthroughHistory, _indicesBreakthroughHistory);
        final TableInfo _existingBreakthroughHistory = TableInfo.read(db, "breakthrough_history");
        if (!_infoBreakthroughHistory.equals(_existingBreakthroughHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "breakthrough_history(com.bravalin.insaitjoyball.zhutian.data.entity.BreakthroughHistory).\n"
                  + " Expected:\n" + _infoBreakthroughHistory + "\n"
                  + " Found:\n" + _existingBreakthroughHistory);
        }
        // Seven battle_records columns. challengeType, opponentCultivatorId and battleReport are
        // the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsBattleRecords = new HashMap<String, TableInfo.Column>(7);
        _columnsBattleRecords.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattleRecords.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattleRecords.put("challengeType", new TableInfo.Column("challengeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattleRecords.put("opponentCultivatorId", new TableInfo.Column("opponentCultivatorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattleRecords.put("battleResult", new TableInfo.Column("battleResult", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattleRecords.put("battleReport", new TableInfo.Column("battleReport", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattleRecords.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBattleRecords = new HashSet<TableInfo.ForeignKey>(1);
        // Only one foreign key is expected. If opponentCultivatorId gained a foreign key on disk,
        // this set would no longer match.
        _foreignKeysBattleRecords.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        // The capacity is 2 because both battle indices, by cultivator and by opponent, must be
        // present for validation to pass.
        final HashSet<TableInfo.Index> _indicesBattleRecords = new HashSet<TableInfo.Index>(2);
        _indicesBattleRecords.add(new TableInfo.Index("index_battle_records_cultivatorId_createdAt", false, Arrays.asList("cultivatorId", "createdAt"), Arrays.asList("ASC", "ASC")));
        _indicesBattleRecords.add(new TableInfo.Index("index_battle_records_opponentCultivatorId_createdAt", false, Arrays.asList("opponentCultivatorId", "createdAt"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBattleRecords = new TableInfo("battle_records", _columnsBattleRecords, _foreignKeysBattleRecords, _indicesBattleRecords);
        final TableInfo _existingBattleRecords = TableInfo.read(db, "battle_records");
        if (!_infoBattleRecords.equals(_existingBattleRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "battle_records(com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord).\n"
                  + " Expected:\n" + _infoBattleRecords + "\n"
                  + " Found:\n" + _existingBattleRecords);
        }
        // Six inventory columns. The three collection columns are TEXT NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsInventory = new HashMap<String, TableInfo.Column>(6);
        _columnsInventory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("artifacts", new TableInfo.Column("artifacts", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("consumables", new TableInfo.Column("consumables", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("materials", new TableInfo.Column("materials", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventory = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysInventory.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesInventory = new HashSet<TableInfo.Index>(1);
        // The unique flag is true here, mirroring CREATE UNIQUE INDEX. A file whose index on
        // cultivatorId is not unique fails validation even when the columns match.
        _indicesInventory.add(new TableInfo.Index("index_inventory_cultivatorId", true, Arrays.asList("cultivatorId"), Arrays.asList("ASC")));
        final TableInfo _infoInventory = new TableInfo("inventory", _columnsInventory, _foreignKeysInventory, _indicesInventory);
        final TableInfo _existingInventory = TableInfo.read(db, "inventory");
        if (!_infoInventory.equals(_existingInventory)) {
          return new RoomOpenHelper.ValidationResult(false, "inventory(com.bravalin.insaitjoyball.zhutian.data.entity.Inventory).\n"
                  + " Expected:\n" + _infoInventory + "\n"
                  + " Found:\n" + _existingInventory);
        }
        // Fifteen item_catalog columns. This table has no foreign keys or indices, so it validates
        // on columns alone.
        final HashMap<String, TableInfo.Column> _columnsItemCatalog = new HashMap<String, TableInfo.Column>(15);
        _columnsItemCatalog.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("subType", new TableInfo.Column("subType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("quality", new TableInfo.Column("quality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("realm", new TableInfo.Column("realm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("element", new TableInfo.Column("element", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("effectsJson", new TableInfo.Column("effectsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // manaCost, cooldown and targetSelf are INTEGER with notNull false, matching the nullable
        // declarations in the CREATE statement.
        _columnsItemCatalog.put("manaCost", new TableInfo.Column("manaCost", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("cooldown", new TableInfo.Column("cooldown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("targetSelf", new TableInfo.Column("targetSelf", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("slot", new TableInfo.Column("slot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("basePrice", new TableInfo.Column("basePrice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCatalog.put("isStackable", new TableInfo.Column("isStackable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemCatalog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemCatalog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemCatalog = new TableInfo("item_catalog", _columnsItemCatalog, _foreignKeysItemCatalog, _indicesItemCatalog);
        final TableInfo _existingItemCatalog = TableInfo.read(db, "item_catalog");
        if (!_infoItemCatalog.equals(_existingItemCatalog)) {
          return new RoomOpenHelper.ValidationResult(false, "item_catalog(com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition).\n"
                  + " Expected:\n" + _infoItemCatalog + "\n"
                  + " Found:\n" + _existingItemCatalog);
        }
        // Six player_inventory columns. equippedSlot alone may be NULL.
        final HashMap<String, TableInfo.Column> _columnsPlayerInventory = new HashMap<String, TableInfo.Column>(6);
        _columnsPlayerInventory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerInventory.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerInventory.put("itemDefId", new TableInfo.Column("itemDefId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerInventory.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerInventory.put("equippedSlot", new TableInfo.Column("equippedSlot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerInventory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Two foreign keys are expected, one to cultivators and one to item_catalog. Both cascade
        // on delete and take no action on update.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerInventory = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPlayerInventory.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        _foreignKeysPlayerInventory.add(new TableInfo.ForeignKey("item_catalog", "CASCADE", "NO ACTION", Arrays.asList("itemDefId"), Arrays.asList("id")));
        // Three expected indices. A database created before the composite cultivatorId and
        // equippedSlot index existed would be reported here as a mismatch.
        final HashSet<TableInfo.Index> _indicesPlayerInventory = new HashSet<TableInfo.Index>(3);
        _indicesPlayerInventory.add(new TableInfo.Index("index_player_inventory_cultivatorId", false, Arrays.asList("cultivatorId"), Arrays.asList("ASC")));
        _indicesPlayerInventory.add(new TableInfo.Index("index_player_inventory_itemDefId", false, Arrays.asList("itemDefId"), Arrays.asList("ASC")));
        _indicesPlayerInventory.add(new TableInfo.Index("index_player_inventory_cultivatorId_equippedSlot", false, Arrays.asList("cultivatorId", "equippedSlot"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPlayerInventory = new TableInfo("player_inventory", _columnsPlayerInventory, _foreignKeysPlayerInventory, _indicesPlayerInventory);
        final TableInfo _existingPlayerInventory = TableInfo.read(db, "player_inventory");
        if (!_infoPlayerInventory.equals(_existingPlayerInventory)) {
          return new RoomOpenHelper.ValidationResult(false, "player_inventory(com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory).\n"
                  + " Expected:\n" + _infoPlayerInventory + "\n"
                  + " Found:\n" + _existingPlayerInventory);
        }
        // The four player_skills columns are all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPlayerSkills = new HashMap<String, TableInfo.Column>(4);
        _columnsPlayerSkills.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerSkills.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerSkills.put("itemDefId", new TableInfo.Column("itemDefId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerSkills.put("learnedAt", new TableInfo.Column("learnedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The same pair of cascading foreign keys as player_inventory. Removing a catalog item
        // therefore also removes every learned skill row that points at it.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerSkills = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPlayerSkills.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        _foreignKeysPlayerSkills.add(new TableInfo.ForeignKey("item_catalog", "CASCADE", "NO ACTION", Arrays.asList("itemDefId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlayerSkills = new HashSet<TableInfo.Index>(2);
        _indicesPlayerSkills.add(new TableInfo.Index("index_player_skills_cultivatorId", false, Arrays.asList("cultivatorId"), Arrays.asList("ASC")));
        _indicesPlayerSkills.add(new TableInfo.Index("index_player_skills_itemDefId", false, Arrays.asList("itemDefId"), Arrays.asList("ASC")));
        final TableInfo _infoPlayerSkills = new TableInfo("player_skills", _columnsPlayerSkills, _foreignKeysPlayerSkills, _indicesPlayerSkills);
        final TableInfo _existingPlayerSkills = TableInfo.read(db, "player_skills");
        if (!_infoPlayerSkills.equals(_existingPlayerSkills)) {
          return new RoomOpenHelper.ValidationResult(false, "player_skills(com.bravalin.insaitjoyball.zhutian.data.entity.PlayerSkill).\n"
                  + " Expected:\n" + _infoPlayerSkills + "\n"
                  + " Found:\n" + _existingPlayerSkills);
        }
        // player_techniques is expected to have the same four columns, keys and index layout as
        // player_skills, differing only in table and index names.
        final HashMap<String, TableInfo.Column> _columnsPlayerTechniques = new HashMap<String, TableInfo.Column>(4);
        _columnsPlayerTechniques.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerTechniques.put("cultivatorId", new TableInfo.Column("cultivatorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerTechniques.put("itemDefId", new TableInfo.Column("itemDefId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerTechniques.put("learnedAt", new TableInfo.Column("learnedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerTechniques = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPlayerTechniques.add(new TableInfo.ForeignKey("cultivators", "CASCADE", "NO ACTION", Arrays.asList("cultivatorId"), Arrays.asList("id")));
        _foreignKeysPlayerTechniques.add(new TableInfo.ForeignKey("item_catalog", "CASCADE", "NO ACTION", Arrays.asList("itemDefId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlayerTechniques = new HashSet<TableInfo.Index>(2);
        _indicesPlayerTechniques.add(new TableInfo.Index("index_player_techniques_cultivatorId", false, Arrays.asList("cultivatorId"), Arrays.asList("ASC")));
        _indicesPlayerTechniques.add(new TableInfo.Index("index_player_techniques_itemDefId", false, Arrays.asList("itemDefId"), Arrays.asList("ASC")));
        final TableInfo _infoPlayerTechniques = new TableInfo("player_techniques", _columnsPlayerTechniques, _foreignKeysPlayerTechniques, _indicesPlayerTechniques);
        final TableInfo _existingPlayerTechniques = TableInfo.read(db, "player_techniques");
        if (!_infoPlayerTechniques.equals(_existingPlayerTechniques)) {
          return new RoomOpenHelper.ValidationResult(false, "player_techniques(com.bravalin.insaitjoyball.zhutian.data.entity.PlayerTechnique).\n"
                  + " Expected:\n" + _infoPlayerTechniques + "\n"
                  + " Found:\n" + _existingPlayerTechniques);
        }
        // This point is reached only after all nine tables compared equal, so the open can proceed
        // with no error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "34025e1589f97276bd6b2462d03054b9", "e5613c3b89b0dac24169af5355e5ea3f");
    // The configuration carries the context, the file name from the Room configuration and the
    // callback built above. By the SupportSQLiteOpenHelper contract, a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the Room configuration builds the concrete helper. Returning it does
    // not open the file, since that happens on the first database request.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that maps table writes to observer notifications. It declares no full-text
  // shadow tables and no views, so both maps are empty. It lists all nine entity tables by the
  // same names used in the schema.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can be registered only for tables named in this list. A new table must be added
    // here as well as to the schema statements.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cultivators","retreat_records","breakthrough_history","battle_records","inventory","item_catalog","player_inventory","player_skills","player_techniques");
  }

  // Deletes every row from all nine tables in one transaction, then checkpoints and compacts the
  // file. It refuses to run on the main thread because it does blocking I/O.
  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, unless the Room configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened through the RoomDatabase methods, not directly on _db, so Room's
      // own transaction handling applies. The deletes then commit or roll back together.
      super.beginTransaction();
      // Deferring foreign-key checks to commit means the parent-first delete order cannot fail
      // partway through. By commit every table is empty, so no violation is left to report.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With foreign keys on, deleting cultivators already cascades into the child tables. The
      // later deletes still empty item_catalog and catch any rows the cascade did not reach.
      _db.execSQL("DELETE FROM `cultivators`");
      _db.execSQL("DELETE FROM `retreat_records`");
      _db.execSQL("DELETE FROM `breakthrough_history`");
      _db.execSQL("DELETE FROM `battle_records`");
      _db.execSQL("DELETE FROM `inventory`");
      _db.execSQL("DELETE FROM `item_catalog`");
      _db.execSQL("DELETE FROM `player_inventory`");
      _db.execSQL("DELETE FROM `player_skills`");
      _db.execSQL("DELETE FROM `player_techniques`");
      // This is reached only if all nine deletes succeeded. If any statement throws,
      // endTransaction in finally rolls back and every table keeps its rows.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not it was marked successful, so the connection is never
      // left inside this method's transaction.
      super.endTransaction();
      // A full WAL checkpoint moves the committed deletions into the main file before compaction.
      // The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // the deletes are still pending in it, so the compaction is skipped and the rows are simply
      // removed when that transaction commits.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation reports needing. Room
  // uses this map to check that the database builder supplied those converters.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CultivatorDao.class, CultivatorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetreatRecordDao.class, RetreatRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BreakthroughHistoryDao.class, BreakthroughHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BattleRecordDao.class, BattleRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InventoryDao.class, InventoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemDefinitionDao.class, ItemDefinitionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayerInventoryDao.class, PlayerInventoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayerSkillDao.class, PlayerSkillDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayerTechniqueDao.class, PlayerTechniqueDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so the returned set is empty.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations exist for this schema, so the list is empty. Moving from an older version
  // to 5 must go through whatever migration settings the Room configuration carries.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Uses double-checked locking. The unlocked read returns the cached DAO cheaply after the first
  // call. Otherwise the lock on this is taken and the field is checked again, so two threads
  // arriving together still build only one CultivatorDao_Impl. Each DAO is built with this
  // database as its source of connections.
  @Override
  public CultivatorDao cultivatorDao() {
    if (_cultivatorDao != null) {
      return _cultivatorDao;
    } else {
      synchronized(this) {
        if(_cultivatorDao == null) {
          _cultivatorDao = new CultivatorDao_Impl(this);
        }
        return _cultivatorDao;
      }
    }
  }

  // Uses the same lazy single-instance pattern, locked on this database object, for the
  // retreat-record DAO.
  @Override
  public RetreatRecordDao retreatRecordDao() {
    if (_retreatRecordDao != null) {
      return _retreatRecordDao;
    } else {
      synchronized(this) {
        if(_retreatRecordDao == null) {
          _retreatRecordDao = new RetreatRecordDao_Impl(this);
        }
        return _retreatRecordDao;
      }
    }
  }

  // Locks on the same monitor as the other accessors, so building different DAOs at the same time
  // is serialized, which is harmless since each build is a single constructor call.
  @Override
  public BreakthroughHistoryDao breakthroughHistoryDao() {
    if (_breakthroughHistoryDao != null) {
      return _breakthroughHistoryDao;
    } else {
      synchronized(this) {
        if(_breakthroughHistoryDao == null) {
          _breakthroughHistoryDao = new BreakthroughHistoryDao_Impl(this);
        }
        return _breakthroughHistoryDao;
      }
    }
  }

  // Once _battleRecordDao is set it is never replaced, so every caller shares one
  // BattleRecordDao_Impl for the life of this database object.
  @Override
  public BattleRecordDao battleRecordDao() {
    if (_battleRecordDao != null) {
      return _battleRecordDao;
    } else {
      synchronized(this) {
        if(_battleRecordDao == null) {
          _battleRecordDao = new BattleRecordDao_Impl(this);
        }
        return _battleRecordDao;
      }
    }
  }

  // The inside check is needed because another thread may have assigned _inventoryDao between the
  // unlocked read and acquiring the lock.
  @Override
  public InventoryDao inventoryDao() {
    if (_inventoryDao != null) {
      return _inventoryDao;
    } else {
      synchronized(this) {
        if(_inventoryDao == null) {
          _inventoryDao = new InventoryDao_Impl(this);
        }
        return _inventoryDao;
      }
    }
  }

  // Returns the catalog DAO. The first call builds ItemDefinitionDao_Impl bound to this database,
  // and later calls return the cached instance without locking.
  @Override
  public ItemDefinitionDao itemDefinitionDao() {
    if (_itemDefinitionDao != null) {
      return _itemDefinitionDao;
    } else {
      synchronized(this) {
        if(_itemDefinitionDao == null) {
          _itemDefinitionDao = new ItemDefinitionDao_Impl(this);
        }
        return _itemDefinitionDao;
      }
    }
  }

  // Uses the same pattern for the player inventory DAO. Returning from inside the synchronized
  // block reads the field while the lock is still held.
  @Override
  public PlayerInventoryDao playerInventoryDao() {
    if (_playerInventoryDao != null) {
      return _playerInventoryDao;
    } else {
      synchronized(this) {
        if(_playerInventoryDao == null) {
          _playerInventoryDao = new PlayerInventoryDao_Impl(this);
        }
        return _playerInventoryDao;
      }
    }
  }

  // Builds PlayerSkillDao_Impl at most once. The volatile write inside the lock publishes it to
  // later unlocked readers.
  @Override
  public PlayerSkillDao playerSkillDao() {
    if (_playerSkillDao != null) {
      return _playerSkillDao;
    } else {
      synchronized(this) {
        if(_playerSkillDao == null) {
          _playerSkillDao = new PlayerSkillDao_Impl(this);
        }
        return _playerSkillDao;
      }
    }
  }

  // Is the last DAO accessor and follows the same two-step check. Adding a DAO to AppDatabase
  // needs a matching volatile field and accessor built the same way.
  @Override
  public PlayerTechniqueDao playerTechniqueDao() {
    if (_playerTechniqueDao != null) {
      return _playerTechniqueDao;
    } else {
      synchronized(this) {
        if(_playerTechniqueDao == null) {
          _playerTechniqueDao = new PlayerTechniqueDao_Impl(this);
        }
        return _playerTechniqueDao;
      }
    }
  }
}
