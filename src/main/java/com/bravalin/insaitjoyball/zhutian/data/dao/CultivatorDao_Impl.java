/*
 * Maps Cultivator objects to and from the cultivators table of a Room database, and exposes each
 * operation as a coroutine call that takes a Continuation and runs through CoroutinesRoom.execute.
 * Whole-row writes go through three entity adapters built in the constructor. These bind
 * fifty-five columns in one fixed order, spread the nested Attributes, CultivationProgress and
 * EquippedItems objects over flat columns, and turn enums into text through one shared Converters
 * instance. Single-column updates reuse shared statements that must be acquired, bound, run inside
 * a transaction and released. Reads bind a pooled RoomSQLiteQuery, look up every column by name,
 * rebuild the nested objects and the Cultivator, and return null or an empty list when nothing
 * matches.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravalin.insaitjoyball.zhutian.data.Converters;
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes;
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress;
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator;
import com.bravalin.insaitjoyball.zhutian.data.model.EquippedItems;
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType;
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage;
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements CultivatorDao for one RoomDatabase. Every public method wraps its work in a Callable
 * and hands it to CoroutinesRoom.execute, which decides where the Callable runs and delivers its
 * result to the Continuation. That result is Unit for writes, a Cultivator or null for single-row
 * reads, and a list for multi-row reads. Writes pass true as the transaction flag and also open
 * their own transaction. Reads pass false and open none.
 */
@SuppressWarnings("unchecked")
public final class CultivatorDao_Impl implements CultivatorDao {
  /**
   * The one database that every adapter, shared statement and query in this class is bound to. It
   * also supplies the beginTransaction, setTransactionSuccessful and endTransaction calls that
   * bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Cultivator as one row. Its SQL below sets the rule for conflicts with rows that
   * already exist.
   */
  private final EntityInsertionAdapter<Cultivator> __insertionAdapterOfCultivator;

  /**
   * Deletes by the id column alone, so a Cultivator passed for deletion needs only a correct id.
   * Its other fields never have to match the stored row.
   */
  private final EntityDeletionOrUpdateAdapter<Cultivator> __deletionAdapterOfCultivator;

  /**
   * Overwrites all fifty-five columns of the row whose id equals the entity's id. It never creates
   * a row.
   */
  private final EntityDeletionOrUpdateAdapter<Cultivator> __updateAdapterOfCultivator;

  /**
   * Each shared statement in the fields below holds one fixed SQL text and hands out a compiled
   * statement through acquire. The caller must hand it back through release, because while one
   * caller holds it, a second acquire gets a separate, newly compiled statement instead of the
   * shared one.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Backs addSpiritStones, whose SQL adds to the stored balance instead of writing a new total.
   */
  private final SharedSQLiteStatement __preparedStmtOfAddSpiritStones;

  /**
   * Backs updateCultivationExp. It sets an absolute value, which differs from the relative update
   * of spirit stones above.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCultivationExp;

  private final SharedSQLiteStatement __preparedStmtOfUpdateComprehensionInsight;

  /**
   * Backs updateRealm, which sets realm and realmStage together in one statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRealm;

  /**
   * Backs updateHpMp. It writes current hp and mp only and leaves maxHp and maxMp untouched.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateHpMp;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  /**
   * Backs updateAllStatus. Its SQL has no WHERE clause, so it touches every row in the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllStatus;

  /**
   * This field and the four after it each back one method that replaces a single JSON text column
   * of one row by id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateArtifactsJson;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConsumablesJson;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMaterialsJson;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSkillsJson;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTechniquesJson;

  /**
   * The single Converters instance used by every bind and read path for gender, realm and realm
   * stage. Because the same instance handles both directions, an enum written as text on insert is
   * parsed back by the matching method on read.
   */
  private final Converters __converters = new Converters();

