/*
 * Stores the items a cultivator holds, one row per entry, with an item definition id, a quantity
 * and an optional EquipmentSlot. Reads and writes are exposed to suspending callers. Inserts go
 * through an insertion adapter. Five other writes bind a SharedSQLiteStatement and hand it to
 * __executeShared, which opens a transaction, runs the statement and releases it. Reads pass a
 * pooled query to __queryList or __queryOne. Both read rows with __readPlayerInventory, which maps
 * the stored slot text back to an EquipmentSlot through the same Converters instance that the
 * insert uses.
 */
package com.bravalin.insaitjoyball.zhutian.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravalin.insaitjoyball.zhutian.data.Converters;
import com.bravalin.insaitjoyball.zhutian.data.entity.PlayerInventory;
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for the player_inventory table. Lists come newest first by updatedAt, the column the
 * table has. equipItem and unequipItem run the interface's own bodies inside one transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayerInventoryDao_Impl implements PlayerInventoryDao {
  // Database shared by the adapter, the five shared statements and both equip transactions.
  private final RoomDatabase __db;

  // The only adapter here; other changes to rows go through the shared statements, matched by id
  // or cultivatorId.
  private final EntityInsertionAdapter<PlayerInventory> __insertionAdapterOfPlayerInventory;

  // equippedSlot is stored as the EquipmentSlot name; null means not equipped.
  private final Converters __converters = new Converters();

  private final SharedSQLiteStatement __preparedStmtOfSetEquippedSlot;

  private final SharedSQLiteStatement __preparedStmtOfUnequipSlot;

  private final SharedSQLiteStatement __preparedStmtOfUpdateQuantity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfCleanupZeroQuantity;

  public PlayerInventoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayerInventory = new EntityInsertionAdapter<PlayerInventory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert with an existing id overwrite that row, quantity and slot
        // included.
        return "INSERT OR REPLACE INTO `player_inventory` (`id`,`cultivatorId`,`itemDefId`,`quantity`,`equippedSlot`,`updatedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlayerInventory entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCultivatorId());
        statement.bindString(3, entity.getItemDefId());
        statement.bindLong(4, entity.getQuantity());
        // The converter is called only for a non-null slot; a null slot, or a null result from the
        // converter, binds NULL.
        final String _tmp = entity.getEquippedSlot() == null ? null : __converters.fromEquipmentSlot(entity.getEquippedSlot());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        statement.bindLong(6, entity.getUpdatedAt());
      }
    };
    this.__preparedStmtOfSetEquippedSlot = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A NULL slot bound here clears the equipped state of the single row with that id.
        final String _query = "UPDATE player_inventory SET equippedSlot = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUnequipSlot = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the slot on every row of the cultivator that holds it, so several rows in one
        // slot are all emptied; rows of other cultivators stay.
        final String _query = "UPDATE player_inventory SET equippedSlot = NULL WHERE cultivatorId = ? AND equippedSlot = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQuantity = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Adds delta inside SQL, so read and write happen in one statement: quantity 5 with delta
        // -2 becomes 3, with delta -5 becomes 0. The statement does not stop it falling below
        // zero.
        final String _query = "UPDATE player_inventory SET quantity = quantity + ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM player_inventory WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupZeroQuantity = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes the cultivator's rows at 0 or below, such as one that updateQuantity took from 5
        // to 0 or -1; other cultivators' rows stay.
        final String _query = "DELETE FROM player_inventory WHERE cultivatorId = ? AND quantity <= 0";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final PlayerInventory item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlayerInventory.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<PlayerInventory> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All rows go in one transaction, so a failure on any of them keeps none.
          __insertionAdapterOfPlayerInventory.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object equipItem(final String cultivatorId, final String inventoryId,
      final EquipmentSlot slot, final Continuation<? super Unit> $completion) {
    // The lambda gets its own continuation and may suspend, so the interface body can call other
    // suspend methods of this DAO. Those calls join the transaction that withTransaction opened,
    // and an exception thrown out of the body rolls them all back.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PlayerInventoryDao.super.equipItem(cultivatorId, inventoryId, slot, __cont), $completion);
  }

  @Override
  public Object unequipItem(final String inventoryId, final Continuation<? super Unit> $completion) {
    // Same pattern as equipItem, keyed only by the inventory row id.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PlayerInventoryDao.super.unequipItem(inventoryId, __cont), $completion);
  }

  @Override
  public Object setEquippedSlot(final String id, final EquipmentSlot slot,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetEquippedSlot.acquire();
        int _argIndex = 1;
        // Passing null binds NULL into position 1, which unequips the row with this id.
        final String _tmp = slot == null ? null : __converters.fromEquipmentSlot(slot);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        return __executeShared(__preparedStmtOfSetEquippedSlot, _stmt);
      }
    }, $completion);
  }

  @Override
  public Object unequipSlot(final String cultivatorId, final EquipmentSlot slot,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUnequipSlot.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, cultivatorId);
        _argIndex = 2;
        // slot goes to the converter with no null check, unlike setEquippedSlot, so a real slot is
        // expected here.
        _stmt.bindString(_argIndex, __converters.fromEquipmentSlot(slot));
        return __executeShared(__preparedStmtOfUnequipSlot, _stmt);
      }
    }, $completion);
  }

  @Override
  public Object updateQuantity(final String id, final int delta,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuantity.acquire();
        int _argIndex = 1;
        // delta is bound as a long; a negative delta subtracts from the stored quantity.
        _stmt.bindLong(_argIndex, delta);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        return __executeShared(__preparedStmtOfUpdateQuantity, _stmt);
      }
    }, $completion);
  }

  @Override
  public Object delete(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // Deletes one row by id; an unknown id removes nothing and completes normally.
        _stmt.bindString(_argIndex, id);
        return __executeShared(__preparedStmtOfDelete, _stmt);
      }
    }, $completion);
  }

  @Override
  public Object cleanupZeroQuantity(final String cultivatorId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupZeroQuantity.acquire();
        int _argIndex = 1;
        // Only this cultivator's rows with quantity 0 or below are affected.
        _stmt.bindString(_argIndex, cultivatorId);
        return __executeShared(__preparedStmtOfCleanupZeroQuantity, _stmt);
      }
    }, $completion);
  }

  // Runs a bound shared statement in its own transaction and hands it back to its pool on every
  // path.
  private Unit __executeShared(final SharedSQLiteStatement _shared,
      final SupportSQLiteStatement _stmt) {
    // The caller has already bound the statement; the outer finally releases it whether the
    // transaction commits or the statement throws.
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
      _shared.release(_stmt);
    }
  }

  @Override
  public Object getByCultivator(final String cultivatorId,
      final Continuation<? super List<PlayerInventory>> $completion) {
    // DESC puts the largest updatedAt first: stored values 100, 300, 200 come back as 300, 200,
    // 100.
    final String _sql = "SELECT * FROM player_inventory WHERE cultivatorId = ? ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    return __queryList(_statement, $completion);
  }

  @Override
  public Object getEquippedItems(final String cultivatorId,
      final Continuation<? super List<PlayerInventory>> $completion) {
    // IS NOT NULL picks every equipped row; with no ORDER BY, the order of the list is not fixed.
    final String _sql = "SELECT * FROM player_inventory WHERE cultivatorId = ? AND equippedSlot IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    return __queryList(_statement, $completion);
  }

  @Override
  public Object getById(final String id, final Continuation<? super PlayerInventory> $completion) {
    final String _sql = "SELECT * FROM player_inventory WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    return __queryOne(_statement, $completion);
  }

  @Override
  public Object getByCultivatorAndItem(final String cultivatorId, final String itemDefId,
      final Continuation<? super PlayerInventory> $completion) {
    // LIMIT 1 without ORDER BY: if several rows share this cultivator and item, which one comes
    // back is not fixed.
    final String _sql = "SELECT * FROM player_inventory WHERE cultivatorId = ? AND itemDefId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cultivatorId);
    _argIndex = 2;
    _statement.bindString(_argIndex, itemDefId);
    return __queryOne(_statement, $completion);
  }

  // Shared runner for list reads: off the transaction executor, every row mapped, cursor closed
  // and query released on every path.
  private Object __queryList(final RoomSQLiteQuery _statement,
      final Continuation<? super List<PlayerInventory>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayerInventory>>() {
      @Override
      @NonNull
      public List<PlayerInventory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readPlayerInventory(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private Object __queryOne(final RoomSQLiteQuery _statement,
      final Continuation<? super PlayerInventory> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlayerInventory>() {
      @Override
      @Nullable
      public PlayerInventory call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PlayerInventory> _list = __readPlayerInventory(_cursor);
          // An empty result gives null, so callers must handle a missing row.
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Instance method rather than static because slot text is decoded through this DAO's
  // __converters.
  @NonNull
  private List<PlayerInventory> __readPlayerInventory(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCultivatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "cultivatorId");
    final int _cursorIndexOfItemDefId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemDefId");
    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
    final int _cursorIndexOfEquippedSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "equippedSlot");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
    // Column positions resolved once before the loop; the list is sized to the row count.
    final List<PlayerInventory> _result = new ArrayList<PlayerInventory>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final String _tmpId;
      _tmpId = _cursor.getString(_cursorIndexOfId);
      final String _tmpCultivatorId;
      _tmpCultivatorId = _cursor.getString(_cursorIndexOfCultivatorId);
      final String _tmpItemDefId;
      _tmpItemDefId = _cursor.getString(_cursorIndexOfItemDefId);
      final int _tmpQuantity;
      _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
      final EquipmentSlot _tmpEquippedSlot;
      final String _tmp;
      if (_cursor.isNull(_cursorIndexOfEquippedSlot)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(_cursorIndexOfEquippedSlot);
      }
      // A NULL column stays null, meaning unequipped; any other text goes through the converter to
      // an EquipmentSlot.
      _tmpEquippedSlot = _tmp == null ? null : __converters.toEquipmentSlot(_tmp);
      final long _tmpUpdatedAt;
      _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
      _result.add(new PlayerInventory(_tmpId,_tmpCultivatorId,_tmpItemDefId,_tmpQuantity,_tmpEquippedSlot,_tmpUpdatedAt));
    }
    return _result;
  }

  // Empty: Converters is created by the DAO itself, so nothing has to be supplied to the database
  // builder.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
