/*
 * Maps BattleRecord objects to and from battle_records rows for Kotlin callers that suspend. Each
 * public method takes a Continuation and returns whatever CoroutinesRoom.execute returns. Writes
 * run on Room's transaction executor inside an explicit begin, mark-successful and end sequence.
 * Inserts, updates and deletes go through three adapters, and the first and third of these fill
 * their columns through __bindBattleRecord. Reads bind a pooled RoomSQLiteQuery, then hand it to
 * __queryList or __queryCount, or run it in getById. These turn the cursor into results, with
 * __readBattleRecords building the records, and then close the cursor and release the query.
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

import com.bravalin.insaitjoyball.zhutian.data.entity.BattleRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for the battle_records table. The SQL follows the columns that
 * AppDatabase_Impl.createAllTables makes: records are ordered by createdAt, the type filter reads
 * challengeType, the opponent filter opponentCultivatorId and the result count battleResult.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BattleRecordDao_Impl implements BattleRecordDao {
  // Database that every call runs on; its transaction methods and statement compilation serve all
  // reads and writes below.
  private final RoomDatabase __db;

  // Writes a full row with INSERT OR REPLACE, so a record whose id is already stored replaces that
  // row instead of failing.
  private final EntityInsertionAdapter<BattleRecord> __insertionAdapterOfBattleRecord;

  private final EntityDeletionOrUpdateAdapter<BattleRecord> __deletionAdapterOfBattleRecord;

  // Rewrites all seven columns of the row whose id matches the entity; an id with no stored row
  // changes nothing and raises no error.
  private final EntityDeletionOrUpdateAdapter<BattleRecord> __updateAdapterOfBattleRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCultivatorId;

  public BattleRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBattleRecord = new EntityInsertionAdapter<BattleRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `battle_records` (`id`,`cultivatorId`,`challengeType`,`opponentCultivatorId`,`battleResult`,`battleReport`,`createdAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BattleRecord entity) {
        __bindBattleRecord(statement, entity);
      }
    };
    this.__deletionAdapterOfBattleRecord = new EntityDeletionOrUpdateAdapter<BattleRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `battle_records` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BattleRecord entity) {
        // Only the primary key is bound, so the other fields of the passed record play no part in
        // choosing the row to delete.
        statement.bindString(1, entity.getId());
      }
    };
    this.__updateAdapterOfBattleRecord = new EntityDeletionOrUpdateAdapter<BattleRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint failure throw; setTransactionSuccessful is then skipped, so
        // endTransaction rolls the transaction back.
        return "UPDATE OR ABORT `battle_records` SET `id` = ?,`cultivatorId` = ?,`challengeType` = ?,`opponentCultivatorId` = ?,`battleResult` = ?,`battleReport` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BattleRecord entity) {
        __bindBattleRecord(statement, entity);
        // Position 8 feeds the WHERE clause, after __bindBattleRecord fills positions 1 to 7, so
        // the id column is set to its own value.
        statement.bindString(8, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByCultivatorId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes records where the cultivator is the owner in cultivatorId; rows that name them
        // only as opponentCultivatorId stay.
        final String _query = "DELETE FROM battle_records WHERE cultivatorId = ?";
        return _query;
      }
    };
  }

  // Bind positions 1 to 7 follow the column list of the insert and of the update's SET clause.
  private static void __bindBattleRecord(@NonNull final SupportSQLiteStatement statement,
      @NonNull final BattleRecord entity) {
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getCultivatorId());
    // Three optional fields get bindNull when null: challengeType, opponentCultivatorId and
    // battleReport. id, cultivatorId and battleResult are bound with no check, so the entity has
    // to supply them.
    if (entity.getChallengeType() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getChallengeType());
    }
    if (entity.getOpponentCultivatorId() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getOpponentCultivatorId());
    }
    statement.bindString(5, entity.getBattleResult());
    if (entity.getBattleReport() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getBattleReport());
    }
    // createdAt is the sort key of every list query below.
    statement.bindLong(7, entity.getCreatedAt());
  }

  @Override
  public Object insert(final BattleRecord record, final Continuation<? super Unit> $completion) {
    // true selects Room's transaction executor; the begin, mark-successful and end steps below
    // make the insert commit or roll back as one unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBattleRecord.insert(record);
          // Reached only if the insert did not throw; without this call endTransaction would roll
          // the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<BattleRecord> records,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in one transaction, so a failure on any row keeps none of them; an
          // empty list commits nothing.
          __insertionAdapterOfBattleRecord.insert(records);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final BattleRecord record, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the affected row count, which is dropped, so a record with no stored
          // row looks like success to the caller.
          __updateAdapterOfBattleRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final BattleRecord record, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deleting a record that is not stored completes normally, with zero rows affected.
          __deletionAdapterOfBattleRecord.handle(record);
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
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement reuses one compiled DELETE when it is free; release in the outer
        // finally hands it back whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCultivatorId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, cultivatorId);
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
          __preparedStmtOfDeleteByCultivatorId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final String id, final Continuation<? super BattleRecord> $completion) {
    // id is the key that the update and delete adapters match on, so this query looks up a single
    // record.
    final String _sql = "SELECT * FROM battle_records WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BattleRecord>() {
      @Override
      @Nullable
      public BattleRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<BattleRecord> _list = __readBattleRecords(_cursor);
          // Reuses the list reader and keeps the first row; an empty cursor gives null, so callers
          // must handle a missing record.
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          // The cursor is closed before the query goes back to RoomSQLiteQuery's pool, and both
          // happen on error too.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByCultivatorId(final String cultivatorId,
      final Continuation<? super List<BattleRecord>> $completion) {
    // DESC puts the largest createdAt first: stored values 100, 300, 200 come back as 300, 200,
    // 100.
    final String _sql = "SELECT * FROM battle_records WHERE cultivatorId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    return __queryList(_statement, $completion);
  }

  @Override
  public Object getByCultivatorIdLimited(final String cultivatorId, final int limit,
      final Continuation<? super List<BattleRecord>> $completion) {
    final String _sql = "SELECT * FROM battle_records WHERE cultivatorId = ? ORDER BY createdAt DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    // The limit is bound as an integer after cultivatorId. A limit of 0 returns an empty list, and
    // SQLite reads a negative LIMIT as no limit, so -1 returns every record.
    _statement.bindLong(_argIndex, limit);
    return __queryList(_statement, $completion);
  }

  @Override
  public Object getByCultivatorIdAndType(final String cultivatorId, final String type,
      final Continuation<? super List<BattleRecord>> $completion) {
    // Rows with a NULL challengeType never match, because a comparison with NULL is not true in
    // SQL.
    final String _sql = "SELECT * FROM battle_records WHERE cultivatorId = ? AND challengeType = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    return __queryList(_statement, $completion);
  }

  @Override
  public Object getByOpponentId(final String opponentId,
      final Continuation<? super List<BattleRecord>> $completion) {
    // Selects battles where the given cultivator was the opponent rather than the owner.
    final String _sql = "SELECT * FROM battle_records WHERE opponentCultivatorId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, opponentId);
    return __queryList(_statement, $completion);
  }

  @Override
  public Object getCountByCultivatorId(final String cultivatorId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM battle_records WHERE cultivatorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    return __queryCount(_statement, $completion);
  }

  @Override
  public Object getCountByCultivatorIdAndResult(final String cultivatorId, final String result,
      final Continuation<? super Integer> $completion) {
    // Counts only rows whose battleResult equals the given text: with ten records of which three
    // carry it, the result is 3; a result string no row holds gives 0, not an error.
    final String _sql = "SELECT COUNT(*) FROM battle_records WHERE cultivatorId = ? AND battleResult = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    _statement.bindString(_argIndex, result);
    return __queryCount(_statement, $completion);
  }

  // Shared runner for the list queries: false keeps it off the transaction executor, and every row
  // is read. Afterwards the cursor is closed and the pooled query released, whether reading
  // succeeds or fails.
  private Object __queryList(final RoomSQLiteQuery _statement,
      final Continuation<? super List<BattleRecord>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BattleRecord>>() {
      @Override
      @NonNull
      public List<BattleRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readBattleRecords(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private Object __queryCount(final RoomSQLiteQuery _statement,
      final Continuation<? super Integer> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row, so the 0 branch is only a guard; the int is boxed into
          // the Integer that the suspend call returns.
          if (_cursor.moveToFirst()) {
            final int _tmp;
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

  @NonNull
  private static List<BattleRecord> __readBattleRecords(@NonNull final Cursor _cursor) {
    // Column positions are looked up by name once before the loop, so the order of columns from
    // SELECT * does not matter; a missing column throws before any row is read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
    final int _cursorIndexOfChallengeType = CursorUtil.getColumnIndexOrThrow(_cursor, "challengeType");
    final int _cursorIndexOfOpponentCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "opponentCultivatorId");
    final int _cursorIndexOfBattleResult = CursorUtil.getColumnIndexOrThrow(_cursor, "battleResult");
    final int _cursorIndexOfBattleReport = CursorUtil.getColumnIndexOrThrow(_cursor, "battleReport");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    // Sized to the row count up front so the list does not grow while it fills.
    final List<BattleRecord> _result = new ArrayList<BattleRecord>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final String _tmpId;
      _tmpId = _cursor.getString(_cursorIndexOfId);
      final String _tmpCultivatorId;
      _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
      final String _tmpChallengeType;
      // Only the three columns that the bind side may set to NULL are null-checked; the others are
      // read directly.
      if (_cursor.isNull(_cursorIndexOfChallengeType)) {
        _tmpChallengeType = null;
      } else {
        _tmpChallengeType = _cursor.getString(_cursorIndexOfChallengeType);
      }
      final String _tmpOpponentCultivatorId;
      if (_cursor.isNull(_cursorIndexOfOpponentCultivatorId)) {
        _tmpOpponentCultivatorId = null;
      } else {
        _tmpOpponentCultivatorId = _cursor.getString(_cursorIndexOfOpponentCultivatorId);
      }
      final String _tmpBattleResult;
      _tmpBattleResult = _cursor.getString(_cursorIndexOfBattleResult);
      final String _tmpBattleReport;
      if (_cursor.isNull(_cursorIndexOfBattleReport)) {
        _tmpBattleReport = null;
      } else {
        _tmpBattleReport = _cursor.getString(_cursorIndexOfBattleReport);
      }
      final long _tmpCreatedAt;
      _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
      _result.add(new BattleRecord(_tmpId,_tmpCultivatorId,_tmpChallengeType,_tmpOpponentCultivatorId,_tmpBattleResult,_tmpBattleReport,_tmpCreatedAt));
    }
    return _result;
  }

  // Empty: this DAO needs no type converter supplied to the database builder.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