  /**
   * Builds the three entity adapters and thirteen shared statements once per DAO instance. None of
   * them runs SQL here, so constructing the DAO is cheap, and each SQL text is compiled only when
   * its statement is first acquired.
   */
  public CultivatorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs the INSERT text with a bind method that fills its fifty-five
    // placeholders from one Cultivator.
    this.__insertionAdapterOfCultivator = new EntityInsertionAdapter<Cultivator>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE means that if the new row collides with an existing row on a unique
        // constraint, SQLite removes that row and writes this one. Insert therefore also works as
        // a full overwrite. The column list and the fifty-five placeholders must stay in the same
        // order as the bind calls below. A new column has to be added here, in both bind methods,
        // in the update SQL, and in every read path.
        return "INSERT OR REPLACE INTO `cultivators` (`id`,`name`,`title`,`gender`,`origin`,`personality`,`background`,`realm`,`realmStage`,`age`,`lifespan`,`closedDoorYearsTotal`,`status`,`hp`,`maxHp`,`mp`,`maxMp`,`spiritStones`,`maxSkills`,`spiritualRootsJson`,`preHeavenFatesJson`,`skillsJson`,`techniquesJson`,`artifactsJson`,`consumablesJson`,`materialsJson`,`activeBuffsJson`,`createdAt`,`updatedAt`,`vitality`,`spirit`,`wisdom`,`speed`,`willpower`,`critRate`,`critDamage`,`damageReduction`,`flatDamageReduction`,`hitRate`,`dodgeRate`,`combatPower`,`cultivationExp`,`expCap`,`comprehensionInsight`,`breakthroughFailures`,`bottleneckState`,`innerDemon`,`deviationRisk`,`epiphanyBuffExpiresAt`,`retreatStartTime`,`retreatEndtime`,`retreatGameYears`,`weaponId`,`armorId`,`accessoryId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders by position. Positions 1 to 29 hold the top-level Cultivator fields, 30
      // to 41 the Attributes, 42 to 52 the CultivationProgress, and 53 to 55 the EquippedItems
      // ids, matching the column list one to one.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Cultivator entity) {
        // id and name are bound with no null check, so the entity must supply non-null values for
        // them. The same holds for gender, realm, realmStage, status and all eight JSON columns.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getName());
        // title is one of four nullable top-level text columns, together with origin, personality
        // and background. A null value becomes SQL NULL rather than any string.
        if (entity.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getTitle());
        }
        // Converters turns the enum into its stored text. The read paths parse that text back with
        // toGenderType, so the two conversions must stay inverse to each other, or a saved row
        // would read back as a different gender or fail to parse.
        stmt.bindString(4, __converters.fromGenderType(entity.getGender()));
        if (entity.getOrigin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getOrigin());
        }
        // personality and background follow the same null rule as title. The read paths restore a
        // Java null from SQL NULL with isNull.
        if (entity.getPersonality() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getPersonality());
        }
        if (entity.getBackground() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getBackground());
        }
        // realm and realmStage are stored as separate text columns, each through its own
        // converter. updateRealm below writes the same two columns from raw strings instead,
        // without Converters.
        stmt.bindString(8, __converters.fromRealmType(entity.getRealm()));
        stmt.bindString(9, __converters.fromRealmStage(entity.getRealmStage()));
        // int fields are widened to long because SupportSQLiteStatement binds only long, double,
        // String, blob and null. The read paths narrow them back with getInt.
        stmt.bindLong(10, (long) entity.getAge());
        stmt.bindLong(11, (long) entity.getLifespan());
        stmt.bindLong(12, (long) entity.getClosedDoorYearsTotal());
        // status is required text. getActive compares it with the fixed text 'active', so the
        // exact spelling stored here decides whether getActive finds the row.
        stmt.bindString(13, entity.getStatus());
        stmt.bindLong(14, (long) entity.getHp());
        stmt.bindLong(15, (long) entity.getMaxHp());
        stmt.bindLong(16, (long) entity.getMp());
        stmt.bindLong(17, (long) entity.getMaxMp());
        // spiritStones is already a long, so it needs no cast. addSpiritStones changes this same
        // column in place.
        stmt.bindLong(18, entity.getSpiritStones());
        stmt.bindLong(19, (long) entity.getMaxSkills());
        // JSON columns are stored as plain text. Nothing in this class parses, checks or merges
        // their contents.
        stmt.bindString(20, entity.getSpiritualRootsJson());
        stmt.bindString(21, entity.getPreHeavenFatesJson());
        stmt.bindString(22, entity.getSkillsJson());
        stmt.bindString(23, entity.getTechniquesJson());
        stmt.bindString(24, entity.getArtifactsJson());
        stmt.bindString(25, entity.getConsumablesJson());
        stmt.bindString(26, entity.getMaterialsJson());
        stmt.bindString(27, entity.getActiveBuffsJson());
        // createdAt and updatedAt are longs. getLatest sorts on them, updatedAt first, so the
        // values written here decide which row that query returns.
        stmt.bindLong(28, entity.getCreatedAt());
        stmt.bindLong(29, entity.getUpdatedAt());
        // The embedded Attributes object is fetched once and its fields are spread over columns 30
        // to 41. A null Attributes would throw at the first getter call, before anything is
        // written.
        final Attributes _tmpAttributes = entity.getAttributes();
        stmt.bindLong(30, (long) _tmpAttributes.getVitality());
        stmt.bindLong(31, (long) _tmpAttributes.getSpirit());
        stmt.bindLong(32, (long) _tmpAttributes.getWisdom());
        stmt.bindLong(33, (long) _tmpAttributes.getSpeed());
        stmt.bindLong(34, (long) _tmpAttributes.getWillpower());
        // The rate fields are bound as doubles and read back with getDouble, so fractions such as
        // 0.15 survive. flatDamageReduction and combatPower sit among them but are ints.
        stmt.bindDouble(35, _tmpAttributes.getCritRate());
        stmt.bindDouble(36, _tmpAttributes.getCritDamage());
        stmt.bindDouble(37, _tmpAttributes.getDamageReduction());
        stmt.bindLong(38, (long) _tmpAttributes.getFlatDamageReduction());
        stmt.bindDouble(39, _tmpAttributes.getHitRate());
        stmt.bindDouble(40, _tmpAttributes.getDodgeRate());
        stmt.bindLong(41, (long) _tmpAttributes.getCombatPower());
        // CultivationProgress fills columns 42 to 52. cultivationExp and comprehensionInsight can
        // also be rewritten on their own through the shared statements.
        final CultivationProgress _tmpCultivationProgress = entity.getCultivationProgress();
        // cultivationExp and expCap are longs and need no cast, unlike the int fields around them.
        stmt.bindLong(42, _tmpCultivationProgress.getCultivationExp());
        stmt.bindLong(43, _tmpCultivationProgress.getExpCap());
        stmt.bindLong(44, (long) _tmpCultivationProgress.getComprehensionInsight());
        stmt.bindLong(45, (long) _tmpCultivationProgress.getBreakthroughFailures());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers treat any
        // non-zero value as true.
        final int _tmp = _tmpCultivationProgress.getBottleneckState() ? 1 : 0;
        stmt.bindLong(46, (long) _tmp);
        final int _tmp_1 = _tmpCultivationProgress.getInnerDemon() ? 1 : 0;
        stmt.bindLong(47, (long) _tmp_1);
        // deviationRisk is an int, while the three fields after it are longs bound without a cast.
        stmt.bindLong(48, (long) _tmpCultivationProgress.getDeviationRisk());
        stmt.bindLong(49, _tmpCultivationProgress.getEpiphanyBuffExpiresAt());
        stmt.bindLong(50, _tmpCultivationProgress.getRetreatStartTime());
        stmt.bindLong(51, _tmpCultivationProgress.getRetreatEndtime());
        stmt.bindLong(52, (long) _tmpCultivationProgress.getRetreatGameYears());
        // Each equipment id may be null, which leaves its column NULL. The read paths rebuild
        // EquippedItems with the same nulls.
        final EquippedItems _tmpEquipped = entity.getEquipped();
        if (_tmpEquipped.getWeaponId() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindString(53, _tmpEquipped.getWeaponId());
        }
        if (_tmpEquipped.getArmorId() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, _tmpEquipped.getArmorId());
        }
        if (_tmpEquipped.getAccessoryId() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, _tmpEquipped.getAccessoryId());
        }
      }
    };
    // The delete adapter needs only the id placeholder filled.
    this.__deletionAdapterOfCultivator = new EntityDeletionOrUpdateAdapter<Cultivator>(__db) {
      @Override
      protected String createQuery() {
        // Deletes by id alone. If no row has that id, the statement changes nothing and raises no
        // error.
        return "DELETE FROM `cultivators` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Cultivator entity) {
        // Only the id is bound, so a Cultivator whose other fields are out of date still deletes
        // the stored row that has its id.
        stmt.bindString(1, entity.getId());
      }
    };
    // The update adapter binds the same fifty-five values as the insertion adapter, plus the id
    // once more for the WHERE clause.
    this.__updateAdapterOfCultivator = new EntityDeletionOrUpdateAdapter<Cultivator>(__db) {
      @Override
      protected String createQuery() {
        // UPDATE OR ABORT means a constraint violation stops this statement and undoes its
        // changes. The SET clause rewrites every column, including id with its own value. The
        // target row is found through the 56th placeholder, so an entity whose id is not in the
        // table updates no row.
        return "UPDATE OR ABORT `cultivators` SET `id` = ?,`name` = ?,`title` = ?,`gender` = ?,`origin` = ?,`personality` = ?,`background` = ?,`realm` = ?,`realmStage` = ?,`age` = ?,`lifespan` = ?,`closedDoorYearsTotal` = ?,`status` = ?,`hp` = ?,`maxHp` = ?,`mp` = ?,`maxMp` = ?,`spiritStones` = ?,`maxSkills` = ?,`spiritualRootsJson` = ?,`preHeavenFatesJson` = ?,`skillsJson` = ?,`techniquesJson` = ?,`artifactsJson` = ?,`consumablesJson` = ?,`materialsJson` = ?,`activeBuffsJson` = ?,`createdAt` = ?,`updatedAt` = ?,`vitality` = ?,`spirit` = ?,`wisdom` = ?,`speed` = ?,`willpower` = ?,`critRate` = ?,`critDamage` = ?,`damageReduction` = ?,`flatDamageReduction` = ?,`hitRate` = ?,`dodgeRate` = ?,`combatPower` = ?,`cultivationExp` = ?,`expCap` = ?,`comprehensionInsight` = ?,`breakthroughFailures` = ?,`bottleneckState` = ?,`innerDemon` = ?,`deviationRisk` = ?,`epiphanyBuffExpiresAt` = ?,`retreatStartTime` = ?,`retreatEndtime` = ?,`retreatGameYears` = ?,`weaponId` = ?,`armorId` = ?,`accessoryId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Cultivator entity) {
        // Positions 1 to 55 repeat the insertion layout exactly. The two bind methods must stay in
        // step: a column handled in only one of them would be written by insert but not by update,
        // or the other way round.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getName());
        if (entity.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getTitle());
        }
        // Uses the same converter as the insertion path, so a row rewritten by update stays
        // readable by toGenderType.
        stmt.bindString(4, __converters.fromGenderType(entity.getGender()));
        if (entity.getOrigin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getOrigin());
        }
        if (entity.getPersonality() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getPersonality());
        }
        if (entity.getBackground() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getBackground());
        }
        // Same converters as the insertion path. Realm and stage written here read back through
        // toRealmType and toRealmStage.
        stmt.bindString(8, __converters.fromRealmType(entity.getRealm()));
        stmt.bindString(9, __converters.fromRealmStage(entity.getRealmStage()));
        stmt.bindLong(10, (long) entity.getAge());
        stmt.bindLong(11, (long) entity.getLifespan());
        stmt.bindLong(12, (long) entity.getClosedDoorYearsTotal());
        stmt.bindString(13, entity.getStatus());
        stmt.bindLong(14, (long) entity.getHp());
        stmt.bindLong(15, (long) entity.getMaxHp());
        stmt.bindLong(16, (long) entity.getMp());
        stmt.bindLong(17, (long) entity.getMaxMp());
        stmt.bindLong(18, entity.getSpiritStones());
        stmt.bindLong(19, (long) entity.getMaxSkills());
        stmt.bindString(20, entity.getSpiritualRootsJson());
        stmt.bindString(21, entity.getPreHeavenFatesJson());
        stmt.bindString(22, entity.getSkillsJson());
        stmt.bindString(23, entity.getTechniquesJson());
        stmt.bindString(24, entity.getArtifactsJson());
        stmt.bindString(25, entity.getConsumablesJson());
        stmt.bindString(26, entity.getMaterialsJson());
        stmt.bindString(27, entity.getActiveBuffsJson());
        stmt.bindLong(28, entity.getCreatedAt());
        stmt.bindLong(29, entity.getUpdatedAt());
        // The nested objects are flattened exactly as in the insertion adapter, at positions 30 to
        // 55.
        final Attributes _tmpAttributes = entity.getAttributes();
        stmt.bindLong(30, (long) _tmpAttributes.getVitality());
        stmt.bindLong(31, (long) _tmpAttributes.getSpirit());
        stmt.bindLong(32, (long) _tmpAttributes.getWisdom());
        stmt.bindLong(33, (long) _tmpAttributes.getSpeed());
        stmt.bindLong(34, (long) _tmpAttributes.getWillpower());
        stmt.bindDouble(35, _tmpAttributes.getCritRate());
        stmt.bindDouble(36, _tmpAttributes.getCritDamage());
        stmt.bindDouble(37, _tmpAttributes.getDamageReduction());
        stmt.bindLong(38, (long) _tmpAttributes.getFlatDamageReduction());
        stmt.bindDouble(39, _tmpAttributes.getHitRate());
        stmt.bindDouble(40, _tmpAttributes.getDodgeRate());
        stmt.bindLong(41, (long) _tmpAttributes.getCombatPower());
        final CultivationProgress _tmpCultivationProgress = entity.getCultivationProgress();
        stmt.bindLong(42, _tmpCultivationProgress.getCultivationExp());
        stmt.bindLong(43, _tmpCultivationProgress.getExpCap());
        stmt.bindLong(44, (long) _tmpCultivationProgress.getComprehensionInsight());
        stmt.bindLong(45, (long) _tmpCultivationProgress.getBreakthroughFailures());
        // Same 1 or 0 encoding as on insert. Any non-zero value reads back as true.
        final int _tmp = _tmpCultivationProgress.getBottleneckState() ? 1 : 0;
        stmt.bindLong(46, (long) _tmp);
        final int _tmp_1 = _tmpCultivationProgress.getInnerDemon() ? 1 : 0;
        stmt.bindLong(47, (long) _tmp_1);
        stmt.bindLong(48, (long) _tmpCultivationProgress.getDeviationRisk());
        stmt.bindLong(49, _tmpCultivationProgress.getEpiphanyBuffExpiresAt());
        stmt.bindLong(50, _tmpCultivationProgress.getRetreatStartTime());
        stmt.bindLong(51, _tmpCultivationProgress.getRetreatEndtime());
        stmt.bindLong(52, (long) _tmpCultivationProgress.getRetreatGameYears());
        final EquippedItems _tmpEquipped = entity.getEquipped();
        if (_tmpEquipped.getWeaponId() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindString(53, _tmpEquipped.getWeaponId());
        }
        if (_tmpEquipped.getArmorId() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, _tmpEquipped.getArmorId());
        }
        if (_tmpEquipped.getAccessoryId() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, _tmpEquipped.getAccessoryId());
        }
        // The 56th value fills the WHERE clause. Position 1 binds the same id, so the SET clause
        // never changes a row's key.
        stmt.bindString(56, entity.getId());
      }
    };
    // Creates the statement used by deleteById.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the delete adapter but takes the id directly, so a caller need
        // not load the Cultivator first.
        final String _query = "DELETE FROM cultivators WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAddSpiritStones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The addition happens in SQL, so the balance is never read into Java and written back.
        // With a stored 100 and an amount of 25, the row becomes 125. With an amount of -30 it
        // becomes 70. The statement itself applies no floor or ceiling to the result.
        final String _query = "UPDATE cultivators SET spiritStones = spiritStones + ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCultivationExp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes an absolute value. A caller that wants to add experience must compute the new
        // total first, for example reading 4000 and passing 4500 to add 500.
        final String _query = "UPDATE cultivators SET cultivationExp = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateComprehensionInsight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Also an absolute write. The stored insight becomes exactly the value given.
        final String _query = "UPDATE cultivators SET comprehensionInsight = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRealm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes realm and stage in one statement, so a row never holds a new realm with an old
        // stage from this call. The values arrive as raw strings that skip Converters, so they
        // must be text that toRealmType and toRealmStage accept, or later reads of this row depend
        // on how those converters treat unknown text.
        final String _query = "UPDATE cultivators SET realm = ?, realmStage = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHpMp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets current hp and mp together in one statement. maxHp and maxMp are not part of it.
        final String _query = "UPDATE cultivators SET hp = ?, mp = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes one row's status by id. Writing 'active' here makes the row a match for
        // getActive.
        final String _query = "UPDATE cultivators SET status = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row gets the same status. On an empty table it changes
        // nothing and raises no error.
        final String _query = "UPDATE cultivators SET status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateArtifactsJson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Replaces the whole artifactsJson text. The caller must serialise the complete
        // collection, because nothing here merges with the stored value.
        final String _query = "UPDATE cultivators SET artifactsJson = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConsumablesJson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same whole-value replacement for consumablesJson. The other JSON columns keep their
        // stored text.
        final String _query = "UPDATE cultivators SET consumablesJson = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMaterialsJson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Replaces materialsJson as a whole string.
        final String _query = "UPDATE cultivators SET materialsJson = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSkillsJson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Replaces skillsJson. maxSkills is a separate int column that this statement leaves
        // unchanged.
        final String _query = "UPDATE cultivators SET skillsJson = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTechniquesJson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Replaces techniquesJson as a whole string.
        final String _query = "UPDATE cultivators SET techniquesJson = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the insertion adapter inside an explicit transaction. setTransactionSuccessful is reached
   * only if insert returns normally. If insert throws, endTransaction in the finally block rolls
   * the work back, and the exception reaches the caller through the Continuation.
   */
  @Override
  public Object insert(final Cultivator cultivator,
      final Continuation<? super Unit> $completion) {
    // With true as the transaction flag, CoroutinesRoom.execute runs the Callable on Room's
    // transaction dispatcher. A call made while a transaction is already open on this database
    // runs directly instead.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Because of OR REPLACE, this call never fails on a duplicate id: it overwrites the
          // existing row with every column of the new entity.
          __insertionAdapterOfCultivator.insert(cultivator);
          // Marks the work to be committed. Without this call, endTransaction would roll the
          // insert back even though no exception occurred.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the row matching the given Cultivator's id. A Cultivator absent from the table leaves
   * the table unchanged and raises no error.
   */
  @Override
  public Object delete(final Cultivator cultivator, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's id into the delete statement and runs it once.
          __deletionAdapterOfCultivator.handle(cultivator);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Writes every column of an existing row. Unlike insert, it never creates a row, so an entity
   * whose id is missing from the table changes nothing.
   */
  @Override
  public Object update(final Cultivator cultivator, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Any constraint violation during the UPDATE OR ABORT surfaces as an exception here. The
          // finally block then ends the transaction without commit.
          __updateAdapterOfCultivator.handle(cultivator);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Follows the pattern used by every single-statement write below: acquire the shared statement,
   * bind, begin the transaction, execute, mark success, end the transaction, and release. The
   * release sits in the outer finally, so the statement is handed back even when the transaction
   * throws.
   */
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire comes before binding, because each call needs the statement it will execute to
        // be the one it binds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // Placeholders are numbered from 1, in the order they appear in the SQL text.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete runs the DELETE. An id that matches nothing affects zero rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Handing the statement back lets the next caller reuse the compiled statement rather
          // than compile a new one.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Adds amount to one row's spiritStones inside a transaction. A negative amount subtracts. An id
   * that matches no row leaves the table unchanged.
   */
  @Override
  public Object addSpiritStones(final String id, final long amount,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddSpiritStones.acquire();
        int _argIndex = 1;
        // amount fills placeholder 1, the term in the sum, and id fills placeholder 2, the WHERE
        // clause. The order follows the SQL text.
        _stmt.bindLong(_argIndex, amount);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfAddSpiritStones.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets cultivationExp of one row to exp. For example, updateCultivationExp(id, 5000) leaves the
   * column at exactly 5000 whatever it held before. expCap is not touched, so nothing here
   * compares the two.
   */
  @Override
  public Object updateCultivationExp(final String id, final long exp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCultivationExp.acquire();
        int _argIndex = 1;
        // exp is already a long, matching the long column that the read paths fetch with getLong.
        _stmt.bindLong(_argIndex, exp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateCultivationExp.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets comprehensionInsight of one row to insight. The int is widened to long by bindLong and
   * read back with getInt.
   */
  @Override
  public Object updateComprehensionInsight(final String id, final int insight,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateComprehensionInsight.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, insight);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateComprehensionInsight.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets realm and stage of one row by id. Both strings are bound as given, with no conversion.
   */
  @Override
  public Object updateRealm(final String id, final String realm, final String stage,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRealm.acquire();
        int _argIndex = 1;
        // Binding order follows the SQL: realm at 1, stage at 2, id at 3.
        _stmt.bindString(_argIndex, realm);
        _argIndex = 2;
        _stmt.bindString(_argIndex, stage);
        _argIndex = 3;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateRealm.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets hp and mp of one row in one statement. Range rules, such as hp not exceeding maxHp, are
   * left to the caller, because the statement writes the values as given.
   */
  @Override
  public Object updateHpMp(final String id, final int hp, final int mp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHpMp.acquire();
        int _argIndex = 1;
        // hp fills 1, mp fills 2 and id fills 3. Swapping the first two would store each value in
        // the other column.
        _stmt.bindLong(_argIndex, hp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, mp);
        _argIndex = 3;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateHpMp.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets one row's status. Only rows holding exactly 'active' are found by getActive.
   */
  @Override
  public Object updateStatus(final String id, final String status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, status);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets every row's status in one statement inside one transaction. Either all rows change or, on
   * failure, none do.
   */
  @Override
  public Object updateAllStatus(final String status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllStatus.acquire();
        int _argIndex = 1;
        // The only placeholder is the new status. No id is bound, because the SQL selects no
        // single row.
        _stmt.bindString(_argIndex, status);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAllStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes only artifactsJson. The other JSON columns and updatedAt keep their stored values, so
   * getLatest, which sorts on updatedAt, does not reflect this change unless the caller also
   * updates that column through update or insert.
   */
  @Override
  public Object updateArtifactsJson(final String id, final String json,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateArtifactsJson.acquire();
        int _argIndex = 1;
        // The json text fills placeholder 1 and the id fills placeholder 2. The text is bound with
        // bindString and has no null branch, unlike the nullable columns in the adapters.
        _stmt.bindString(_argIndex, json);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateArtifactsJson.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes only consumablesJson of one row, with the same acquire, transaction and release
   * sequence as updateArtifactsJson.
   */
  @Override
  public Object updateConsumablesJson(final String id, final String json,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Each JSON method acquires its own shared statement, so calls for different columns do
        // not compete for the same compiled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConsumablesJson.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, json);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateConsumablesJson.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes only materialsJson of one row. updatedAt is left unchanged, as with the other JSON
   * setters.
   */
  @Override
  public Object updateMaterialsJson(final String id, final String json,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMaterialsJson.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, json);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateMaterialsJson.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes only skillsJson of one row.
   */
  @Override
  public Object updateSkillsJson(final String id, final String json,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSkillsJson.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, json);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSkillsJson.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes only techniquesJson of one row.
   */
  @Override
  public Object updateTechniquesJson(final String id, final String json,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTechniquesJson.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, json);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateTechniquesJson.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Reads the row whose id matches, or null if there is none. The pooled query is acquired with
   * one argument slot and bound before execute is called. The CancellationSignal is handed to
   * execute, which cancels it if the coroutine is cancelled. The false flag opens no transaction
   * for this read.
   */
  @Override
  public Object getById(final String id, final Continuation<? super Cultivator> $completion) {
    final String _sql = "SELECT * FROM cultivators WHERE id = ?";
    // The second argument is the number of placeholders. The pool may hand back a query object
    // used before, so the binding below sets its only slot again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Cultivator>() {
      @Override
      public Cultivator call() throws Exception {
        // The bound query runs here. With false as the copy flag, the cursor is read directly
        // rather than first copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read, so the physical
          // column order of the table does not matter. A missing column throws at this point,
          // which turns a schema mismatch into an immediate failure instead of wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfPersonality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfLifespan = CursorUtil.getColumnIndexOrThrow(_cursor, "lifespan");
          final int _cursorIndexOfClosedDoorYearsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDoorYearsTotal");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfMaxHp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHp");
          final int _cursorIndexOfMp = CursorUtil.getColumnIndexOrThrow(_cursor, "mp");
          final int _cursorIndexOfMaxMp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMp");
          final int _cursorIndexOfSpiritStones = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritStones");
          final int _cursorIndexOfMaxSkills = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSkills");
          final int _cursorIndexOfSpiritualRootsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritualRootsJson");
          final int _cursorIndexOfPreHeavenFatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "preHeavenFatesJson");
          final int _cursorIndexOfSkillsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "skillsJson");
          final int _cursorIndexOfTechniquesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "techniquesJson");
          final int _cursorIndexOfArtifactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "artifactsJson");
          final int _cursorIndexOfConsumablesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "consumablesJson");
          final int _cursorIndexOfMaterialsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsJson");
          final int _cursorIndexOfActiveBuffsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "activeBuffsJson");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVitality = CursorUtil.getColumnIndexOrThrow(_cursor, "vitality");
          final int _cursorIndexOfSpirit = CursorUtil.getColumnIndexOrThrow(_cursor, "spirit");
          final int _cursorIndexOfWisdom = CursorUtil.getColumnIndexOrThrow(_cursor, "wisdom");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfWillpower = CursorUtil.getColumnIndexOrThrow(_cursor, "willpower");
          final int _cursorIndexOfCritRate = CursorUtil.getColumnIndexOrThrow(_cursor, "critRate");
          final int _cursorIndexOfCritDamage = CursorUtil.getColumnIndexOrThrow(_cursor, "critDamage");
          final int _cursorIndexOfDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "damageReduction");
          final int _cursorIndexOfFlatDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "flatDamageReduction");
          final int _cursorIndexOfHitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hitRate");
          final int _cursorIndexOfDodgeRate = CursorUtil.getColumnIndexOrThrow(_cursor, "dodgeRate");
          final int _cursorIndexOfCombatPower = CursorUtil.getColumnIndexOrThrow(_cursor, "combatPower");
          final int _cursorIndexOfCultivationExp = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivationExp");
          final int _cursorIndexOfExpCap = CursorUtil.getColumnIndexOrThrow(_cursor, "expCap");
          final int _cursorIndexOfComprehensionInsight = CursorUtil.getColumnIndexOrThrow(_cursor, "comprehensionInsight");
          final int _cursorIndexOfBreakthroughFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughFailures");
          final int _cursorIndexOfBottleneckState = CursorUtil.getColumnIndexOrThrow(_cursor, "bottleneckState");
          final int _cursorIndexOfInnerDemon = CursorUtil.getColumnIndexOrThrow(_cursor, "innerDemon");
          final int _cursorIndexOfDeviationRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "deviationRisk");
          final int _cursorIndexOfEpiphanyBuffExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyBuffExpiresAt");
          final int _cursorIndexOfRetreatStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatStartTime");
          final int _cursorIndexOfRetreatEndtime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatEndtime");
          final int _cursorIndexOfRetreatGameYears = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatGameYears");
          final int _cursorIndexOfWeaponId = CursorUtil.getColumnIndexOrThrow(_cursor, "weaponId");
          final int _cursorIndexOfArmorId = CursorUtil.getColumnIndexOrThrow(_cursor, "armorId");
          final int _cursorIndexOfAccessoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryId");
          final Cultivator _result;
          // moveToFirst returns false on an empty cursor, and the method then returns null instead
          // of throwing. Only the first row is read.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            // isNull guards the nullable columns, so an SQL NULL comes back as a Java null. The
            // required columns are read without such a check.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final GenderType _tmpGender;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGender);
            // Parses the stored text back into GenderType through the same Converters instance the
            // bind paths use.
            _tmpGender = __converters.toGenderType(_tmp);
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpPersonality;
            if (_cursor.isNull(_cursorIndexOfPersonality)) {
              _tmpPersonality = null;
            } else {
              _tmpPersonality = _cursor.getString(_cursorIndexOfPersonality);
            }
            final String _tmpBackground;
            if (_cursor.isNull(_cursorIndexOfBackground)) {
              _tmpBackground = null;
            } else {
              _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
            }
            final RealmType _tmpRealm;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRealm);
            // Realm and stage are parsed separately, so a row written by updateRealm with text a
            // converter does not accept is affected here.
            _tmpRealm = __converters.toRealmType(_tmp_1);
            final RealmStage _tmpRealmStage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealmStage);
            _tmpRealmStage = __converters.toRealmStage(_tmp_2);
            final int _tmpAge;
            // Integer columns come back through getInt, the reverse of the widening to long on
            // bind. Values written through this class start as ints, so they return unchanged.
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpLifespan;
            _tmpLifespan = _cursor.getInt(_cursorIndexOfLifespan);
            final int _tmpClosedDoorYearsTotal;
            _tmpClosedDoorYearsTotal = _cursor.getInt(_cursorIndexOfClosedDoorYearsTotal);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpHp;
            _tmpHp = _cursor.getInt(_cursorIndexOfHp);
            final int _tmpMaxHp;
            _tmpMaxHp = _cursor.getInt(_cursorIndexOfMaxHp);
            final int _tmpMp;
            _tmpMp = _cursor.getInt(_cursorIndexOfMp);
            final int _tmpMaxMp;
            _tmpMaxMp = _cursor.getInt(_cursorIndexOfMaxMp);
            final long _tmpSpiritStones;
            // spiritStones is read as a long, so balances raised by addSpiritStones beyond int
            // range still read back intact.
            _tmpSpiritStones = _cursor.getLong(_cursorIndexOfSpiritStones);
            final int _tmpMaxSkills;
            _tmpMaxSkills = _cursor.getInt(_cursorIndexOfMaxSkills);
            final String _tmpSpiritualRootsJson;
            _tmpSpiritualRootsJson = _cursor.getString(_cursorIndexOfSpiritualRootsJson);
            final String _tmpPreHeavenFatesJson;
            _tmpPreHeavenFatesJson = _cursor.getString(_cursorIndexOfPreHeavenFatesJson);
            final String _tmpSkillsJson;
            _tmpSkillsJson = _cursor.getString(_cursorIndexOfSkillsJson);
            final String _tmpTechniquesJson;
            _tmpTechniquesJson = _cursor.getString(_cursorIndexOfTechniquesJson);
            final String _tmpArtifactsJson;
            _tmpArtifactsJson = _cursor.getString(_cursorIndexOfArtifactsJson);
            final String _tmpConsumablesJson;
            _tmpConsumablesJson = _cursor.getString(_cursorIndexOfConsumablesJson);
            final String _tmpMaterialsJson;
            _tmpMaterialsJson = _cursor.getString(_cursorIndexOfMaterialsJson);
            final String _tmpActiveBuffsJson;
            _tmpActiveBuffsJson = _cursor.getString(_cursorIndexOfActiveBuffsJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpVitality;
            _tmpVitality = _cursor.getInt(_cursorIndexOfVitality);
            final int _tmpSpirit;
            _tmpSpirit = _cursor.getInt(_cursorIndexOfSpirit);
            final int _tmpWisdom;
            _tmpWisdom = _cursor.getInt(_cursorIndexOfWisdom);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpWillpower;
            _tmpWillpower = _cursor.getInt(_cursorIndexOfWillpower);
            final double _tmpCritRate;
            // Rates come back through getDouble, keeping fractional values such as 0.15 exactly as
            // they were bound.
            _tmpCritRate = _cursor.getDouble(_cursorIndexOfCritRate);
            final double _tmpCritDamage;
            _tmpCritDamage = _cursor.getDouble(_cursorIndexOfCritDamage);
            final double _tmpDamageReduction;
            _tmpDamageReduction = _cursor.getDouble(_cursorIndexOfDamageReduction);
            final int _tmpFlatDamageReduction;
            _tmpFlatDamageReduction = _cursor.getInt(_cursorIndexOfFlatDamageReduction);
            final double _tmpHitRate;
            _tmpHitRate = _cursor.getDouble(_cursorIndexOfHitRate);
            final double _tmpDodgeRate;
            _tmpDodgeRate = _cursor.getDouble(_cursorIndexOfDodgeRate);
            final int _tmpCombatPower;
            _tmpCombatPower = _cursor.getInt(_cursorIndexOfCombatPower);
            final Attributes _tmpAttributes;
            // Attributes is rebuilt from twelve values passed by position, in the same order as
            // columns 30 to 41.
            _tmpAttributes = new Attributes(_tmpVitality,_tmpSpirit,_tmpWisdom,_tmpSpeed,_tmpWillpower,_tmpCritRate,_tmpCritDamage,_tmpDamageReduction,_tmpFlatDamageReduction,_tmpHitRate,_tmpDodgeRate,_tmpCombatPower);
            final long _tmpCultivationExp;
            _tmpCultivationExp = _cursor.getLong(_cursorIndexOfCultivationExp);
            final long _tmpExpCap;
            _tmpExpCap = _cursor.getLong(_cursorIndexOfExpCap);
            final int _tmpComprehensionInsight;
            _tmpComprehensionInsight = _cursor.getInt(_cursorIndexOfComprehensionInsight);
            final int _tmpBreakthroughFailures;
            _tmpBreakthroughFailures = _cursor.getInt(_cursorIndexOfBreakthroughFailures);
            final boolean _tmpBottleneckState;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBottleneckState);
            // Any non-zero value counts as true, so a stored 1 or 2 reads as true and only 0 reads
            // as false.
            _tmpBottleneckState = _tmp_3 != 0;
            final boolean _tmpInnerDemon;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInnerDemon);
            _tmpInnerDemon = _tmp_4 != 0;
            final int _tmpDeviationRisk;
            _tmpDeviationRisk = _cursor.getInt(_cursorIndexOfDeviationRisk);
            final long _tmpEpiphanyBuffExpiresAt;
            _tmpEpiphanyBuffExpiresAt = _cursor.getLong(_cursorIndexOfEpiphanyBuffExpiresAt);
            final long _tmpRetreatStartTime;
            _tmpRetreatStartTime = _cursor.getLong(_cursorIndexOfRetreatStartTime);
            final long _tmpRetreatEndtime;
            _tmpRetreatEndtime = _cursor.getLong(_cursorIndexOfRetreatEndtime);
            final int _tmpRetreatGameYears;
            _tmpRetreatGameYears = _cursor.getInt(_cursorIndexOfRetreatGameYears);
            final CultivationProgress _tmpCultivationProgress;
            // CultivationProgress is rebuilt from eleven values in column order, with the two
            // booleans decoded just above.
            _tmpCultivationProgress = new CultivationProgress(_tmpCultivationExp,_tmpExpCap,_tmpComprehensionInsight,_tmpBreakthroughFailures,_tmpBottleneckState,_tmpInnerDemon,_tmpDeviationRisk,_tmpEpiphanyBuffExpiresAt,_tmpRetreatStartTime,_tmpRetreatEndtime,_tmpRetreatGameYears);
            final String _tmpWeaponId;
            if (_cursor.isNull(_cursorIndexOfWeaponId)) {
              _tmpWeaponId = null;
            } else {
              _tmpWeaponId = _cursor.getString(_cursorIndexOfWeaponId);
            }
            final String _tmpArmorId;
            if (_cursor.isNull(_cursorIndexOfArmorId)) {
              _tmpArmorId = null;
            } else {
              _tmpArmorId = _cursor.getString(_cursorIndexOfArmorId);
            }
            final String _tmpAccessoryId;
            if (_cursor.isNull(_cursorIndexOfAccessoryId)) {
              _tmpAccessoryId = null;
            } else {
              _tmpAccessoryId = _cursor.getString(_cursorIndexOfAccessoryId);
            }
            final EquippedItems _tmpEquipped;
            // EquippedItems keeps any null slot ids exactly as the isNull checks returned them.
            _tmpEquipped = new EquippedItems(_tmpWeaponId,_tmpArmorId,_tmpAccessoryId);
            // The Cultivator constructor takes its arguments in a different order from the column
            // list: attributes follows maxMp, progress follows maxSkills, and equipped follows
            // techniquesJson. This list must follow the constructor exactly, because fields of the
            // same type placed wrongly would compile and end up in the wrong properties.
            _result = new Cultivator(_tmpId,_tmpName,_tmpTitle,_tmpGender,_tmpOrigin,_tmpPersonality,_tmpBackground,_tmpRealm,_tmpRealmStage,_tmpAge,_tmpLifespan,_tmpClosedDoorYearsTotal,_tmpStatus,_tmpHp,_tmpMaxHp,_tmpMp,_tmpMaxMp,_tmpAttributes,_tmpSpiritStones,_tmpMaxSkills,_tmpCultivationProgress,_tmpSpiritualRootsJson,_tmpPreHeavenFatesJson,_tmpSkillsJson,_tmpTechniquesJson,_tmpEquipped,_tmpArtifactsJson,_tmpConsumablesJson,_tmpMaterialsJson,_tmpActiveBuffsJson,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            // No row has this id.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if mapping throws, so the
          // query object can return to the pool for later reads.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Reads one row whose status is exactly 'active', or null if none has it. The status text is
   * fixed in the SQL, and SQLite's default = comparison is case-sensitive, so 'Active' would not
   * match.
   */
  @Override
  public Object getActive(final Continuation<? super Cultivator> $completion) {
    // Without ORDER BY, if several rows hold 'active', the row kept by LIMIT 1 is whichever SQLite
    // yields first, which is not defined.
    final String _sql = "SELECT * FROM cultivators WHERE status = 'active' LIMIT 1";
    // Zero argument slots, since the SQL has no placeholder to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Cultivator>() {
      @Override
      public Cultivator call() throws Exception {
        // The query runs without a transaction, so it can run alongside the single-row status
        // writes above, each in its own call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every read method looks up the same fifty-five names. Renaming a column means changing
          // each lookup list as well as the adapters.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfPersonality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfLifespan = CursorUtil.getColumnIndexOrThrow(_cursor, "lifespan");
          final int _cursorIndexOfClosedDoorYearsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDoorYearsTotal");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfMaxHp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHp");
          final int _cursorIndexOfMp = CursorUtil.getColumnIndexOrThrow(_cursor, "mp");
          final int _cursorIndexOfMaxMp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMp");
          final int _cursorIndexOfSpiritStones = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritStones");
          final int _cursorIndexOfMaxSkills = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSkills");
          final int _cursorIndexOfSpiritualRootsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritualRootsJson");
          final int _cursorIndexOfPreHeavenFatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "preHeavenFatesJson");
          final int _cursorIndexOfSkillsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "skillsJson");
          final int _cursorIndexOfTechniquesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "techniquesJson");
          final int _cursorIndexOfArtifactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "artifactsJson");
          final int _cursorIndexOfConsumablesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "consumablesJson");
          final int _cursorIndexOfMaterialsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsJson");
          final int _cursorIndexOfActiveBuffsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "activeBuffsJson");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVitality = CursorUtil.getColumnIndexOrThrow(_cursor, "vitality");
          final int _cursorIndexOfSpirit = CursorUtil.getColumnIndexOrThrow(_cursor, "spirit");
          final int _cursorIndexOfWisdom = CursorUtil.getColumnIndexOrThrow(_cursor, "wisdom");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfWillpower = CursorUtil.getColumnIndexOrThrow(_cursor, "willpower");
          final int _cursorIndexOfCritRate = CursorUtil.getColumnIndexOrThrow(_cursor, "critRate");
          final int _cursorIndexOfCritDamage = CursorUtil.getColumnIndexOrThrow(_cursor, "critDamage");
          final int _cursorIndexOfDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "damageReduction");
          final int _cursorIndexOfFlatDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "flatDamageReduction");
          final int _cursorIndexOfHitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hitRate");
          final int _cursorIndexOfDodgeRate = CursorUtil.getColumnIndexOrThrow(_cursor, "dodgeRate");
          final int _cursorIndexOfCombatPower = CursorUtil.getColumnIndexOrThrow(_cursor, "combatPower");
          final int _cursorIndexOfCultivationExp = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivationExp");
          final int _cursorIndexOfExpCap = CursorUtil.getColumnIndexOrThrow(_cursor, "expCap");
          final int _cursorIndexOfComprehensionInsight = CursorUtil.getColumnIndexOrThrow(_cursor, "comprehensionInsight");
          final int _cursorIndexOfBreakthroughFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughFailures");
          final int _cursorIndexOfBottleneckState = CursorUtil.getColumnIndexOrThrow(_cursor, "bottleneckState");
          final int _cursorIndexOfInnerDemon = CursorUtil.getColumnIndexOrThrow(_cursor, "innerDemon");
          final int _cursorIndexOfDeviationRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "deviationRisk");
          final int _cursorIndexOfEpiphanyBuffExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyBuffExpiresAt");
          final int _cursorIndexOfRetreatStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatStartTime");
          final int _cursorIndexOfRetreatEndtime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatEndtime");
          final int _cursorIndexOfRetreatGameYears = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatGameYears");
          final int _cursorIndexOfWeaponId = CursorUtil.getColumnIndexOrThrow(_cursor, "weaponId");
          final int _cursorIndexOfArmorId = CursorUtil.getColumnIndexOrThrow(_cursor, "armorId");
          final int _cursorIndexOfAccessoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryId");
          final Cultivator _result;
          // An empty result, for example after updateAllStatus has set every row to some other
          // value, gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final GenderType _tmpGender;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGender);
            // Gender text from a row that has been through updateStatus or updateHpMp is
            // unchanged, because those statements write other columns only.
            _tmpGender = __converters.toGenderType(_tmp);
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpPersonality;
            if (_cursor.isNull(_cursorIndexOfPersonality)) {
              _tmpPersonality = null;
            } else {
              _tmpPersonality = _cursor.getString(_cursorIndexOfPersonality);
            }
            final String _tmpBackground;
            if (_cursor.isNull(_cursorIndexOfBackground)) {
              _tmpBackground = null;
            } else {
              _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
            }
            final RealmType _tmpRealm;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_1);
            final RealmStage _tmpRealmStage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealmStage);
            _tmpRealmStage = __converters.toRealmStage(_tmp_2);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpLifespan;
            _tmpLifespan = _cursor.getInt(_cursorIndexOfLifespan);
            final int _tmpClosedDoorYearsTotal;
            _tmpClosedDoorYearsTotal = _cursor.getInt(_cursorIndexOfClosedDoorYearsTotal);
            final String _tmpStatus;
            // The status read back is whatever text the row holds. Since the WHERE clause matched
            // it, it equals 'active' here.
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpHp;
            _tmpHp = _cursor.getInt(_cursorIndexOfHp);
            final int _tmpMaxHp;
            _tmpMaxHp = _cursor.getInt(_cursorIndexOfMaxHp);
            final int _tmpMp;
            _tmpMp = _cursor.getInt(_cursorIndexOfMp);
            final int _tmpMaxMp;
            _tmpMaxMp = _cursor.getInt(_cursorIndexOfMaxMp);
            final long _tmpSpiritStones;
            _tmpSpiritStones = _cursor.getLong(_cursorIndexOfSpiritStones);
            final int _tmpMaxSkills;
            _tmpMaxSkills = _cursor.getInt(_cursorIndexOfMaxSkills);
            final String _tmpSpiritualRootsJson;
            _tmpSpiritualRootsJson = _cursor.getString(_cursorIndexOfSpiritualRootsJson);
            final String _tmpPreHeavenFatesJson;
            _tmpPreHeavenFatesJson = _cursor.getString(_cursorIndexOfPreHeavenFatesJson);
            final String _tmpSkillsJson;
            _tmpSkillsJson = _cursor.getString(_cursorIndexOfSkillsJson);
            final String _tmpTechniquesJson;
            _tmpTechniquesJson = _cursor.getString(_cursorIndexOfTechniquesJson);
            final String _tmpArtifactsJson;
            _tmpArtifactsJson = _cursor.getString(_cursorIndexOfArtifactsJson);
            final String _tmpConsumablesJson;
            _tmpConsumablesJson = _cursor.getString(_cursorIndexOfConsumablesJson);
            final String _tmpMaterialsJson;
            _tmpMaterialsJson = _cursor.getString(_cursorIndexOfMaterialsJson);
            final String _tmpActiveBuffsJson;
            _tmpActiveBuffsJson = _cursor.getString(_cursorIndexOfActiveBuffsJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpVitality;
            _tmpVitality = _cursor.getInt(_cursorIndexOfVitality);
            final int _tmpSpirit;
            _tmpSpirit = _cursor.getInt(_cursorIndexOfSpirit);
            final int _tmpWisdom;
            _tmpWisdom = _cursor.getInt(_cursorIndexOfWisdom);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpWillpower;
            _tmpWillpower = _cursor.getInt(_cursorIndexOfWillpower);
            final double _tmpCritRate;
            _tmpCritRate = _cursor.getDouble(_cursorIndexOfCritRate);
            final double _tmpCritDamage;
            _tmpCritDamage = _cursor.getDouble(_cursorIndexOfCritDamage);
            final double _tmpDamageReduction;
            _tmpDamageReduction = _cursor.getDouble(_cursorIndexOfDamageReduction);
            final int _tmpFlatDamageReduction;
            _tmpFlatDamageReduction = _cursor.getInt(_cursorIndexOfFlatDamageReduction);
            final double _tmpHitRate;
            _tmpHitRate = _cursor.getDouble(_cursorIndexOfHitRate);
            final double _tmpDodgeRate;
            _tmpDodgeRate = _cursor.getDouble(_cursorIndexOfDodgeRate);
            final int _tmpCombatPower;
            _tmpCombatPower = _cursor.getInt(_cursorIndexOfCombatPower);
            final Attributes _tmpAttributes;
            _tmpAttributes = new Attributes(_tmpVitality,_tmpSpirit,_tmpWisdom,_tmpSpeed,_tmpWillpower,_tmpCritRate,_tmpCritDamage,_tmpDamageReduction,_tmpFlatDamageReduction,_tmpHitRate,_tmpDodgeRate,_tmpCombatPower);
            final long _tmpCultivationExp;
            _tmpCultivationExp = _cursor.getLong(_cursorIndexOfCultivationExp);
            final long _tmpExpCap;
            _tmpExpCap = _cursor.getLong(_cursorIndexOfExpCap);
            final int _tmpComprehensionInsight;
            _tmpComprehensionInsight = _cursor.getInt(_cursorIndexOfComprehensionInsight);
            final int _tmpBreakthroughFailures;
            _tmpBreakthroughFailures = _cursor.getInt(_cursorIndexOfBreakthroughFailures);
            final boolean _tmpBottleneckState;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBottleneckState);
            // Decodes the same 1 or 0 encoding used by both bind methods.
            _tmpBottleneckState = _tmp_3 != 0;
            final boolean _tmpInnerDemon;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInnerDemon);
            _tmpInnerDemon = _tmp_4 != 0;
            final int _tmpDeviationRisk;
            _tmpDeviationRisk = _cursor.getInt(_cursorIndexOfDeviationRisk);
            final long _tmpEpiphanyBuffExpiresAt;
            _tmpEpiphanyBuffExpiresAt = _cursor.getLong(_cursorIndexOfEpiphanyBuffExpiresAt);
            final long _tmpRetreatStartTime;
            _tmpRetreatStartTime = _cursor.getLong(_cursorIndexOfRetreatStartTime);
            final long _tmpRetreatEndtime;
            _tmpRetreatEndtime = _cursor.getLong(_cursorIndexOfRetreatEndtime);
            final int _tmpRetreatGameYears;
            _tmpRetreatGameYears = _cursor.getInt(_cursorIndexOfRetreatGameYears);
            final CultivationProgress _tmpCultivationProgress;
            _tmpCultivationProgress = new CultivationProgress(_tmpCultivationExp,_tmpExpCap,_tmpComprehensionInsight,_tmpBreakthroughFailures,_tmpBottleneckState,_tmpInnerDemon,_tmpDeviationRisk,_tmpEpiphanyBuffExpiresAt,_tmpRetreatStartTime,_tmpRetreatEndtime,_tmpRetreatGameYears);
            final String _tmpWeaponId;
            if (_cursor.isNull(_cursorIndexOfWeaponId)) {
              _tmpWeaponId = null;
            } else {
              _tmpWeaponId = _cursor.getString(_cursorIndexOfWeaponId);
            }
            final String _tmpArmorId;
            if (_cursor.isNull(_cursorIndexOfArmorId)) {
              _tmpArmorId = null;
            } else {
              _tmpArmorId = _cursor.getString(_cursorIndexOfArmorId);
            }
            final String _tmpAccessoryId;
            if (_cursor.isNull(_cursorIndexOfAccessoryId)) {
              _tmpAccessoryId = null;
            } else {
              _tmpAccessoryId = _cursor.getString(_cursorIndexOfAccessoryId);
            }
            final EquippedItems _tmpEquipped;
            _tmpEquipped = new EquippedItems(_tmpWeaponId,_tmpArmorId,_tmpAccessoryId);
            // Built with the same argument order as in getById. Both must change together if the
            // Cultivator constructor changes.
            _result = new Cultivator(_tmpId,_tmpName,_tmpTitle,_tmpGender,_tmpOrigin,_tmpPersonality,_tmpBackground,_tmpRealm,_tmpRealmStage,_tmpAge,_tmpLifespan,_tmpClosedDoorYearsTotal,_tmpStatus,_tmpHp,_tmpMaxHp,_tmpMp,_tmpMaxMp,_tmpAttributes,_tmpSpiritStones,_tmpMaxSkills,_tmpCultivationProgress,_tmpSpiritualRootsJson,_tmpPreHeavenFatesJson,_tmpSkillsJson,_tmpTechniquesJson,_tmpEquipped,_tmpArtifactsJson,_tmpConsumablesJson,_tmpMaterialsJson,_tmpActiveBuffsJson,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cleanup runs whether or not a row was found.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the row with the largest updatedAt, breaking ties with the largest createdAt. For rows
   * A (updatedAt 500, createdAt 100) and B (updatedAt 500, createdAt 200), B wins. If A had
   * updatedAt 600, A would win whatever its createdAt.
   */
  @Override
  public Object getLatest(final Continuation<? super Cultivator> $completion) {
    // Both sort keys are descending, so the newest timestamps come first and LIMIT 1 keeps only
    // that row.
    final String _sql = "SELECT * FROM cultivators ORDER BY updatedAt DESC, createdAt DESC LIMIT 1";
    // No placeholders are bound, since the ordering is fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Cultivator>() {
      @Override
      public Cultivator call() throws Exception {
        // The sort happens in SQLite. Only one row comes back, so Java never sees the other rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfPersonality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfLifespan = CursorUtil.getColumnIndexOrThrow(_cursor, "lifespan");
          final int _cursorIndexOfClosedDoorYearsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDoorYearsTotal");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfMaxHp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHp");
          final int _cursorIndexOfMp = CursorUtil.getColumnIndexOrThrow(_cursor, "mp");
          final int _cursorIndexOfMaxMp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMp");
          final int _cursorIndexOfSpiritStones = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritStones");
          final int _cursorIndexOfMaxSkills = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSkills");
          final int _cursorIndexOfSpiritualRootsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritualRootsJson");
          final int _cursorIndexOfPreHeavenFatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "preHeavenFatesJson");
          final int _cursorIndexOfSkillsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "skillsJson");
          final int _cursorIndexOfTechniquesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "techniquesJson");
          final int _cursorIndexOfArtifactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "artifactsJson");
          final int _cursorIndexOfConsumablesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "consumablesJson");
          final int _cursorIndexOfMaterialsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsJson");
          final int _cursorIndexOfActiveBuffsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "activeBuffsJson");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVitality = CursorUtil.getColumnIndexOrThrow(_cursor, "vitality");
          final int _cursorIndexOfSpirit = CursorUtil.getColumnIndexOrThrow(_cursor, "spirit");
          final int _cursorIndexOfWisdom = CursorUtil.getColumnIndexOrThrow(_cursor, "wisdom");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfWillpower = CursorUtil.getColumnIndexOrThrow(_cursor, "willpower");
          final int _cursorIndexOfCritRate = CursorUtil.getColumnIndexOrThrow(_cursor, "critRate");
          final int _cursorIndexOfCritDamage = CursorUtil.getColumnIndexOrThrow(_cursor, "critDamage");
          final int _cursorIndexOfDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "damageReduction");
          final int _cursorIndexOfFlatDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "flatDamageReduction");
          final int _cursorIndexOfHitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hitRate");
          final int _cursorIndexOfDodgeRate = CursorUtil.getColumnIndexOrThrow(_cursor, "dodgeRate");
          final int _cursorIndexOfCombatPower = CursorUtil.getColumnIndexOrThrow(_cursor, "combatPower");
          final int _cursorIndexOfCultivationExp = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivationExp");
          final int _cursorIndexOfExpCap = CursorUtil.getColumnIndexOrThrow(_cursor, "expCap");
          final int _cursorIndexOfComprehensionInsight = CursorUtil.getColumnIndexOrThrow(_cursor, "comprehensionInsight");
          final int _cursorIndexOfBreakthroughFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughFailures");
          final int _cursorIndexOfBottleneckState = CursorUtil.getColumnIndexOrThrow(_cursor, "bottleneckState");
          final int _cursorIndexOfInnerDemon = CursorUtil.getColumnIndexOrThrow(_cursor, "innerDemon");
          final int _cursorIndexOfDeviationRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "deviationRisk");
          final int _cursorIndexOfEpiphanyBuffExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyBuffExpiresAt");
          final int _cursorIndexOfRetreatStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatStartTime");
          final int _cursorIndexOfRetreatEndtime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatEndtime");
          final int _cursorIndexOfRetreatGameYears = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatGameYears");
          final int _cursorIndexOfWeaponId = CursorUtil.getColumnIndexOrThrow(_cursor, "weaponId");
          final int _cursorIndexOfArmorId = CursorUtil.getColumnIndexOrThrow(_cursor, "armorId");
          final int _cursorIndexOfAccessoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryId");
          final Cultivator _result;
          // An empty table gives a false moveToFirst and a null result.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final GenderType _tmpGender;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = __converters.toGenderType(_tmp);
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpPersonality;
            if (_cursor.isNull(_cursorIndexOfPersonality)) {
              _tmpPersonality = null;
            } else {
              _tmpPersonality = _cursor.getString(_cursorIndexOfPersonality);
            }
            final String _tmpBackground;
            if (_cursor.isNull(_cursorIndexOfBackground)) {
              _tmpBackground = null;
            } else {
              _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
            }
            final RealmType _tmpRealm;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_1);
            final RealmStage _tmpRealmStage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealmStage);
            _tmpRealmStage = __converters.toRealmStage(_tmp_2);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpLifespan;
            _tmpLifespan = _cursor.getInt(_cursorIndexOfLifespan);
            final int _tmpClosedDoorYearsTotal;
            _tmpClosedDoorYearsTotal = _cursor.getInt(_cursorIndexOfClosedDoorYearsTotal);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpHp;
            _tmpHp = _cursor.getInt(_cursorIndexOfHp);
            final int _tmpMaxHp;
            _tmpMaxHp = _cursor.getInt(_cursorIndexOfMaxHp);
            final int _tmpMp;
            _tmpMp = _cursor.getInt(_cursorIndexOfMp);
            final int _tmpMaxMp;
            _tmpMaxMp = _cursor.getInt(_cursorIndexOfMaxMp);
            final long _tmpSpiritStones;
            _tmpSpiritStones = _cursor.getLong(_cursorIndexOfSpiritStones);
            final int _tmpMaxSkills;
            _tmpMaxSkills = _cursor.getInt(_cursorIndexOfMaxSkills);
            final String _tmpSpiritualRootsJson;
            _tmpSpiritualRootsJson = _cursor.getString(_cursorIndexOfSpiritualRootsJson);
            final String _tmpPreHeavenFatesJson;
            _tmpPreHeavenFatesJson = _cursor.getString(_cursorIndexOfPreHeavenFatesJson);
            final String _tmpSkillsJson;
            _tmpSkillsJson = _cursor.getString(_cursorIndexOfSkillsJson);
            final String _tmpTechniquesJson;
            _tmpTechniquesJson = _cursor.getString(_cursorIndexOfTechniquesJson);
            final String _tmpArtifactsJson;
            _tmpArtifactsJson = _cursor.getString(_cursorIndexOfArtifactsJson);
            final String _tmpConsumablesJson;
            _tmpConsumablesJson = _cursor.getString(_cursorIndexOfConsumablesJson);
            final String _tmpMaterialsJson;
            _tmpMaterialsJson = _cursor.getString(_cursorIndexOfMaterialsJson);
            final String _tmpActiveBuffsJson;
            _tmpActiveBuffsJson = _cursor.getString(_cursorIndexOfActiveBuffsJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            // updatedAt is the primary sort key of this query. The single-column update methods
            // leave it as it was, so rows changed only through them keep their old place in the
            // ordering.
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpVitality;
            _tmpVitality = _cursor.getInt(_cursorIndexOfVitality);
            final int _tmpSpirit;
            _tmpSpirit = _cursor.getInt(_cursorIndexOfSpirit);
            final int _tmpWisdom;
            _tmpWisdom = _cursor.getInt(_cursorIndexOfWisdom);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpWillpower;
            _tmpWillpower = _cursor.getInt(_cursorIndexOfWillpower);
            final double _tmpCritRate;
            _tmpCritRate = _cursor.getDouble(_cursorIndexOfCritRate);
            final double _tmpCritDamage;
            _tmpCritDamage = _cursor.getDouble(_cursorIndexOfCritDamage);
            final double _tmpDamageReduction;
            _tmpDamageReduction = _cursor.getDouble(_cursorIndexOfDamageReduction);
            final int _tmpFlatDamageReduction;
            _tmpFlatDamageReduction = _cursor.getInt(_cursorIndexOfFlatDamageReduction);
            final double _tmpHitRate;
            _tmpHitRate = _cursor.getDouble(_cursorIndexOfHitRate);
            final double _tmpDodgeRate;
            _tmpDodgeRate = _cursor.getDouble(_cursorIndexOfDodgeRate);
            final int _tmpCombatPower;
            _tmpCombatPower = _cursor.getInt(_cursorIndexOfCombatPower);
            final Attributes _tmpAttributes;
            _tmpAttributes = new Attributes(_tmpVitality,_tmpSpirit,_tmpWisdom,_tmpSpeed,_tmpWillpower,_tmpCritRate,_tmpCritDamage,_tmpDamageReduction,_tmpFlatDamageReduction,_tmpHitRate,_tmpDodgeRate,_tmpCombatPower);
            final long _tmpCultivationExp;
            _tmpCultivationExp = _cursor.getLong(_cursorIndexOfCultivationExp);
            final long _tmpExpCap;
            _tmpExpCap = _cursor.getLong(_cursorIndexOfExpCap);
            final int _tmpComprehensionInsight;
            _tmpComprehensionInsight = _cursor.getInt(_cursorIndexOfComprehensionInsight);
            final int _tmpBreakthroughFailures;
            _tmpBreakthroughFailures = _cursor.getInt(_cursorIndexOfBreakthroughFailures);
            final boolean _tmpBottleneckState;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBottleneckState);
            _tmpBottleneckState = _tmp_3 != 0;
            final boolean _tmpInnerDemon;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInnerDemon);
            _tmpInnerDemon = _tmp_4 != 0;
            final int _tmpDeviationRisk;
            _tmpDeviationRisk = _cursor.getInt(_cursorIndexOfDeviationRisk);
            final long _tmpEpiphanyBuffExpiresAt;
            _tmpEpiphanyBuffExpiresAt = _cursor.getLong(_cursorIndexOfEpiphanyBuffExpiresAt);
            final long _tmpRetreatStartTime;
            _tmpRetreatStartTime = _cursor.getLong(_cursorIndexOfRetreatStartTime);
            final long _tmpRetreatEndtime;
            _tmpRetreatEndtime = _cursor.getLong(_cursorIndexOfRetreatEndtime);
            final int _tmpRetreatGameYears;
            _tmpRetreatGameYears = _cursor.getInt(_cursorIndexOfRetreatGameYears);
            final CultivationProgress _tmpCultivationProgress;
            _tmpCultivationProgress = new CultivationProgress(_tmpCultivationExp,_tmpExpCap,_tmpComprehensionInsight,_tmpBreakthroughFailures,_tmpBottleneckState,_tmpInnerDemon,_tmpDeviationRisk,_tmpEpiphanyBuffExpiresAt,_tmpRetreatStartTime,_tmpRetreatEndtime,_tmpRetreatGameYears);
            final String _tmpWeaponId;
            if (_cursor.isNull(_cursorIndexOfWeaponId)) {
              _tmpWeaponId = null;
            } else {
              _tmpWeaponId = _cursor.getString(_cursorIndexOfWeaponId);
            }
            final String _tmpArmorId;
            if (_cursor.isNull(_cursorIndexOfArmorId)) {
              _tmpArmorId = null;
            } else {
              _tmpArmorId = _cursor.getString(_cursorIndexOfArmorId);
            }
            final String _tmpAccessoryId;
            if (_cursor.isNull(_cursorIndexOfAccessoryId)) {
              _tmpAccessoryId = null;
            } else {
              _tmpAccessoryId = _cursor.getString(_cursorIndexOfAccessoryId);
            }
            final EquippedItems _tmpEquipped;
            _tmpEquipped = new EquippedItems(_tmpWeaponId,_tmpArmorId,_tmpAccessoryId);
            // The Cultivator is rebuilt with the constructor order used by every read method.
            _result = new Cultivator(_tmpId,_tmpName,_tmpTitle,_tmpGender,_tmpOrigin,_tmpPersonality,_tmpBackground,_tmpRealm,_tmpRealmStage,_tmpAge,_tmpLifespan,_tmpClosedDoorYearsTotal,_tmpStatus,_tmpHp,_tmpMaxHp,_tmpMp,_tmpMaxMp,_tmpAttributes,_tmpSpiritStones,_tmpMaxSkills,_tmpCultivationProgress,_tmpSpiritualRootsJson,_tmpPreHeavenFatesJson,_tmpSkillsJson,_tmpTechniquesJson,_tmpEquipped,_tmpArtifactsJson,_tmpConsumablesJson,_tmpMaterialsJson,_tmpActiveBuffsJson,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            // Null here means the table holds no rows at all.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Reads every row with no filter and no ordering, so the list follows whatever order SQLite
   * returns. An empty table yields an empty list, never null.
   */
  @Override
  public Object getAll(final Continuation<? super List<Cultivator>> $completion) {
    final String _sql = "SELECT * FROM cultivators";
    // Zero argument slots, because the SQL has no placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Cultivator>>() {
      @Override
      public List<Cultivator> call() throws Exception {
        // One cursor covers all rows and is walked once by the loop below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfPersonality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfLifespan = CursorUtil.getColumnIndexOrThrow(_cursor, "lifespan");
          final int _cursorIndexOfClosedDoorYearsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDoorYearsTotal");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfMaxHp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHp");
          final int _cursorIndexOfMp = CursorUtil.getColumnIndexOrThrow(_cursor, "mp");
          final int _cursorIndexOfMaxMp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMp");
          final int _cursorIndexOfSpiritStones = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritStones");
          final int _cursorIndexOfMaxSkills = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSkills");
          final int _cursorIndexOfSpiritualRootsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritualRootsJson");
          final int _cursorIndexOfPreHeavenFatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "preHeavenFatesJson");
          final int _cursorIndexOfSkillsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "skillsJson");
          final int _cursorIndexOfTechniquesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "techniquesJson");
          final int _cursorIndexOfArtifactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "artifactsJson");
          final int _cursorIndexOfConsumablesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "consumablesJson");
          final int _cursorIndexOfMaterialsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsJson");
          final int _cursorIndexOfActiveBuffsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "activeBuffsJson");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVitality = CursorUtil.getColumnIndexOrThrow(_cursor, "vitality");
          final int _cursorIndexOfSpirit = CursorUtil.getColumnIndexOrThrow(_cursor, "spirit");
          final int _cursorIndexOfWisdom = CursorUtil.getColumnIndexOrThrow(_cursor, "wisdom");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfWillpower = CursorUtil.getColumnIndexOrThrow(_cursor, "willpower");
          final int _cursorIndexOfCritRate = CursorUtil.getColumnIndexOrThrow(_cursor, "critRate");
          final int _cursorIndexOfCritDamage = CursorUtil.getColumnIndexOrThrow(_cursor, "critDamage");
          final int _cursorIndexOfDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "damageReduction");
          final int _cursorIndexOfFlatDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "flatDamageReduction");
          final int _cursorIndexOfHitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hitRate");
          final int _cursorIndexOfDodgeRate = CursorUtil.getColumnIndexOrThrow(_cursor, "dodgeRate");
          final int _cursorIndexOfCombatPower = CursorUtil.getColumnIndexOrThrow(_cursor, "combatPower");
          final int _cursorIndexOfCultivationExp = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivationExp");
          final int _cursorIndexOfExpCap = CursorUtil.getColumnIndexOrThrow(_cursor, "expCap");
          final int _cursorIndexOfComprehensionInsight = CursorUtil.getColumnIndexOrThrow(_cursor, "comprehensionInsight");
          final int _cursorIndexOfBreakthroughFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughFailures");
          final int _cursorIndexOfBottleneckState = CursorUtil.getColumnIndexOrThrow(_cursor, "bottleneckState");
          final int _cursorIndexOfInnerDemon = CursorUtil.getColumnIndexOrThrow(_cursor, "innerDemon");
          final int _cursorIndexOfDeviationRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "deviationRisk");
          final int _cursorIndexOfEpiphanyBuffExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyBuffExpiresAt");
          final int _cursorIndexOfRetreatStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatStartTime");
          final int _cursorIndexOfRetreatEndtime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatEndtime");
          final int _cursorIndexOfRetreatGameYears = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatGameYears");
          final int _cursorIndexOfWeaponId = CursorUtil.getColumnIndexOrThrow(_cursor, "weaponId");
          final int _cursorIndexOfArmorId = CursorUtil.getColumnIndexOrThrow(_cursor, "armorId");
          final int _cursorIndexOfAccessoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryId");
          // The list is sized to the cursor's row count, so it holds every row without growing
          // while items are added.
          final List<Cultivator> _result = new ArrayList<Cultivator>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and skips
          // the body when there are none.
          while (_cursor.moveToNext()) {
            // A fresh Cultivator is built for each row. No objects are shared between list items.
            final Cultivator _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final GenderType _tmpGender;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = __converters.toGenderType(_tmp);
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpPersonality;
            if (_cursor.isNull(_cursorIndexOfPersonality)) {
              _tmpPersonality = null;
            } else {
              _tmpPersonality = _cursor.getString(_cursorIndexOfPersonality);
            }
            final String _tmpBackground;
            if (_cursor.isNull(_cursorIndexOfBackground)) {
              _tmpBackground = null;
            } else {
              _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
            }
            final RealmType _tmpRealm;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_1);
            final RealmStage _tmpRealmStage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealmStage);
            _tmpRealmStage = __converters.toRealmStage(_tmp_2);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpLifespan;
            _tmpLifespan = _cursor.getInt(_cursorIndexOfLifespan);
            final int _tmpClosedDoorYearsTotal;
            _tmpClosedDoorYearsTotal = _cursor.getInt(_cursorIndexOfClosedDoorYearsTotal);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpHp;
            _tmpHp = _cursor.getInt(_cursorIndexOfHp);
            final int _tmpMaxHp;
            _tmpMaxHp = _cursor.getInt(_cursorIndexOfMaxHp);
            final int _tmpMp;
            _tmpMp = _cursor.getInt(_cursorIndexOfMp);
            final int _tmpMaxMp;
            _tmpMaxMp = _cursor.getInt(_cursorIndexOfMaxMp);
            final long _tmpSpiritStones;
            _tmpSpiritStones = _cursor.getLong(_cursorIndexOfSpiritStones);
            final int _tmpMaxSkills;
            _tmpMaxSkills = _cursor.getInt(_cursorIndexOfMaxSkills);
            final String _tmpSpiritualRootsJson;
            _tmpSpiritualRootsJson = _cursor.getString(_cursorIndexOfSpiritualRootsJson);
            final String _tmpPreHeavenFatesJson;
            _tmpPreHeavenFatesJson = _cursor.getString(_cursorIndexOfPreHeavenFatesJson);
            final String _tmpSkillsJson;
            _tmpSkillsJson = _cursor.getString(_cursorIndexOfSkillsJson);
            final String _tmpTechniquesJson;
            _tmpTechniquesJson = _cursor.getString(_cursorIndexOfTechniquesJson);
            final String _tmpArtifactsJson;
            _tmpArtifactsJson = _cursor.getString(_cursorIndexOfArtifactsJson);
            final String _tmpConsumablesJson;
            _tmpConsumablesJson = _cursor.getString(_cursorIndexOfConsumablesJson);
            final String _tmpMaterialsJson;
            _tmpMaterialsJson = _cursor.getString(_cursorIndexOfMaterialsJson);
            final String _tmpActiveBuffsJson;
            _tmpActiveBuffsJson = _cursor.getString(_cursorIndexOfActiveBuffsJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpVitality;
            _tmpVitality = _cursor.getInt(_cursorIndexOfVitality);
            final int _tmpSpirit;
            _tmpSpirit = _cursor.getInt(_cursorIndexOfSpirit);
            final int _tmpWisdom;
            _tmpWisdom = _cursor.getInt(_cursorIndexOfWisdom);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpWillpower;
            _tmpWillpower = _cursor.getInt(_cursorIndexOfWillpower);
            final double _tmpCritRate;
            _tmpCritRate = _cursor.getDouble(_cursorIndexOfCritRate);
            final double _tmpCritDamage;
            _tmpCritDamage = _cursor.getDouble(_cursorIndexOfCritDamage);
            final double _tmpDamageReduction;
            _tmpDamageReduction = _cursor.getDouble(_cursorIndexOfDamageReduction);
            final int _tmpFlatDamageReduction;
            _tmpFlatDamageReduction = _cursor.getInt(_cursorIndexOfFlatDamageReduction);
            final double _tmpHitRate;
            _tmpHitRate = _cursor.getDouble(_cursorIndexOfHitRate);
            final double _tmpDodgeRate;
            _tmpDodgeRate = _cursor.getDouble(_cursorIndexOfDodgeRate);
            final int _tmpCombatPower;
            _tmpCombatPower = _cursor.getInt(_cursorIndexOfCombatPower);
            final Attributes _tmpAttributes;
            _tmpAttributes = new Attributes(_tmpVitality,_tmpSpirit,_tmpWisdom,_tmpSpeed,_tmpWillpower,_tmpCritRate,_tmpCritDamage,_tmpDamageReduction,_tmpFlatDamageReduction,_tmpHitRate,_tmpDodgeRate,_tmpCombatPower);
            final long _tmpCultivationExp;
            _tmpCultivationExp = _cursor.getLong(_cursorIndexOfCultivationExp);
            final long _tmpExpCap;
            _tmpExpCap = _cursor.getLong(_cursorIndexOfExpCap);
            final int _tmpComprehensionInsight;
            _tmpComprehensionInsight = _cursor.getInt(_cursorIndexOfComprehensionInsight);
            final int _tmpBreakthroughFailures;
            _tmpBreakthroughFailures = _cursor.getInt(_cursorIndexOfBreakthroughFailures);
            final boolean _tmpBottleneckState;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBottleneckState);
            _tmpBottleneckState = _tmp_3 != 0;
            final boolean _tmpInnerDemon;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInnerDemon);
            _tmpInnerDemon = _tmp_4 != 0;
            final int _tmpDeviationRisk;
            _tmpDeviationRisk = _cursor.getInt(_cursorIndexOfDeviationRisk);
            final long _tmpEpiphanyBuffExpiresAt;
            _tmpEpiphanyBuffExpiresAt = _cursor.getLong(_cursorIndexOfEpiphanyBuffExpiresAt);
            final long _tmpRetreatStartTime;
            _tmpRetreatStartTime = _cursor.getLong(_cursorIndexOfRetreatStartTime);
            final long _tmpRetreatEndtime;
            _tmpRetreatEndtime = _cursor.getLong(_cursorIndexOfRetreatEndtime);
            final int _tmpRetreatGameYears;
            _tmpRetreatGameYears = _cursor.getInt(_cursorIndexOfRetreatGameYears);
            final CultivationProgress _tmpCultivationProgress;
            _tmpCultivationProgress = new CultivationProgress(_tmpCultivationExp,_tmpExpCap,_tmpComprehensionInsight,_tmpBreakthroughFailures,_tmpBottleneckState,_tmpInnerDemon,_tmpDeviationRisk,_tmpEpiphanyBuffExpiresAt,_tmpRetreatStartTime,_tmpRetreatEndtime,_tmpRetreatGameYears);
            final String _tmpWeaponId;
            if (_cursor.isNull(_cursorIndexOfWeaponId)) {
              _tmpWeaponId = null;
            } else {
              _tmpWeaponId = _cursor.getString(_cursorIndexOfWeaponId);
            }
            final String _tmpArmorId;
            if (_cursor.isNull(_cursorIndexOfArmorId)) {
              _tmpArmorId = null;
            } else {
              _tmpArmorId = _cursor.getString(_cursorIndexOfArmorId);
            }
            final String _tmpAccessoryId;
            if (_cursor.isNull(_cursorIndexOfAccessoryId)) {
              _tmpAccessoryId = null;
            } else {
              _tmpAccessoryId = _cursor.getString(_cursorIndexOfAccessoryId);
            }
            final EquippedItems _tmpEquipped;
            _tmpEquipped = new EquippedItems(_tmpWeaponId,_tmpArmorId,_tmpAccessoryId);
            // Same constructor order as the single-row reads.
            _item = new Cultivator(_tmpId,_tmpName,_tmpTitle,_tmpGender,_tmpOrigin,_tmpPersonality,_tmpBackground,_tmpRealm,_tmpRealmStage,_tmpAge,_tmpLifespan,_tmpClosedDoorYearsTotal,_tmpStatus,_tmpHp,_tmpMaxHp,_tmpMp,_tmpMaxMp,_tmpAttributes,_tmpSpiritStones,_tmpMaxSkills,_tmpCultivationProgress,_tmpSpiritualRootsJson,_tmpPreHeavenFatesJson,_tmpSkillsJson,_tmpTechniquesJson,_tmpEquipped,_tmpArtifactsJson,_tmpConsumablesJson,_tmpMaterialsJson,_tmpActiveBuffsJson,_tmpCreatedAt,_tmpUpdatedAt);
            // Items are added in cursor order, so the list keeps SQLite's row order.
            _result.add(_item);
          }
          // The list is returned after the loop ends and before the finally block closes the
          // cursor. Every item has been built by then, so closing the cursor leaves the list
          // intact.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the rows whose origin starts with the slot pattern, sorted by origin text. No match
   * gives an empty list.
   */
  @Override
  public Object getSlottedCultivators(final Continuation<? super List<Cultivator>> $completion) {
    // In LIKE, % matches any run of characters and _ matches exactly one, so the pattern accepts
    // any origin of at least five characters that starts with slot. SQLite's LIKE also ignores
    // ASCII case by default. A NULL origin never matches. ORDER BY origin compares text, so
    // slot_10 sorts before slot_2.
    final String _sql = "SELECT * FROM cultivators WHERE origin LIKE 'slot_%' ORDER BY origin";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Cultivator>>() {
      @Override
      public List<Cultivator> call() throws Exception {
        // Rows come back already sorted by SQLite, and the loop below keeps that order.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfPersonality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfLifespan = CursorUtil.getColumnIndexOrThrow(_cursor, "lifespan");
          final int _cursorIndexOfClosedDoorYearsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDoorYearsTotal");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfMaxHp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHp");
          final int _cursorIndexOfMp = CursorUtil.getColumnIndexOrThrow(_cursor, "mp");
          final int _cursorIndexOfMaxMp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMp");
          final int _cursorIndexOfSpiritStones = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritStones");
          final int _cursorIndexOfMaxSkills = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSkills");
          final int _cursorIndexOfSpiritualRootsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritualRootsJson");
          final int _cursorIndexOfPreHeavenFatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "preHeavenFatesJson");
          final int _cursorIndexOfSkillsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "skillsJson");
          final int _cursorIndexOfTechniquesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "techniquesJson");
          final int _cursorIndexOfArtifactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "artifactsJson");
          final int _cursorIndexOfConsumablesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "consumablesJson");
          final int _cursorIndexOfMaterialsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsJson");
          final int _cursorIndexOfActiveBuffsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "activeBuffsJson");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVitality = CursorUtil.getColumnIndexOrThrow(_cursor, "vitality");
          final int _cursorIndexOfSpirit = CursorUtil.getColumnIndexOrThrow(_cursor, "spirit");
          final int _cursorIndexOfWisdom = CursorUtil.getColumnIndexOrThrow(_cursor, "wisdom");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfWillpower = CursorUtil.getColumnIndexOrThrow(_cursor, "willpower");
          final int _cursorIndexOfCritRate = CursorUtil.getColumnIndexOrThrow(_cursor, "critRate");
          final int _cursorIndexOfCritDamage = CursorUtil.getColumnIndexOrThrow(_cursor, "critDamage");
          final int _cursorIndexOfDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "damageReduction");
          final int _cursorIndexOfFlatDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "flatDamageReduction");
          final int _cursorIndexOfHitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hitRate");
          final int _cursorIndexOfDodgeRate = CursorUtil.getColumnIndexOrThrow(_cursor, "dodgeRate");
          final int _cursorIndexOfCombatPower = CursorUtil.getColumnIndexOrThrow(_cursor, "combatPower");
          final int _cursorIndexOfCultivationExp = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivationExp");
          final int _cursorIndexOfExpCap = CursorUtil.getColumnIndexOrThrow(_cursor, "expCap");
          final int _cursorIndexOfComprehensionInsight = CursorUtil.getColumnIndexOrThrow(_cursor, "comprehensionInsight");
          final int _cursorIndexOfBreakthroughFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughFailures");
          final int _cursorIndexOfBottleneckState = CursorUtil.getColumnIndexOrThrow(_cursor, "bottleneckState");
          final int _cursorIndexOfInnerDemon = CursorUtil.getColumnIndexOrThrow(_cursor, "innerDemon");
          final int _cursorIndexOfDeviationRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "deviationRisk");
          final int _cursorIndexOfEpiphanyBuffExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyBuffExpiresAt");
          final int _cursorIndexOfRetreatStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatStartTime");
          final int _cursorIndexOfRetreatEndtime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatEndtime");
          final int _cursorIndexOfRetreatGameYears = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatGameYears");
          final int _cursorIndexOfWeaponId = CursorUtil.getColumnIndexOrThrow(_cursor, "weaponId");
          final int _cursorIndexOfArmorId = CursorUtil.getColumnIndexOrThrow(_cursor, "armorId");
          final int _cursorIndexOfAccessoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryId");
          // Same pre-sizing as getAll, based on the number of matching rows only.
          final List<Cultivator> _result = new ArrayList<Cultivator>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Cultivator _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final GenderType _tmpGender;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = __converters.toGenderType(_tmp);
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              // origin is nullable in general, but every row reaching this point matched the LIKE
              // pattern, so the null branch is not taken here.
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpPersonality;
            if (_cursor.isNull(_cursorIndexOfPersonality)) {
              _tmpPersonality = null;
            } else {
              _tmpPersonality = _cursor.getString(_cursorIndexOfPersonality);
            }
            final String _tmpBackground;
            if (_cursor.isNull(_cursorIndexOfBackground)) {
              _tmpBackground = null;
            } else {
              _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
            }
            final RealmType _tmpRealm;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_1);
            final RealmStage _tmpRealmStage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealmStage);
            _tmpRealmStage = __converters.toRealmStage(_tmp_2);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpLifespan;
            _tmpLifespan = _cursor.getInt(_cursorIndexOfLifespan);
            final int _tmpClosedDoorYearsTotal;
            _tmpClosedDoorYearsTotal = _cursor.getInt(_cursorIndexOfClosedDoorYearsTotal);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpHp;
            _tmpHp = _cursor.getInt(_cursorIndexOfHp);
            final int _tmpMaxHp;
            _tmpMaxHp = _cursor.getInt(_cursorIndexOfMaxHp);
            final int _tmpMp;
            _tmpMp = _cursor.getInt(_cursorIndexOfMp);
            final int _tmpMaxMp;
            _tmpMaxMp = _cursor.getInt(_cursorIndexOfMaxMp);
            final long _tmpSpiritStones;
            _tmpSpiritStones = _cursor.getLong(_cursorIndexOfSpiritStones);
            final int _tmpMaxSkills;
            _tmpMaxSkills = _cursor.getInt(_cursorIndexOfMaxSkills);
            final String _tmpSpiritualRootsJson;
            _tmpSpiritualRootsJson = _cursor.getString(_cursorIndexOfSpiritualRootsJson);
            final String _tmpPreHeavenFatesJson;
            _tmpPreHeavenFatesJson = _cursor.getString(_cursorIndexOfPreHeavenFatesJson);
            final String _tmpSkillsJson;
            _tmpSkillsJson = _cursor.getString(_cursorIndexOfSkillsJson);
            final String _tmpTechniquesJson;
            _tmpTechniquesJson = _cursor.getString(_cursorIndexOfTechniquesJson);
            final String _tmpArtifactsJson;
            _tmpArtifactsJson = _cursor.getString(_cursorIndexOfArtifactsJson);
            final String _tmpConsumablesJson;
            _tmpConsumablesJson = _cursor.getString(_cursorIndexOfConsumablesJson);
            final String _tmpMaterialsJson;
            _tmpMaterialsJson = _cursor.getString(_cursorIndexOfMaterialsJson);
            final String _tmpActiveBuffsJson;
            _tmpActiveBuffsJson = _cursor.getString(_cursorIndexOfActiveBuffsJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpVitality;
            _tmpVitality = _cursor.getInt(_cursorIndexOfVitality);
            final int _tmpSpirit;
            _tmpSpirit = _cursor.getInt(_cursorIndexOfSpirit);
            final int _tmpWisdom;
            _tmpWisdom = _cursor.getInt(_cursorIndexOfWisdom);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpWillpower;
            _tmpWillpower = _cursor.getInt(_cursorIndexOfWillpower);
            final double _tmpCritRate;
            _tmpCritRate = _cursor.getDouble(_cursorIndexOfCritRate);
            final double _tmpCritDamage;
            _tmpCritDamage = _cursor.getDouble(_cursorIndexOfCritDamage);
            final double _tmpDamageReduction;
            _tmpDamageReduction = _cursor.getDouble(_cursorIndexOfDamageReduction);
            final int _tmpFlatDamageReduction;
            _tmpFlatDamageReduction = _cursor.getInt(_cursorIndexOfFlatDamageReduction);
            final double _tmpHitRate;
            _tmpHitRate = _cursor.getDouble(_cursorIndexOfHitRate);
            final double _tmpDodgeRate;
            _tmpDodgeRate = _cursor.getDouble(_cursorIndexOfDodgeRate);
            final int _tmpCombatPower;
            _tmpCombatPower = _cursor.getInt(_cursorIndexOfCombatPower);
            final Attributes _tmpAttributes;
            _tmpAttributes = new Attributes(_tmpVitality,_tmpSpirit,_tmpWisdom,_tmpSpeed,_tmpWillpower,_tmpCritRate,_tmpCritDamage,_tmpDamageReduction,_tmpFlatDamageReduction,_tmpHitRate,_tmpDodgeRate,_tmpCombatPower);
            final long _tmpCultivationExp;
            _tmpCultivationExp = _cursor.getLong(_cursorIndexOfCultivationExp);
            final long _tmpExpCap;
            _tmpExpCap = _cursor.getLong(_cursorIndexOfExpCap);
            final int _tmpComprehensionInsight;
            _tmpComprehensionInsight = _cursor.getInt(_cursorIndexOfComprehensionInsight);
            final int _tmpBreakthroughFailures;
            _tmpBreakthroughFailures = _cursor.getInt(_cursorIndexOfBreakthroughFailures);
            final boolean _tmpBottleneckState;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBottleneckState);
            _tmpBottleneckState = _tmp_3 != 0;
            final boolean _tmpInnerDemon;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInnerDemon);
            _tmpInnerDemon = _tmp_4 != 0;
            final int _tmpDeviationRisk;
            _tmpDeviationRisk = _cursor.getInt(_cursorIndexOfDeviationRisk);
            final long _tmpEpiphanyBuffExpiresAt;
            _tmpEpiphanyBuffExpiresAt = _cursor.getLong(_cursorIndexOfEpiphanyBuffExpiresAt);
            final long _tmpRetreatStartTime;
            _tmpRetreatStartTime = _cursor.getLong(_cursorIndexOfRetreatStartTime);
            final long _tmpRetreatEndtime;
            _tmpRetreatEndtime = _cursor.getLong(_cursorIndexOfRetreatEndtime);
            final int _tmpRetreatGameYears;
            _tmpRetreatGameYears = _cursor.getInt(_cursorIndexOfRetreatGameYears);
            final CultivationProgress _tmpCultivationProgress;
            _tmpCultivationProgress = new CultivationProgress(_tmpCultivationExp,_tmpExpCap,_tmpComprehensionInsight,_tmpBreakthroughFailures,_tmpBottleneckState,_tmpInnerDemon,_tmpDeviationRisk,_tmpEpiphanyBuffExpiresAt,_tmpRetreatStartTime,_tmpRetreatEndtime,_tmpRetreatGameYears);
            final String _tmpWeaponId;
            if (_cursor.isNull(_cursorIndexOfWeaponId)) {
              _tmpWeaponId = null;
            } else {
              _tmpWeaponId = _cursor.getString(_cursorIndexOfWeaponId);
            }
            final String _tmpArmorId;
            if (_cursor.isNull(_cursorIndexOfArmorId)) {
              _tmpArmorId = null;
            } else {
              _tmpArmorId = _cursor.getString(_cursorIndexOfArmorId);
            }
            final String _tmpAccessoryId;
            if (_cursor.isNull(_cursorIndexOfAccessoryId)) {
              _tmpAccessoryId = null;
            } else {
              _tmpAccessoryId = _cursor.getString(_cursorIndexOfAccessoryId);
            }
            final EquippedItems _tmpEquipped;
            _tmpEquipped = new EquippedItems(_tmpWeaponId,_tmpArmorId,_tmpAccessoryId);
            // Built with the same constructor order as getAll.
            _item = new Cultivator(_tmpId,_tmpName,_tmpTitle,_tmpGender,_tmpOrigin,_tmpPersonality,_tmpBackground,_tmpRealm,_tmpRealmStage,_tmpAge,_tmpLifespan,_tmpClosedDoorYearsTotal,_tmpStatus,_tmpHp,_tmpMaxHp,_tmpMp,_tmpMaxMp,_tmpAttributes,_tmpSpiritStones,_tmpMaxSkills,_tmpCultivationProgress,_tmpSpiritualRootsJson,_tmpPreHeavenFatesJson,_tmpSkillsJson,_tmpTechniquesJson,_tmpEquipped,_tmpArtifactsJson,_tmpConsumablesJson,_tmpMaterialsJson,_tmpActiveBuffsJson,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          // The list is in origin text order, as set by ORDER BY.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Exact match on origin, unlike the LIKE pattern of getSlottedCultivators, so slotId must be the
   * full stored origin text in the same case. If several rows share that origin, LIMIT 1 returns
   * one of them, and with no ORDER BY the choice is not defined.
   */
  @Override
  public Object getBySlot(final String slotId, final Continuation<? super Cultivator> $completion) {
    // The single placeholder takes the whole origin value, so no wildcard characters apply.
    final String _sql = "SELECT * FROM cultivators WHERE origin = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // slotId is bound with bindString before the query runs and is compared with the origin
    // column.
    _statement.bindString(_argIndex, slotId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Cultivator>() {
      @Override
      public Cultivator call() throws Exception {
        // The bound query runs here without a transaction, like the other reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfPersonality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfLifespan = CursorUtil.getColumnIndexOrThrow(_cursor, "lifespan");
          final int _cursorIndexOfClosedDoorYearsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDoorYearsTotal");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHp = CursorUtil.getColumnIndexOrThrow(_cursor, "hp");
          final int _cursorIndexOfMaxHp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHp");
          final int _cursorIndexOfMp = CursorUtil.getColumnIndexOrThrow(_cursor, "mp");
          final int _cursorIndexOfMaxMp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMp");
          final int _cursorIndexOfSpiritStones = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritStones");
          final int _cursorIndexOfMaxSkills = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSkills");
          final int _cursorIndexOfSpiritualRootsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "spiritualRootsJson");
          final int _cursorIndexOfPreHeavenFatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "preHeavenFatesJson");
          final int _cursorIndexOfSkillsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "skillsJson");
          final int _cursorIndexOfTechniquesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "techniquesJson");
          final int _cursorIndexOfArtifactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "artifactsJson");
          final int _cursorIndexOfConsumablesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "consumablesJson");
          final int _cursorIndexOfMaterialsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsJson");
          final int _cursorIndexOfActiveBuffsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "activeBuffsJson");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVitality = CursorUtil.getColumnIndexOrThrow(_cursor, "vitality");
          final int _cursorIndexOfSpirit = CursorUtil.getColumnIndexOrThrow(_cursor, "spirit");
          final int _cursorIndexOfWisdom = CursorUtil.getColumnIndexOrThrow(_cursor, "wisdom");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfWillpower = CursorUtil.getColumnIndexOrThrow(_cursor, "willpower");
          final int _cursorIndexOfCritRate = CursorUtil.getColumnIndexOrThrow(_cursor, "critRate");
          final int _cursorIndexOfCritDamage = CursorUtil.getColumnIndexOrThrow(_cursor, "critDamage");
          final int _cursorIndexOfDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "damageReduction");
          final int _cursorIndexOfFlatDamageReduction = CursorUtil.getColumnIndexOrThrow(_cursor, "flatDamageReduction");
          final int _cursorIndexOfHitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hitRate");
          final int _cursorIndexOfDodgeRate = CursorUtil.getColumnIndexOrThrow(_cursor, "dodgeRate");
          final int _cursorIndexOfCombatPower = CursorUtil.getColumnIndexOrThrow(_cursor, "combatPower");
          final int _cursorIndexOfCultivationExp = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivationExp");
          final int _cursorIndexOfExpCap = CursorUtil.getColumnIndexOrThrow(_cursor, "expCap");
          final int _cursorIndexOfComprehensionInsight = CursorUtil.getColumnIndexOrThrow(_cursor, "comprehensionInsight");
          final int _cursorIndexOfBreakthroughFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughFailures");
          final int _cursorIndexOfBottleneckState = CursorUtil.getColumnIndexOrThrow(_cursor, "bottleneckState");
          final int _cursorIndexOfInnerDemon = CursorUtil.getColumnIndexOrThrow(_cursor, "innerDemon");
          final int _cursorIndexOfDeviationRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "deviationRisk");
          final int _cursorIndexOfEpiphanyBuffExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyBuffExpiresAt");
          final int _cursorIndexOfRetreatStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatStartTime");
          final int _cursorIndexOfRetreatEndtime = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatEndtime");
          final int _cursorIndexOfRetreatGameYears = CursorUtil.getColumnIndexOrThrow(_cursor, "retreatGameYears");
          final int _cursorIndexOfWeaponId = CursorUtil.getColumnIndexOrThrow(_cursor, "weaponId");
          final int _cursorIndexOfArmorId = CursorUtil.getColumnIndexOrThrow(_cursor, "armorId");
          final int _cursorIndexOfAccessoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryId");
          final Cultivator _result;
          // No row with that origin gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final GenderType _tmpGender;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = __converters.toGenderType(_tmp);
            final String _tmpOrigin;
            // origin is read back with its null check, even though a row matched by = on a bound
            // string cannot hold NULL there.
            if (_cursor.isNull(_cursorIndexOfOrigin)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            }
            final String _tmpPersonality;
            if (_cursor.isNull(_cursorIndexOfPersonality)) {
              _tmpPersonality = null;
            } else {
              _tmpPersonality = _cursor.getString(_cursorIndexOfPersonality);
            }
            final String _tmpBackground;
            if (_cursor.isNull(_cursorIndexOfBackground)) {
              _tmpBackground = null;
            } else {
              _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
            }
            final RealmType _tmpRealm;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_1);
            final RealmStage _tmpRealmStage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealmStage);
            _tmpRealmStage = __converters.toRealmStage(_tmp_2);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpLifespan;
            _tmpLifespan = _cursor.getInt(_cursorIndexOfLifespan);
            final int _tmpClosedDoorYearsTotal;
            _tmpClosedDoorYearsTotal = _cursor.getInt(_cursorIndexOfClosedDoorYearsTotal);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpHp;
            _tmpHp = _cursor.getInt(_cursorIndexOfHp);
            final int _tmpMaxHp;
            _tmpMaxHp = _cursor.getInt(_cursorIndexOfMaxHp);
            final int _tmpMp;
            _tmpMp = _cursor.getInt(_cursorIndexOfMp);
            final int _tmpMaxMp;
            _tmpMaxMp = _cursor.getInt(_cursorIndexOfMaxMp);
            final long _tmpSpiritStones;
            _tmpSpiritStones = _cursor.getLong(_cursorIndexOfSpiritStones);
            final int _tmpMaxSkills;
            _tmpMaxSkills = _cursor.getInt(_cursorIndexOfMaxSkills);
            final String _tmpSpiritualRootsJson;
            _tmpSpiritualRootsJson = _cursor.getString(_cursorIndexOfSpiritualRootsJson);
            final String _tmpPreHeavenFatesJson;
            _tmpPreHeavenFatesJson = _cursor.getString(_cursorIndexOfPreHeavenFatesJson);
            final String _tmpSkillsJson;
            _tmpSkillsJson = _cursor.getString(_cursorIndexOfSkillsJson);
            final String _tmpTechniquesJson;
            _tmpTechniquesJson = _cursor.getString(_cursorIndexOfTechniquesJson);
            final String _tmpArtifactsJson;
            _tmpArtifactsJson = _cursor.getString(_cursorIndexOfArtifactsJson);
            final String _tmpConsumablesJson;
            _tmpConsumablesJson = _cursor.getString(_cursorIndexOfConsumablesJson);
            final String _tmpMaterialsJson;
            _tmpMaterialsJson = _cursor.getString(_cursorIndexOfMaterialsJson);
            final String _tmpActiveBuffsJson;
            _tmpActiveBuffsJson = _cursor.getString(_cursorIndexOfActiveBuffsJson);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpVitality;
            _tmpVitality = _cursor.getInt(_cursorIndexOfVitality);
            final int _tmpSpirit;
            _tmpSpirit = _cursor.getInt(_cursorIndexOfSpirit);
            final int _tmpWisdom;
            _tmpWisdom = _cursor.getInt(_cursorIndexOfWisdom);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            final int _tmpWillpower;
            _tmpWillpower = _cursor.getInt(_cursorIndexOfWillpower);
            final double _tmpCritRate;
            _tmpCritRate = _cursor.getDouble(_cursorIndexOfCritRate);
            final double _tmpCritDamage;
            _tmpCritDamage = _cursor.getDouble(_cursorIndexOfCritDamage);
            final double _tmpDamageReduction;
            _tmpDamageReduction = _cursor.getDouble(_cursorIndexOfDamageReduction);
            final int _tmpFlatDamageReduction;
            _tmpFlatDamageReduction = _cursor.getInt(_cursorIndexOfFlatDamageReduction);
            final double _tmpHitRate;
            _tmpHitRate = _cursor.getDouble(_cursorIndexOfHitRate);
            final double _tmpDodgeRate;
            _tmpDodgeRate = _cursor.getDouble(_cursorIndexOfDodgeRate);
            final int _tmpCombatPower;
            _tmpCombatPower = _cursor.getInt(_cursorIndexOfCombatPower);
            final Attributes _tmpAttributes;
            _tmpAttributes = new Attributes(_tmpVitality,_tmpSpirit,_tmpWisdom,_tmpSpeed,_tmpWillpower,_tmpCritRate,_tmpCritDamage,_tmpDamageReduction,_tmpFlatDamageReduction,_tmpHitRate,_tmpDodgeRate,_tmpCombatPower);
            final long _tmpCultivationExp;
            _tmpCultivationExp = _cursor.getLong(_cursorIndexOfCultivationExp);
            final long _tmpExpCap;
            _tmpExpCap = _cursor.getLong(_cursorIndexOfExpCap);
            final int _tmpComprehensionInsight;
            _tmpComprehensionInsight = _cursor.getInt(_cursorIndexOfComprehensionInsight);
            final int _tmpBreakthroughFailures;
            _tmpBreakthroughFailures = _cursor.getInt(_cursorIndexOfBreakthroughFailures);
            final boolean _tmpBottleneckState;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBottleneckState);
            _tmpBottleneckState = _tmp_3 != 0;
            final boolean _tmpInnerDemon;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfInnerDemon);
            _tmpInnerDemon = _tmp_4 != 0;
            final int _tmpDeviationRisk;
            _tmpDeviationRisk = _cursor.getInt(_cursorIndexOfDeviationRisk);
            final long _tmpEpiphanyBuffExpiresAt;
            _tmpEpiphanyBuffExpiresAt = _cursor.getLong(_cursorIndexOfEpiphanyBuffExpiresAt);
            final long _tmpRetreatStartTime;
            _tmpRetreatStartTime = _cursor.getLong(_cursorIndexOfRetreatStartTime);
            final long _tmpRetreatEndtime;
            _tmpRetreatEndtime = _cursor.getLong(_cursorIndexOfRetreatEndtime);
            final int _tmpRetreatGameYears;
            _tmpRetreatGameYears = _cursor.getInt(_cursorIndexOfRetreatGameYears);
            final CultivationProgress _tmpCultivationProgress;
            _tmpCultivationProgress = new CultivationProgress(_tmpCultivationExp,_tmpExpCap,_tmpComprehensionInsight,_tmpBreakthroughFailures,_tmpBottleneckState,_tmpInnerDemon,_tmpDeviationRisk,_tmpEpiphanyBuffExpiresAt,_tmpRetreatStartTime,_tmpRetreatEndtime,_tmpRetreatGameYears);
            final String _tmpWeaponId;
            if (_cursor.isNull(_cursorIndexOfWeaponId)) {
              _tmpWeaponId = null;
            } else {
              _tmpWeaponId = _cursor.getString(_cursorIndexOfWeaponId);
            }
            final String _tmpArmorId;
            if (_cursor.isNull(_cursorIndexOfArmorId)) {
              _tmpArmorId = null;
            } else {
              _tmpArmorId = _cursor.getString(_cursorIndexOfArmorId);
            }
            final String _tmpAccessoryId;
            if (_cursor.isNull(_cursorIndexOfAccessoryId)) {
              _tmpAccessoryId = null;
            } else {
              _tmpAccessoryId = _cursor.getString(_cursorIndexOfAccessoryId);
            }
            final EquippedItems _tmpEquipped;
            _tmpEquipped = new EquippedItems(_tmpWeaponId,_tmpArmorId,_tmpAccessoryId);
            // Same constructor order as the other read methods.
            _result = new Cultivator(_tmpId,_tmpName,_tmpTitle,_tmpGender,_tmpOrigin,_tmpPersonality,_tmpBackground,_tmpRealm,_tmpRealmStage,_tmpAge,_tmpLifespan,_tmpClosedDoorYearsTotal,_tmpStatus,_tmpHp,_tmpMaxHp,_tmpMp,_tmpMaxMp,_tmpAttributes,_tmpSpiritStones,_tmpMaxSkills,_tmpCultivationProgress,_tmpSpiritualRootsJson,_tmpPreHeavenFatesJson,_tmpSkillsJson,_tmpTechniquesJson,_tmpEquipped,_tmpArtifactsJson,_tmpConsumablesJson,_tmpMaterialsJson,_tmpActiveBuffsJson,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query happen on every path, including a throw
          // during mapping.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list. This class builds its own Converters instance, so the database needs to
   * be given no converter instances for it.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
