/*
 * Stores and reads rows of the breakthrough_history table for a Room database, and maps each row
 * to and from a BreakthroughHistory object. Writes go through CoroutinesRoom.execute with the
 * transaction flag set, and each write wraps its adapter or shared statement in begin,
 * mark-successful and end, so a throw rolls back everything done in that call. Each read binds its
 * arguments into a pooled RoomSQLiteQuery before suspending, then queries inside the callable and
 * closes the cursor and releases the query in a finally block. The insert, delete and update
 * adapters and the cultivatorId delete statement are built once in the constructor and shared by
 * every later call on this instance.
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

import com.bravalin.insaitjoyball.zhutian.data.entity.BreakthroughHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suppresses the unchecked and deprecation warnings raised by the Room adapter and query calls in
 * this class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BreakthroughHistoryDao_Impl implements BreakthroughHistoryDao {
  // This one database serves all the adapters, the shared statement and the queries, and it also
  // provides the begin, mark-successful and end calls that the write methods use.
  private final RoomDatabase __db;

  // Builds INSERT OR REPLACE statements, so a row that breaks a uniqueness or primary key
  // constraint is replaced instead of failing the insert. The insert and insertAll methods share
  // this adapter.
  private final EntityInsertionAdapter<BreakthroughHistory> __insertionAdapterOfBreakthroughHistory;

  // Deletes by id alone. Every other field of the passed entity is ignored when the row is
  // matched.
  private final EntityDeletionOrUpdateAdapter<BreakthroughHistory> __deletionAdapterOfBreakthroughHistory;

  // Uses UPDATE OR ABORT, so a constraint conflict throws out of handle before
  // setTransactionSuccessful runs, and the surrounding transaction rolls back.
  private final EntityDeletionOrUpdateAdapter<BreakthroughHistory> __updateAdapterOfBreakthroughHistory;

  // A single compiled delete reused across calls. Every acquire must be matched by a release so
  // the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCultivatorId;

  // Only builds the statement holders. No SQL runs against the database until one of the methods
  // below is called.
  public BreakthroughHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBreakthroughHistory = new EntityInsertionAdapter<BreakthroughHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The fourteen placeholders match bind indexes 1 to 14 by position. Reordering the column
        // list without reordering the bind calls would write values into the wrong columns.
        return "INSERT OR REPLACE INTO `breakthrough_history` (`id`,`cultivatorId`,`fromRealm`,`fromStage`,`toRealm`,`toStage`,`age`,`yearsSpent`,`story`,`expProgress`,`insightValue`,`expLostOnFailure`,`breakthroughType`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BreakthroughHistory entity) {
        // Only story gets a null check in this binder, so these string getters are bound as
        // returned, which assumes they do not return null.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCultivatorId());
        statement.bindString(3, entity.getFromRealm());
        statement.bindString(4, entity.getFromStage());
        statement.bindString(5, entity.getToRealm());
        statement.bindString(6, entity.getToStage());
        // The int values widen to long for bindLong. The reader narrows them back with getInt.
        statement.bindLong(7, entity.getAge());
        statement.bindLong(8, entity.getYearsSpent());
        // Story is the one field that may be absent. A null story is stored as SQL NULL, and the
        // readers turn NULL back into null.
        if (entity.getStory() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStory());
        }
        // The progress value is bound as a double. The readers get it back with getDouble.
        statement.bindDouble(10, entity.getExpProgress());
        statement.bindLong(11, entity.getInsightValue());
        statement.bindLong(12, entity.getExpLostOnFailure());
        statement.bindString(13, entity.getBreakthroughType());
        // The list queries sort on this long with ORDER BY createdAt DESC, so larger values come
        // back first.
        statement.bindLong(14, entity.getCreatedAt());
      }
    };
    this.__deletionAdapterOfBreakthroughHistory = new EntityDeletionOrUpdateAdapter<BreakthroughHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Removes only the row whose id equals the entity's id. A missing id deletes nothing.
        return "DELETE FROM `breakthrough_history` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BreakthroughHistory entity) {
        // The id is the only value bound here, matching the single placeholder in the DELETE.
        statement.bindString(1, entity.getId());
      }
    };
    this.__updateAdapterOfBreakthroughHistory = new EntityDeletionOrUpdateAdapter<BreakthroughHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Fifteen placeholders: fourteen SET values, then the id in the WHERE clause. Because id
        // is both set and matched with the same getter, the row keeps its key. If no row has that
        // id, zero rows change and nothing is thrown.
        return "UPDATE OR ABORT `breakthrough_history` SET `id` = ?,`cultivatorId` = ?,`fromRealm` = ?,`fromStage` = ?,`toRealm` = ?,`toStage` = ?,`age` = ?,`yearsSpent` = ?,`story` = ?,`expProgress` = ?,`insightValue` = ?,`expLostOnFailure` = ?,`breakthroughType` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BreakthroughHistory entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCultivatorId());
        statement.bindString(3, entity.getFromRealm());
        statement.bindString(4, entity.getFromStage());
        statement.bindString(5, entity.getToRealm());
        statement.bindString(6, entity.getToStage());
        statement.bindLong(7, entity.getAge());
        statement.bindLong(8, entity.getYearsSpent());
        if (entity.getStory() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStory());
        }
        statement.bindDouble(10, entity.getExpProgress());
        statement.bindLong(11, entity.getInsightValue());
        statement.bindLong(12, entity.getExpLostOnFailure());
        statement.bindString(13, entity.getBreakthroughType());
        statement.bindLong(14, entity.getCreatedAt());
        // Index 15 binds the id a second time for the WHERE clause, which picks the row to
        // overwrite.
        statement.bindString(15, entity.getId());
      }
    };
    // This statement is compiled once and shared. Callers take it with acquire, bind it, run it,
    // and give it back with release.
    this.__preparedStmtOfDeleteByCultivatorId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every history row for one cultivator, however many there are, including none.
        final String _query = "DELETE FROM breakthrough_history WHERE cultivatorId = ?";
        return _query;
      }
    };
  }

  // A Kotlin suspend function seen from Java: it returns either Unit or the coroutine-suspended
  // marker, and the real result is delivered through $completion.
  @Override
  public Object insert(final BreakthroughHistory history,
      final Continuation<? super Unit> $completion) {
    // The true flag runs the callable in Room's transaction context, while the explicit begin and
    // end below make the single insert atomic.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally rolls the change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBreakthroughHistory.insert(history);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<BreakthroughHistory> histories,
      final Continuation<? super Unit> $completion) {
    // The whole list is written inside one transaction. A failure on any element undoes the
    // elements before it, and an empty list commits without writing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter inserts each element in turn with the same OR REPLACE rule as a single
          // insert, so two elements that conflict on a unique key leave only the later one.
          __insertionAdapterOfBreakthroughHistory.insert(histories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final BreakthroughHistory history,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows that handle returns is discarded, so callers cannot tell
          // whether the row existed.
          __deletionAdapterOfBreakthroughHistory.handle(history);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final BreakthroughHistory history,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count is discarded. An update for an id that is not in the table
          // succeeds silently and changes nothing.
          __updateAdapterOfBreakthroughHistory.handle(history);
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
    // The statement is acquired inside the callable, so the shared instance is only held while the
    // database work runs.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The outer finally releases the statement even when the transaction throws, which keeps
        // the shared statement usable by later calls.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCultivatorId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, cultivatorId);
        try {
          __db.beginTransaction();
          try {
            // Runs the DELETE and discards the number of rows removed. With no matching
            // cultivatorId the transaction still commits, having changed nothing.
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

  // The lookup argument is bound on the calling thread before suspending. The pooled query is
  // released only inside the callable's finally block.
  @Override
  public Object getById(final String id, final Continuation<? super BreakthroughHistory> $completion) {
    final String _sql = "SELECT * FROM breakthrough_history WHERE id = ?";
    // Takes a query object from Room's pool sized for one argument. It must be released after use
    // so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // Lets coroutine cancellation cancel the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means this read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BreakthroughHistory>() {
      @Override
      @Nullable
      public BreakthroughHistory call() throws Exception {
        // The false argument tells Room not to copy the cursor, so rows are read straight from the
        // live cursor, which is closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read. A missing column
          // throws here instead of returning a wrong value.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfFromRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "fromRealm");
          final int _cursorIndexOfFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromStage");
          final int _cursorIndexOfToRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "toRealm");
          final int _cursorIndexOfToStage = CursorUtil.getColumnIndexOrThrow(_cursor, "toStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfYearsSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "yearsSpent");
          final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
          final int _cursorIndexOfExpProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "expProgress");
          final int _cursorIndexOfInsightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "insightValue");
          final int _cursorIndexOfExpLostOnFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "expLostOnFailure");
          final int _cursorIndexOfBreakthroughType = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final BreakthroughHistory _result;
          // Only the first row is read. When no row matches the id, the result is null instead of
          // an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpFromRealm;
            _tmpFromRealm = _cursor.getString(_cursorIndexOfFromRealm);
            final String _tmpFromStage;
            _tmpFromStage = _cursor.getString(_cursorIndexOfFromStage);
            final String _tmpToRealm;
            _tmpToRealm = _cursor.getString(_cursorIndexOfToRealm);
            final String _tmpToStage;
            _tmpToStage = _cursor.getString(_cursorIndexOfToStage);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpYearsSpent;
            _tmpYearsSpent = _cursor.getInt(_cursorIndexOfYearsSpent);
            final String _tmpStory;
            // The explicit isNull test makes a stored NULL come back as Java null, matching how
            // the binders store a null story.
            if (_cursor.isNull(_cursorIndexOfStory)) {
              _tmpStory = null;
            } else {
              _tmpStory = _cursor.getString(_cursorIndexOfStory);
            }
            final double _tmpExpProgress;
            _tmpExpProgress = _cursor.getDouble(_cursorIndexOfExpProgress);
            final int _tmpInsightValue;
            _tmpInsightValue = _cursor.getInt(_cursorIndexOfInsightValue);
            final int _tmpExpLostOnFailure;
            _tmpExpLostOnFailure = _cursor.getInt(_cursorIndexOfExpLostOnFailure);
            final String _tmpBreakthroughType;
            _tmpBreakthroughType = _cursor.getString(_cursorIndexOfBreakthroughType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // The argument order must follow the entity constructor's parameter order. Swapping
            // two same-typed values, such as fromRealm and toRealm, would compile but put data in
            // the wrong fields.
            _result = new BreakthroughHistory(_tmpId,_tmpCultivatorId,_tmpFromRealm,_tmpFromStage,_tmpToRealm,_tmpToStage,_tmpAge,_tmpYearsSpent,_tmpStory,_tmpExpProgress,_tmpInsightValue,_tmpExpLostOnFailure,_tmpBreakthroughType,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the query frees the cursor's resources, and both
          // happen even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByCultivatorId(final String cultivatorId,
      final Continuation<? super List<BreakthroughHistory>> $completion) {
    // Returns all of one cultivator's rows, newest createdAt first. Rows with equal createdAt
    // values come back in an order that is not specified.
    final String _sql = "SELECT * FROM breakthrough_history WHERE cultivatorId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BreakthroughHistory>>() {
      @Override
      @NonNull
      public List<BreakthroughHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfFromRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "fromRealm");
          final int _cursorIndexOfFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromStage");
          final int _cursorIndexOfToRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "toRealm");
          final int _cursorIndexOfToStage = CursorUtil.getColumnIndexOrThrow(_cursor, "toStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfYearsSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "yearsSpent");
          final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
          final int _cursorIndexOfExpProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "expProgress");
          final int _cursorIndexOfInsightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "insightValue");
          final int _cursorIndexOfExpLostOnFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "expLostOnFailure");
          final int _cursorIndexOfBreakthroughType = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The list is sized from the cursor's row count. When nothing matches, an empty list is
          // returned, never null.
          final List<BreakthroughHistory> _result = new ArrayList<BreakthroughHistory>(_cursor.getCount());
          // moveToNext starts before the first row, so this loop visits every row exactly once in
          // the ORDER BY sequence.
          while (_cursor.moveToNext()) {
            final BreakthroughHistory _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpFromRealm;
            _tmpFromRealm = _cursor.getString(_cursorIndexOfFromRealm);
            final String _tmpFromStage;
            _tmpFromStage = _cursor.getString(_cursorIndexOfFromStage);
            final String _tmpToRealm;
            _tmpToRealm = _cursor.getString(_cursorIndexOfToRealm);
            final String _tmpToStage;
            _tmpToStage = _cursor.getString(_cursorIndexOfToStage);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpYearsSpent;
            _tmpYearsSpent = _cursor.getInt(_cursorIndexOfYearsSpent);
            final String _tmpStory;
            if (_cursor.isNull(_cursorIndexOfStory)) {
              _tmpStory = null;
            } else {
              _tmpStory = _cursor.getString(_cursorIndexOfStory);
            }
            final double _tmpExpProgress;
            _tmpExpProgress = _cursor.getDouble(_cursorIndexOfExpProgress);
            final int _tmpInsightValue;
            _tmpInsightValue = _cursor.getInt(_cursorIndexOfInsightValue);
            final int _tmpExpLostOnFailure;
            _tmpExpLostOnFailure = _cursor.getInt(_cursorIndexOfExpLostOnFailure);
            final String _tmpBreakthroughType;
            _tmpBreakthroughType = _cursor.getString(_cursorIndexOfBreakthroughType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new BreakthroughHistory(_tmpId,_tmpCultivatorId,_tmpFromRealm,_tmpFromStage,_tmpToRealm,_tmpToStage,_tmpAge,_tmpYearsSpent,_tmpStory,_tmpExpProgress,_tmpInsightValue,_tmpExpLostOnFailure,_tmpBreakthroughType,_tmpCreatedAt);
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
  public Object getByCultivatorIdLimited(final String cultivatorId, final int limit,
      final Continuation<? super List<BreakthroughHistory>> $completion) {
    // Same ordering as getByCultivatorId, cut to the newest rows. For example, rows with createdAt
    // 100, 300 and 200 and a limit of 2 return 300, then 200. SQLite treats a negative LIMIT as no
    // limit, and a limit of 0 returns an empty list.
    final String _sql = "SELECT * FROM breakthrough_history WHERE cultivatorId = ? ORDER BY createdAt DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    // The int limit is bound as a long into the second placeholder, after cultivatorId at index 1.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BreakthroughHistory>>() {
      @Override
      @NonNull
      public List<BreakthroughHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfFromRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "fromRealm");
          final int _cursorIndexOfFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromStage");
          final int _cursorIndexOfToRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "toRealm");
          final int _cursorIndexOfToStage = CursorUtil.getColumnIndexOrThrow(_cursor, "toStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfYearsSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "yearsSpent");
          final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
          final int _cursorIndexOfExpProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "expProgress");
          final int _cursorIndexOfInsightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "insightValue");
          final int _cursorIndexOfExpLostOnFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "expLostOnFailure");
          final int _cursorIndexOfBreakthroughType = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // As in the other list readers, no rows give an empty list.
          final List<BreakthroughHistory> _result = new ArrayList<BreakthroughHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BreakthroughHistory _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpFromRealm;
            _tmpFromRealm = _cursor.getString(_cursorIndexOfFromRealm);
            final String _tmpFromStage;
            _tmpFromStage = _cursor.getString(_cursorIndexOfFromStage);
            final String _tmpToRealm;
            _tmpToRealm = _cursor.getString(_cursorIndexOfToRealm);
            final String _tmpToStage;
            _tmpToStage = _cursor.getString(_cursorIndexOfToStage);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpYearsSpent;
            _tmpYearsSpent = _cursor.getInt(_cursorIndexOfYearsSpent);
            final String _tmpStory;
            if (_cursor.isNull(_cursorIndexOfStory)) {
              _tmpStory = null;
            } else {
              _tmpStory = _cursor.getString(_cursorIndexOfStory);
            }
            final double _tmpExpProgress;
            _tmpExpProgress = _cursor.getDouble(_cursorIndexOfExpProgress);
            final int _tmpInsightValue;
            _tmpInsightValue = _cursor.getInt(_cursorIndexOfInsightValue);
            final int _tmpExpLostOnFailure;
            _tmpExpLostOnFailure = _cursor.getInt(_cursorIndexOfExpLostOnFailure);
            final String _tmpBreakthroughType;
            _tmpBreakthroughType = _cursor.getString(_cursorIndexOfBreakthroughType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new BreakthroughHistory(_tmpId,_tmpCultivatorId,_tmpFromRealm,_tmpFromStage,_tmpToRealm,_tmpToStage,_tmpAge,_tmpYearsSpent,_tmpStory,_tmpExpProgress,_tmpInsightValue,_tmpExpLostOnFailure,_tmpBreakthroughType,_tmpCreatedAt);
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
    // COUNT(*) with a WHERE clause still yields one row, holding 0 when no history exists for the
    // cultivator.
    final String _sql = "SELECT COUNT(*) FROM breakthrough_history WHERE cultivatorId = ?";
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
          // The fallback to 0 covers a cursor with no rows, so the boxed Integer result is never
          // null.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Reads column 0 by position, because the count is the only column this query returns.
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

  @Override
  public Object getByCultivatorIdAndType(final String cultivatorId, final String type,
      final Continuation<? super List<BreakthroughHistory>> $completion) {
    // Narrows the list to one breakthroughType, newest first. The type must match the stored
    // string exactly, since SQLite's default = comparison is case-sensitive.
    final String _sql = "SELECT * FROM breakthrough_history WHERE cultivatorId = ? AND breakthroughType = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    // Type is bound second, after cultivatorId, in the same order as the placeholders in the WHERE
    // clause.
    _statement.bindString(_argIndex, type);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BreakthroughHistory>>() {
      @Override
      @NonNull
      public List<BreakthroughHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfFromRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "fromRealm");
          final int _cursorIndexOfFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromStage");
          final int _cursorIndexOfToRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "toRealm");
          final int _cursorIndexOfToStage = CursorUtil.getColumnIndexOrThrow(_cursor, "toStage");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfYearsSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "yearsSpent");
          final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
          final int _cursorIndexOfExpProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "expProgress");
          final int _cursorIndexOfInsightValue = CursorUtil.getColumnIndexOrThrow(_cursor, "insightValue");
          final int _cursorIndexOfExpLostOnFailure = CursorUtil.getColumnIndexOrThrow(_cursor, "expLostOnFailure");
          final int _cursorIndexOfBreakthroughType = CursorUtil.getColumnIndexOrThrow(_cursor, "breakthroughType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The order of the results comes only from ORDER BY createdAt DESC. No extra sorting is
          // done in Java.
          final List<BreakthroughHistory> _result = new ArrayList<BreakthroughHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BreakthroughHistory _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpFromRealm;
            _tmpFromRealm = _cursor.getString(_cursorIndexOfFromRealm);
            final String _tmpFromStage;
            _tmpFromStage = _cursor.getString(_cursorIndexOfFromStage);
            final String _tmpToRealm;
            _tmpToRealm = _cursor.getString(_cursorIndexOfToRealm);
            final String _tmpToStage;
            _tmpToStage = _cursor.getString(_cursorIndexOfToStage);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            final int _tmpYearsSpent;
            _tmpYearsSpent = _cursor.getInt(_cursorIndexOfYearsSpent);
            final String _tmpStory;
            if (_cursor.isNull(_cursorIndexOfStory)) {
              _tmpStory = null;
            } else {
              _tmpStory = _cursor.getString(_cursorIndexOfStory);
            }
            final double _tmpExpProgress;
            _tmpExpProgress = _cursor.getDouble(_cursorIndexOfExpProgress);
            final int _tmpInsightValue;
            _tmpInsightValue = _cursor.getInt(_cursorIndexOfInsightValue);
            final int _tmpExpLostOnFailure;
            _tmpExpLostOnFailure = _cursor.getInt(_cursorIndexOfExpLostOnFailure);
            final String _tmpBreakthroughType;
            _tmpBreakthroughType = _cursor.getString(_cursorIndexOfBreakthroughType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new BreakthroughHistory(_tmpId,_tmpCultivatorId,_tmpFromRealm,_tmpFromStage,_tmpToRealm,_tmpToStage,_tmpAge,_tmpYearsSpent,_tmpStory,_tmpExpProgress,_tmpInsightValue,_tmpExpLostOnFailure,_tmpBreakthroughType,_tmpCreatedAt);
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

  // Returns an empty list because every stored field is a String, int, long or double that SQLite
  // binds directly, so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
