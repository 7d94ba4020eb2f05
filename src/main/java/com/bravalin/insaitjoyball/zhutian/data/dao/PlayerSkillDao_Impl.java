/*
 * Implements PlayerSkillDao on Room for the player_skills table, whose rows link a cultivatorId to
 * an itemDefId together with a learnedAt number. Each of the five interface methods is a
 * suspending call that hands a Callable to CoroutinesRoom.execute. Writes run with the transaction
 * flag set and inside an explicit begin/end transaction. Reads carry a cancellation signal so that
 * a cancelled coroutine can stop the query. The two row-returning reads share __readPlayerSkills
 * to turn cursor rows into PlayerSkill objects. The insert adapter and the delete statement are
 * built once in the constructor and reused, so each call only binds fresh arguments.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerSkill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for the player_skills table. Lists come newest first by learnedAt, the column the
 * table has.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayerSkillDao_Impl implements PlayerSkillDao {
  // Every statement and transaction runs against this database; the adapter and the delete
  // statement below are tied to it as well.
  private final RoomDatabase __db;

  // Compiles the INSERT once and reuses it on each insert; bind fills the placeholders by
  // position, so positions 1 to 4 must stay in step with the column list in createQuery.
  private final EntityInsertionAdapter<PlayerSkill> __insertionAdapterOfPlayerSkill;

  // Reusable compiled DELETE; each acquire in delete must be paired with a release so that the
  // statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PlayerSkillDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayerSkill = new EntityInsertionAdapter<PlayerSkill>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, an insert that collides with an existing row on a key or unique
        // constraint deletes the old row and writes the new one instead of failing.
        return "INSERT OR REPLACE INTO `player_skills` (`id`,`cultivatorId`,`itemDefId`,`learnedAt`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlayerSkill entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCultivatorId());
        statement.bindString(3, entity.getItemDefId());
        // learnedAt is stored as an integer, and getByCultivator sorts on this column.
        statement.bindLong(4, entity.getLearnedAt());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM player_skills WHERE cultivatorId = ? AND itemDefId = ?";
        return _query;
      }
    };
  }

  // If the adapter throws, setTransactionSuccessful is skipped, endTransaction in finally rolls
  // the write back, and the exception reaches the suspended caller.
  @Override
  public Object insert(final PlayerSkill skill, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlayerSkill.insert(skill);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every row that matches both ids; the affected-row count from executeUpdateDelete is
  // discarded, so deleting a skill that is not stored still completes with Unit.
  @Override
  public Object delete(final String cultivatorId, final String itemDefId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, cultivatorId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, itemDefId);
        // The outer finally returns the statement to the shared slot even when the update or the
        // transaction fails.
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
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByCultivator(final String cultivatorId,
      final Continuation<? super List<PlayerSkill>> $completion) {
    final String _sql = "SELECT * FROM player_skills WHERE cultivatorId = ? ORDER BY learnedAt DESC";
    // The query and its argument are set up outside the Callable, and released inside it once the
    // cursor has been read. For example, rows with learnedAt 100, 300 and 200 come back in the
    // order 300, 200, 100.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    // With this signal, Room can abort the running SQLite query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayerSkill>>() {
      @Override
      @NonNull
      public List<PlayerSkill> call() throws Exception {
        // false tells Room not to copy the cursor into memory first; rows are read straight from
        // it, and the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readPlayerSkills(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByCultivatorAndItem(final String cultivatorId, final String itemDefId,
      final Continuation<? super PlayerSkill> $completion) {
    // LIMIT 1 returns at most one row; there is no ORDER BY, so when several rows match, SQLite
    // decides which one comes back.
    final String _sql = "SELECT * FROM player_skills WHERE cultivatorId = ? AND itemDefId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    _statement.bindString(_argIndex, itemDefId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlayerSkill>() {
      @Override
      @Nullable
      public PlayerSkill call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PlayerSkill> _list = __readPlayerSkills(_cursor);
          // No matching row leaves the list empty, and the caller then gets null.
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object countByCultivator(final String cultivatorId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM player_skills WHERE cultivatorId = ?";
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
          // COUNT(*) always yields exactly one row, with the value 0 when nothing matches, so the
          // else branch only guards a cursor that has no rows; three rows for the cultivator give
          // 3.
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

  // Resolves each column index once by name and throws if the result set lacks any of the four
  // columns. It then walks the cursor from its current position and builds one PlayerSkill per
  // row, in cursor order. The list is pre-sized from getCount.
  @NonNull
  private static List<PlayerSkill> __readPlayerSkills(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
    final int _cursorIndexOfItemDefId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDefId");
    final int _cursorIndexOfLearnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "learnedAt");
    final List<PlayerSkill> _result = new ArrayList<PlayerSkill>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final String _tmpId;
      _tmpId = _cursor.getString(_cursorIndexOfId);
      final String _tmpCultivatorId;
      _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
      final String _tmpItemDefId;
      _tmpItemDefId = _cursor.getString(_cursorIndexOfItemDefId);
      final long _tmpLearnedAt;
      _tmpLearnedAt = _cursor.getLong(_cursorIndexOfLearnedAt);
      _result.add(new PlayerSkill(_tmpId,_tmpCultivatorId,_tmpItemDefId,_tmpLearnedAt));
    }
    return _result;
  }

  // Returns an empty list because all four columns map to String or long, so this DAO needs no
  // type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
