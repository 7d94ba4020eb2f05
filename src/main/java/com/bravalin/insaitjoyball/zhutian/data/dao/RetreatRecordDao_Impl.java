/*
 * Stores and reads RetreatRecord rows in the retreat_records SQLite table for the RetreatRecordDao
 * interface. Every operation runs through CoroutinesRoom.execute, so callers suspend on the
 * Continuation until it finishes. Writes use objects built once in the constructor: three entity
 * adapters (insert-or-replace, delete by id, update by id) and a shared prepared delete statement.
 * Each write is wrapped in begin, mark-successful and end transaction steps, so a thrown exception
 * rolls it back. Reads bind their arguments into a RoomSQLiteQuery, look up column indices by name
 * and copy each cursor row into a new RetreatRecord, then close the cursor and release the query.
 * The fifteen columns appear in the same order in both write statements, both bind methods and all
 * three constructor calls, so a column change must touch all of them together.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravalin.insaitjoyball.zhutian.data.entity.RetreatRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements RetreatRecordDao on top of one RoomDatabase. Every field is final and set in the
 * constructor, so the adapters and the shared statement are reused across calls instead of being
 * rebuilt each time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RetreatRecordDao_Impl implements RetreatRecordDao {
  // Database that every query and transaction runs against. The boolean passed with it to
  // CoroutinesRoom.execute says whether the callable should run as a transaction (true for writes,
  // false for reads).
  private final RoomDatabase __db;

  // Shared by insert and insertAll. Its statement is INSERT OR REPLACE, so on a uniqueness
  // conflict the old row is removed and the new one written, rather than the insert failing.
  private final EntityInsertionAdapter<RetreatRecord> __insertionAdapterOfRetreatRecord;

  // Its bind sets only the id parameter. Deletion therefore matches on id alone, and the other
  // fields of the passed record have no effect.
  private final EntityDeletionOrUpdateAdapter<RetreatRecord> __deletionAdapterOfRetreatRecord;

  // Uses UPDATE OR ABORT, so a constraint conflict throws out of update(). The transaction then
  // ends without being marked successful and is rolled back.
  private final EntityDeletionOrUpdateAdapter<RetreatRecord> __updateAdapterOfRetreatRecord;

  // Compiled once and lent out through acquire/release. Concurrent callers therefore do not
  // rebuild the delete-by-cultivator SQL each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCultivatorId;

  public RetreatRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Parameter positions 1 to 15 in bind must follow the column list in this SQL exactly.
    // Swapping two bind lines of the same type would silently store values in the wrong columns.
    this.__insertionAdapterOfRetreatRecord = new EntityInsertionAdapter<RetreatRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `retreat_records` (`id`,`cultivatorId`,`realm`,`realmStage`,`years`,`success`,`chance`,`roll`,`timestamp`,`modifiers`,`expGained`,`expBefore`,`expAfter`,`insightGained`,`epiphanyTriggered`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RetreatRecord entity) {
        // Strings go through bindString, so each of these getters is expected to return a value
        // for every record written.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCultivatorId());
        statement.bindString(3, entity.getRealm());
        statement.bindString(4, entity.getRealmStage());
        statement.bindLong(5, entity.getYears());
        // SQLite has no boolean type, so success is stored as 1 or 0. The readers below turn any
        // non-zero value back into true, and getSuccessCountByCultivatorId matches exactly 1.
        final int _tmp = entity.getSuccess() ? 1 : 0;
        statement.bindLong(6, _tmp);
        // chance and roll are stored as REAL values through bindDouble and read back with
        // getDouble.
        statement.bindDouble(7, entity.getChance());
        statement.bindDouble(8, entity.getRoll());
        // timestamp is bound as a 64-bit integer. getByCultivatorId and getByCultivatorIdLimited
        // sort on it, newest first.
        statement.bindLong(9, entity.getTimestamp());
        statement.bindString(10, entity.getModifiers());
        statement.bindLong(11, entity.getExpGained());
        statement.bindLong(12, entity.getExpBefore());
        statement.bindLong(13, entity.getExpAfter());
        statement.bindLong(14, entity.getInsightGained());
        // Same 1/0 encoding as success, for the epiphanyTriggered column.
        final int _tmp_1 = entity.getEpiphanyTriggered() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
      }
    };
    // Adapter for delete(). handle() binds one record and runs the statement; it removes nothing
    // if no row has that id.
    this.__deletionAdapterOfRetreatRecord = new EntityDeletionOrUpdateAdapter<RetreatRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `retreat_records` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RetreatRecord entity) {
        // Only the key parameter is bound, matching the single placeholder in the DELETE
        // statement.
        statement.bindString(1, entity.getId());
      }
    };
    // Adapter for update(). It rewrites every column of the row whose id equals the record's id.
    this.__updateAdapterOfRetreatRecord = new EntityDeletionOrUpdateAdapter<RetreatRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `retreat_records` SET `id` = ?,`cultivatorId` = ?,`realm` = ?,`realmStage` = ?,`years` = ?,`success` = ?,`chance` = ?,`roll` = ?,`timestamp` = ?,`modifiers` = ?,`expGained` = ?,`expBefore` = ?,`expAfter` = ?,`insightGained` = ?,`epiphanyTriggered` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RetreatRecord entity) {
        // Parameter 1 sets id to its own value, so the stored id never changes through this path.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCultivatorId());
        statement.bindString(3, entity.getRealm());
        statement.bindString(4, entity.getRealmStage());
        statement.bindLong(5, entity.getYears());
        final int _tmp = entity.getSuccess() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindDouble(7, entity.getChance());
        statement.bindDouble(8, entity.getRoll());
        statement.bindLong(9, entity.getTimestamp());
        statement.bindString(10, entity.getModifiers());
        statement.bindLong(11, entity.getExpGained());
        statement.bindLong(12, entity.getExpBefore());
        statement.bindLong(13, entity.getExpAfter());
        statement.bindLong(14, entity.getInsightGained());
        final int _tmp_1 = entity.getEpiphanyTriggered() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        // Parameter 16 fills the WHERE clause with the same id as parameter 1. If no stored row
        // has that id, the update changes zero rows and returns without error.
        statement.bindString(16, entity.getId());
      }
    };
    // Statement handed out by acquire() in deleteByCultivatorId and returned by release() there.
    this.__preparedStmtOfDeleteByCultivatorId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every record of one cultivator in a single statement, however many rows match.
        final String _query = "DELETE FROM retreat_records WHERE cultivatorId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final RetreatRecord record, final Continuation<? super Unit> $completion) {
    // The callable begins its own transaction. setTransactionSuccessful is reached only if the
    // insert returns normally, so an exception skips it and endTransaction in finally rolls back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // With INSERT OR REPLACE, inserting a record whose id already exists swaps out the
          // stored row rather than throwing.
          __insertionAdapterOfRetreatRecord.insert(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<RetreatRecord> records,
      final Continuation<? super Unit> $completion) {
    // The whole list is written inside one transaction, so a failure on any element discards all
    // of them. An empty list inserts nothing and commits an empty transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRetreatRecord.insert(records);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final RetreatRecord record, final Continuation<? super Unit> $completion) {
    // Deleting a record that is not stored finds no row and completes normally.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfRetreatRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final RetreatRecord record, final Continuation<? super Unit> $completion) {
    // Routes through the UPDATE OR ABORT adapter. The count of changed rows is dropped, so callers
    // cannot tell whether a row was found.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfRetreatRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByCultivatorId(final String cultivatorId,
      final Continuation<? super Unit> $completion) {
    // The shared statement is acquired and bound first and then run inside its own transaction.
    // The outer finally returns it to the pool after the transaction has ended, whether or not the
    // delete threw.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire() hands out the shared compiled statement. It must be given back by release()
        // below, or the next caller cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCultivatorId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, cultivatorId);
        try {
          __db.beginTransaction();
          try {
            // The number of rows deleted is discarded. Zero matching rows is not treated as an
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Runs after endTransaction, so the statement goes back to the pool only once the
          // database work is finished.
          __preparedStmtOfDeleteByCultivatorId.release(_stmt);
        }
      }
    }, $completion);
  }

  // The query is acquired and bound on the calling thread, then read inside the callable. The
  // cancellation signal lets CoroutinesRoom.execute cancel the read when the coroutine is
  // cancelled. The result is null when no row has that id.
  @Override
  public Object getById(final String id, final Continuation<? super RetreatRecord> $completion) {
    final String _sql = "SELECT * FROM retreat_records WHERE id = ?";
    // The second argument is the number of placeholders in the SQL, here the single id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RetreatRecord>() {
      @Override
      @Nullable
      public RetreatRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by column name because SELECT * returns columns in table order.
          // getColumnIndexOrThrow throws if a column is missing instead of returning -1.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfYears = CursorUtil.getColumnIndexOrThrow(_cursor, "years");
          final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
          final int _cursorIndexOfChance = CursorUtil.getColumnIndexOrThrow(_cursor, "chance");
          final int _cursorIndexOfRoll = CursorUtil.getColumnIndexOrThrow(_cursor, "roll");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfModifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiers");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfExpBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "expBefore");
          final int _cursorIndexOfExpAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "expAfter");
          final int _cursorIndexOfInsightGained = CursorUtil.getColumnIndexOrThrow(_cursor, "insightGained");
          final int _cursorIndexOfEpiphanyTriggered = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyTriggered");
          final RetreatRecord _result;
          // Only the first row is read. If several rows shared an id, the rest would be ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpRealm;
            _tmpRealm = _cursor.getString(_cursorIndexOfRealm);
            final String _tmpRealmStage;
            _tmpRealmStage = _cursor.getString(_cursorIndexOfRealmStage);
            final int _tmpYears;
            _tmpYears = _cursor.getInt(_cursorIndexOfYears);
            final boolean _tmpSuccess;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSuccess);
            // Any non-zero stored value becomes true, not just 1.
            _tmpSuccess = _tmp != 0;
            final double _tmpChance;
            _tmpChance = _cursor.getDouble(_cursorIndexOfChance);
            final double _tmpRoll;
            _tmpRoll = _cursor.getDouble(_cursorIndexOfRoll);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpModifiers;
            _tmpModifiers = _cursor.getString(_cursorIndexOfModifiers);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final int _tmpExpBefore;
            _tmpExpBefore = _cursor.getInt(_cursorIndexOfExpBefore);
            final int _tmpExpAfter;
            _tmpExpAfter = _cursor.getInt(_cursorIndexOfExpAfter);
            final int _tmpInsightGained;
            _tmpInsightGained = _cursor.getInt(_cursorIndexOfInsightGained);
            final boolean _tmpEpiphanyTriggered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEpiphanyTriggered);
            _tmpEpiphanyTriggered = _tmp_1 != 0;
            // Argument order must match the RetreatRecord constructor. Several neighbours share a
            // type (four Strings, then four ints), so a swap would not be caught by the type
            // checker.
            _result = new RetreatRecord(_tmpId,_tmpCultivatorId,_tmpRealm,_tmpRealmStage,_tmpYears,_tmpSuccess,_tmpChance,_tmpRoll,_tmpTimestamp,_tmpModifiers,_tmpExpGained,_tmpExpBefore,_tmpExpAfter,_tmpInsightGained,_tmpEpiphanyTriggered);
          } else {
            // An empty cursor yields null, which is why this callable is marked @Nullable.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even when reading a column throws.
          _cursor.close();
          // release() returns the query object to Room's pool, so _statement must not be touched
          // afterwards.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByCultivatorId(final String cultivatorId,
      final Continuation<? super List<RetreatRecord>> $completion) {
    // Newest records first. A cultivator with no records yields an empty list, never null.
    final String _sql = "SELECT * FROM retreat_records WHERE cultivatorId = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RetreatRecord>>() {
      @Override
      @NonNull
      public List<RetreatRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfYears = CursorUtil.getColumnIndexOrThrow(_cursor, "years");
          final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
          final int _cursorIndexOfChance = CursorUtil.getColumnIndexOrThrow(_cursor, "chance");
          final int _cursorIndexOfRoll = CursorUtil.getColumnIndexOrThrow(_cursor, "roll");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfModifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiers");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfExpBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "expBefore");
          final int _cursorIndexOfExpAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "expAfter");
          final int _cursorIndexOfInsightGained = CursorUtil.getColumnIndexOrThrow(_cursor, "insightGained");
          final int _cursorIndexOfEpiphanyTriggered = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyTriggered");
          // Presized from the row count: for example, a cursor with 3 rows gives a list with
          // capacity 3.
          final List<RetreatRecord> _result = new ArrayList<RetreatRecord>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row in query order,
          // keeping the timestamp DESC ordering.
          while (_cursor.moveToNext()) {
            final RetreatRecord _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpRealm;
            _tmpRealm = _cursor.getString(_cursorIndexOfRealm);
            final String _tmpRealmStage;
            _tmpRealmStage = _cursor.getString(_cursorIndexOfRealmStage);
            final int _tmpYears;
            _tmpYears = _cursor.getInt(_cursorIndexOfYears);
            final boolean _tmpSuccess;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSuccess);
            _tmpSuccess = _tmp != 0;
            final double _tmpChance;
            _tmpChance = _cursor.getDouble(_cursorIndexOfChance);
            final double _tmpRoll;
            _tmpRoll = _cursor.getDouble(_cursorIndexOfRoll);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpModifiers;
            _tmpModifiers = _cursor.getString(_cursorIndexOfModifiers);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final int _tmpExpBefore;
            _tmpExpBefore = _cursor.getInt(_cursorIndexOfExpBefore);
            final int _tmpExpAfter;
            _tmpExpAfter = _cursor.getInt(_cursorIndexOfExpAfter);
            final int _tmpInsightGained;
            _tmpInsightGained = _cursor.getInt(_cursorIndexOfInsightGained);
            final boolean _tmpEpiphanyTriggered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEpiphanyTriggered);
            _tmpEpiphanyTriggered = _tmp_1 != 0;
            _item = new RetreatRecord(_tmpId,_tmpCultivatorId,_tmpRealm,_tmpRealmStage,_tmpYears,_tmpSuccess,_tmpChance,_tmpRoll,_tmpTimestamp,_tmpModifiers,_tmpExpGained,_tmpExpBefore,_tmpExpAfter,_tmpInsightGained,_tmpEpiphanyTriggered);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same mapping as getByCultivatorId, but SQLite applies LIMIT after sorting. With 12 stored
  // records and limit 5, the 5 newest come back. A limit of 0 returns an empty list, and under
  // SQLite a negative limit means no limit.
  @Override
  public Object getByCultivatorIdLimited(final String cultivatorId, final int limit,
      final Continuation<? super List<RetreatRecord>> $completion) {
    final String _sql = "SELECT * FROM retreat_records WHERE cultivatorId = ? ORDER BY timestamp DESC LIMIT ?";
    // Two placeholders: the cultivator id at position 1 and the limit at position 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    // The int limit is widened to long for binding. Position 2 must stay aligned with the LIMIT
    // placeholder.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RetreatRecord>>() {
      @Override
      @NonNull
      public List<RetreatRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfRealmStage = CursorUtil.getColumnIndexOrThrow(_cursor, "realmStage");
          final int _cursorIndexOfYears = CursorUtil.getColumnIndexOrThrow(_cursor, "years");
          final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
          final int _cursorIndexOfChance = CursorUtil.getColumnIndexOrThrow(_cursor, "chance");
          final int _cursorIndexOfRoll = CursorUtil.getColumnIndexOrThrow(_cursor, "roll");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfModifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiers");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfExpBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "expBefore");
          final int _cursorIndexOfExpAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "expAfter");
          final int _cursorIndexOfInsightGained = CursorUtil.getColumnIndexOrThrow(_cursor, "insightGained");
          final int _cursorIndexOfEpiphanyTriggered = CursorUtil.getColumnIndexOrThrow(_cursor, "epiphanyTriggered");
          final List<RetreatRecord> _result = new ArrayList<RetreatRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RetreatRecord _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpRealm;
            _tmpRealm = _cursor.getString(_cursorIndexOfRealm);
            final String _tmpRealmStage;
            _tmpRealmStage = _cursor.getString(_cursorIndexOfRealmStage);
            final int _tmpYears;
            _tmpYears = _cursor.getInt(_cursorIndexOfYears);
            final boolean _tmpSuccess;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSuccess);
            _tmpSuccess = _tmp != 0;
            final double _tmpChance;
            _tmpChance = _cursor.getDouble(_cursorIndexOfChance);
            final double _tmpRoll;
            _tmpRoll = _cursor.getDouble(_cursorIndexOfRoll);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpModifiers;
            _tmpModifiers = _cursor.getString(_cursorIndexOfModifiers);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final int _tmpExpBefore;
            _tmpExpBefore = _cursor.getInt(_cursorIndexOfExpBefore);
            final int _tmpExpAfter;
            _tmpExpAfter = _cursor.getInt(_cursorIndexOfExpAfter);
            final int _tmpInsightGained;
            _tmpInsightGained = _cursor.getInt(_cursorIndexOfInsightGained);
            final boolean _tmpEpiphanyTriggered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEpiphanyTriggered);
            _tmpEpiphanyTriggered = _tmp_1 != 0;
            _item = new RetreatRecord(_tmpId,_tmpCultivatorId,_tmpRealm,_tmpRealmStage,_tmpYears,_tmpSuccess,_tmpChance,_tmpRoll,_tmpTimestamp,_tmpModifiers,_tmpExpGained,_tmpExpBefore,_tmpExpAfter,_tmpInsightGained,_tmpEpiphanyTriggered);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCountByCultivatorId(final String cultivatorId,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) always returns one row, even when no records match.
    final String _sql = "SELECT COUNT(*) FROM retreat_records WHERE cultivatorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The single result column is read by position 0, since COUNT(*) carries no named column.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // Reached only if the cursor is empty. In that case the count is reported as 0 rather
            // than null.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSuccessCountByCultivatorId(final String cultivatorId,
      final Continuation<? super Integer> $completion) {
    // Counts only rows whose success column holds exactly 1, the value written for true. For
    // example, 4 records with 3 successes return 3, while getCountByCultivatorId returns 4.
    final String _sql = "SELECT COUNT(*) FROM retreat_records WHERE cultivatorId = ? AND success = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Integer boxing here gives the non-null count that the @NonNull callable promises.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column binds directly as a string, long or double. This
  // DAO therefore needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
