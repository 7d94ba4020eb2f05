/*
 * Reads and writes inventory rows, each holding a cultivator's artifacts, consumables and
 * materials as text plus an updatedAt time, for suspending callers. Whole-row writes go through
 * three adapters, two of which bind through __bindInventory. The three per-list updates each use
 * their own SharedSQLiteStatement and share the body __updateJson, and the delete by cultivator
 * uses a fourth statement. Every write runs in its own transaction on Room's transaction executor.
 * Both lookups go through __queryOne, which reads at most the first row of a pooled
 * RoomSQLiteQuery and returns null when there is none.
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

import com.bravalin.insaitjoyball.zhutian.data.entity.Inventory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for the inventory table, one row per cultivator (unique index on cultivatorId). The
 * three lists are stored as JSON text in the artifacts, consumables and materials columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InventoryDao_Impl implements InventoryDao {
  // Database that all statements compile against and whose transactions wrap every write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Inventory> __insertionAdapterOfInventory;

  private final EntityDeletionOrUpdateAdapter<Inventory> __deletionAdapterOfInventory;

  private final EntityDeletionOrUpdateAdapter<Inventory> __updateAdapterOfInventory;

  private final SharedSQLiteStatement __preparedStmtOfUpdateArtifacts;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConsumables;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMaterials;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCultivatorId;

  public InventoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInventory = new EntityInsertionAdapter<Inventory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes any stored row that clashes on the primary key or a unique index
        // before inserting. So if cultivatorId is unique, inserting a second inventory for the
        // same cultivator under a new id replaces the first one.
        return "INSERT OR REPLACE INTO `inventory` (`id`,`cultivatorId`,`artifacts`,`consumables`,`materials`,`updatedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Inventory entity) {
        __bindInventory(statement, entity);
      }
    };
    this.__deletionAdapterOfInventory = new EntityDeletionOrUpdateAdapter<Inventory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id only; the lists in the passed entity are ignored.
        return "DELETE FROM `inventory` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Inventory entity) {
        statement.bindString(1, entity.getId());
      }
    };
    this.__updateAdapterOfInventory = new EntityDeletionOrUpdateAdapter<Inventory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint clash throw; the transaction around it then ends unmarked
        // and rolls back. Position 7 is the WHERE id.
        return "UPDATE OR ABORT `inventory` SET `id` = ?,`cultivatorId` = ?,`artifacts` = ?,`consumables` = ?,`materials` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Inventory entity) {
        __bindInventory(statement, entity);
        statement.bindString(7, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateArtifacts = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Touches only the artifacts text and updatedAt; the consumables and materials of the row
        // stay as stored.
        final String _query = "UPDATE inventory SET artifacts = ?, updatedAt = ? WHERE cultivatorId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConsumables = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE inventory SET consumables = ?, updatedAt = ? WHERE cultivatorId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMaterials = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE inventory SET materials = ?, updatedAt = ? WHERE cultivatorId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCultivatorId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes the cultivator's inventory row or rows in one statement, matched on cultivatorId
        // rather than id.
        final String _query = "DELETE FROM inventory WHERE cultivatorId = ?";
        return _query;
      }
    };
  }

  private static void __bindInventory(@NonNull final SupportSQLiteStatement statement,
      @NonNull final Inventory entity) {
    // All six values are bound without null checks, so every list must be given as non-null text.
    // The read side also takes them as non-null.
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getCultivatorId());
    statement.bindString(3, entity.getArtifacts());
    statement.bindString(4, entity.getConsumables());
    statement.bindString(5, entity.getMaterials());
    statement.bindLong(6, entity.getUpdatedAt());
  }

  @Override
  public Object insert(final Inventory inventory, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A failure leaves setTransactionSuccessful unreached, so endTransaction rolls the
          // insert back.
          __insertionAdapterOfInventory.insert(inventory);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final Inventory inventory, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected row count from handle is dropped; an inventory whose id is not stored
          // updates nothing and still completes.
          __updateAdapterOfInventory.handle(inventory);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final Inventory inventory, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deleting an inventory that is not stored completes normally with zero rows affected.
          __deletionAdapterOfInventory.handle(inventory);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateArtifacts(final String cultivatorId, final String artifacts,
      final long timestamp, final Continuation<? super Unit> $completion) {
    // timestamp goes into updatedAt as given; no clock is read here.
    return __updateJson(__preparedStmtOfUpdateArtifacts, cultivatorId, artifacts, timestamp, $completion);
  }

  @Override
  public Object updateConsumables(final String cultivatorId, final String consumables,
      final long timestamp, final Continuation<? super Unit> $completion) {
    return __updateJson(__preparedStmtOfUpdateConsumables, cultivatorId, consumables, timestamp, $completion);
  }

  @Override
  public Object updateMaterials(final String cultivatorId, final String materials,
      final long timestamp, final Continuation<? super Unit> $completion) {
    return __updateJson(__preparedStmtOfUpdateMaterials, cultivatorId, materials, timestamp, $completion);
  }

  // Shared body of the three update* calls: the JSON goes to position 1, the time to 2 and the
  // cultivator to 3, as in their statements.
  private Object __updateJson(final SharedSQLiteStatement _shared, final String cultivatorId,
      final String json, final long timestamp, final Continuation<? super Unit> $completion) {
    // Runs on the transaction executor; the statement passed in decides which of the three list
    // columns is written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = _shared.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, json);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 3;
        _stmt.bindString(_argIndex, cultivatorId);
        try {
          __db.beginTransaction();
          try {
            // Matches by cultivatorId, not id. If the cultivator has no inventory row, zero rows
            // change and nothing is inserted, yet the call still completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its SharedSQLiteStatement whether the update succeeded or
          // threw, so the next call can reuse it.
          _shared.release(_stmt);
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
        // Bound before the transaction opens; the outer finally releases the statement on every
        // path out of the try.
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
  public Object getById(final String id, final Continuation<? super Inventory> $completion) {
    final String _sql = "SELECT * FROM inventory WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // The id lookup and the cultivator lookup differ only in the bound query; both share the
    // single-row reader.
    return __queryOne(_statement, $completion);
  }

  @Override
  public Object getByCultivatorId(final String cultivatorId,
      final Continuation<? super Inventory> $completion) {
    final String _sql = "SELECT * FROM inventory WHERE cultivatorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    // With no LIMIT, more than one matching row is possible in principle; __queryOne keeps the
    // first.
    return __queryOne(_statement, $completion);
  }

  // Runs the pooled query off the transaction executor, maps at most one row to an Inventory, and
  // closes the cursor and releases the query on every path.
  private Object __queryOne(final RoomSQLiteQuery _statement,
      final Continuation<? super Inventory> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Inventory>() {
      @Override
      @Nullable
      public Inventory call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found by name once; a missing column throws before any value is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
          final int _cursorIndexOfArtifacts = CursorUtil.getColumnIndexOrThrow(_cursor, "artifacts");
          final int _cursorIndexOfConsumables = CursorUtil.getColumnIndexOrThrow(_cursor, "consumables");
          final int _cursorIndexOfMaterials = CursorUtil.getColumnIndexOrThrow(_cursor, "materials");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final Inventory _result;
          // moveToFirst reads only the first row, ignoring any further matches; an empty result
          // gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCultivatorId;
            _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
            final String _tmpArtifacts;
            _tmpArtifacts = _cursor.getString(_cursorIndexOfArtifacts);
            final String _tmpConsumables;
            _tmpConsumables = _cursor.getString(_cursorIndexOfConsumables);
            final String _tmpMaterials;
            _tmpMaterials = _cursor.getString(_cursorIndexOfMaterials);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Constructor arguments follow the column order of the insert: id, cultivatorId, the
            // three lists, then updatedAt.
            _result = new Inventory(_tmpId,_tmpCultivatorId,_tmpArtifacts,_tmpConsumables,_tmpMaterials,_tmpUpdatedAt);
          } else {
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty: no converter has to be supplied to the database builder for this DAO.
    return Collections.emptyList();
  }
}
