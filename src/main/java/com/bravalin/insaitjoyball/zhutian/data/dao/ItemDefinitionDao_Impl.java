/*
 * Reads and writes rows of the item_catalog SQLite table through Room, turning each row into an
 * ItemDefinition and back again. Writes go through one insertion adapter that binds fifteen
 * columns in a fixed order, or through one shared DELETE statement, and each write runs inside its
 * own transaction on Room's coroutine executor. Each read binds its arguments into a pooled
 * RoomSQLiteQuery and runs it off the caller's thread. It maps each cursor row column by column
 * into an ItemDefinition, then closes the cursor and releases the query in a finally block.
 * Enum-typed columns pass through one shared Converters instance in both directions, booleans are
 * stored as 1 or 0, and nullable fields map to SQL NULL.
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

import com.bravalin.insaitjoyball.zhutian.data.Converters;
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory;
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition;
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType;
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot;
import com.bravalin.insaitjoyball.zhutian.data.model.Quality;
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ItemDefinitionDao over a single RoomDatabase. Apart from the fields set at
 * construction it keeps no state between calls: each read builds its own query object, and each
 * write borrows one of the two shared statements and hands it back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemDefinitionDao_Impl implements ItemDefinitionDao {
  // The database every call runs against; it supplies the transaction calls, the cursor queries
  // and the executors that CoroutinesRoom.execute dispatches to.
  private final RoomDatabase __db;

  // Reusable writer for ItemDefinition rows; its insert methods use the SQL from createQuery and
  // call bind once for each entity written.
  private final EntityInsertionAdapter<ItemDefinition> __insertionAdapterOfItemDefinition;

  // One DELETE statement reused by every deleteAll call; acquire hands it out and release gives it
  // back, so each acquire must be paired with exactly one release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One Converters instance shared by the insertion adapter and every read, mapping the enum types
  // to the strings stored in the table and back; the read and write sides depend on these mappings
  // being inverse of each other.
  private final Converters __converters = new Converters();

  // Only builds the two write helpers around the given database; no statement is executed here.
  public ItemDefinitionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemDefinition = new EntityInsertionAdapter<ItemDefinition>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing row on a uniqueness constraint
        // deletes that row and takes its place, so writing the same item twice overwrites instead
        // of failing. The fifteen placeholders line up one-to-one, in order, with the column list,
        // and bind below must use the same positions, so adding or moving a column means changing
        // both places together.
        return "INSERT OR REPLACE INTO `item_catalog` (`id`,`name`,`category`,`subType`,`quality`,`realm`,`element`,`description`,`effectsJson`,`manaCost`,`cooldown`,`targetSelf`,`slot`,`basePrice`,`isStackable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 15 for one entity, and the adapter calls it once for each item
      // before executing the statement. Every position is bound on every call, so values from a
      // previous item never carry over to the next one.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemDefinition entity) {
        // id, name, category, quality, realm, description, effectsJson, basePrice and isStackable
        // are bound with no null check, so the entity is expected to supply values for them; only
        // the other six columns accept NULL.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        // category is stored as whatever string fromItemCategory returns, and every read turns it
        // back with toItemCategory; if the two stop matching, rows already stored no longer map
        // back to the same enum.
        statement.bindString(3, __converters.fromItemCategory(entity.getCategory()));
        // A null subType becomes SQL NULL rather than any string. This matters to
        // getByCategorySubTypeAndRealm, where subType = ? is never true for NULL, so such rows
        // never match that query.
        if (entity.getSubType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSubType());
        }
        statement.bindString(5, __converters.fromQuality(entity.getQuality()));
        statement.bindString(6, __converters.fromRealmType(entity.getRealm()));
        // The null check runs before the converter, so fromElementType is only ever given a real
        // element, and an absent element is written as NULL.
        final String _tmp = entity.getElement() == null ? null : __converters.fromElementType(entity.getElement());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        statement.bindString(8, entity.getDescription());
        statement.bindString(9, entity.getEffectsJson());
        // manaCost is a nullable Integer. A present value is widened to long for bindLong, so 30
        // is stored as the integer 30, and null is stored as NULL rather than 0.
        if (entity.getManaCost() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getManaCost());
        }
        // cooldown follows the same rule as manaCost: NULL when absent, otherwise the integer
        // value unchanged.
        if (entity.getCooldown() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getCooldown());
        }
        // targetSelf has three states: true is stored as 1, false as 0 and null as NULL, so reads
        // can tell "not set" apart from false.
        final Integer _tmp_1 = entity.getTargetSelf() == null ? null : (entity.getTargetSelf() ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_1);
        }
        // slot is handled like element: it is converted only when present, and NULL is stored
        // otherwise.
        final String _tmp_2 = entity.getSlot() == null ? null : __converters.fromEquipmentSlot(entity.getSlot());
        if (_tmp_2 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_2);
        }
        // basePrice is a primitive long and is bound as it is, with no conversion.
        statement.bindLong(14, entity.getBasePrice());
        // isStackable is a primitive boolean, so its column always holds 1 or 0 and never NULL.
        final int _tmp_3 = entity.isStackable() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
      }
    };
    // The SQL for deleteAll takes no arguments and removes every row of item_catalog.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With no WHERE clause, every row in the table is removed, whatever its category or realm.
        final String _query = "DELETE FROM item_catalog";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction. CoroutinesRoom.execute with true runs the callable
  // on Room's transaction executor, and the suspended caller resumes once it is done. If any
  // insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so either
  // every item is written or none is. An empty list commits a transaction that changes nothing.
  // Items in the list that clash on a uniqueness constraint replace one another, so among
  // duplicates the last one wins.
  @Override
  public Object insertAll(final List<ItemDefinition> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Opening the transaction first keeps all rows in one commit; without it each row would be
        // committed separately, and a failure partway through would leave the earlier rows in
        // place.
        __db.beginTransaction();
        try {
          // The adapter runs bind and then executes the insert once for each element, in list
          // order.
          __insertionAdapterOfItemDefinition.insert(items);
          // Marks the work to be committed. endTransaction in the finally block then commits, or
          // rolls back if an exception skipped this line.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure alike, so the transaction is always closed before the
          // exception or the result leaves the callable.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Single-row form of insertAll, with the same transaction, replace and rollback behaviour; the
  // caller resumes once the row is written.
  @Override
  public Object insert(final ItemDefinition item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfItemDefinition.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Empties item_catalog inside a transaction. The shared statement is acquired before the
  // transaction starts and released in the outer finally after the transaction has ended, so it
  // goes back for reuse even when the delete throws.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count of removed rows that executeUpdateDelete returns is not used here;
            // deleting from an empty table is not an error and simply removes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one item by id. The query is acquired and its argument bound on the calling thread;
  // the callable then runs with inTransaction false on Room's query executor. It returns null when
  // no row matches, and if several rows matched, only the first one the cursor returns would be
  // used.
  @Override
  public Object getById(final String id, final Continuation<? super ItemDefinition> $completion) {
    final String _sql = "SELECT * FROM item_catalog WHERE id = ?";
    // acquire takes a pooled query object sized for one argument. It must be released exactly
    // once, which the finally block inside the callable does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Arguments are numbered from 1, so the id fills the single placeholder in the WHERE clause.
    _statement.bindString(_argIndex, id);
    // The signal is handed to CoroutinesRoom.execute, which ties it to the caller's coroutine so
    // that cancelling the coroutine also cancels the pending query work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ItemDefinition>() {
      @Override
      @Nullable
      public ItemDefinition call() throws Exception {
        // The cursor is read directly below and must be closed in the finally block, including
        // when a column lookup or a conversion throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read.
          // getColumnIndexOrThrow throws if a name is missing from the result, so renaming a table
          // column without changing these names fails on the first read instead of returning wrong
          // data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          final ItemDefinition _result;
          // moveToFirst returns false on an empty result, which takes the else branch and yields
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            // category, quality and realm are read with no NULL check and go straight to their
            // converters, so these columns are expected to hold a value on every row.
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            // A NULL subType comes back as null, the reverse of how bind stored it.
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            // The element string is converted only when present, mirroring the write side, so a
            // NULL column gives a null element without calling the converter.
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            // getInt cannot report NULL by itself, so the isNull check is what keeps an unset
            // manaCost apart from a cost of 0.
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            // The same check keeps an absent cooldown null instead of reading it as 0.
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            // Any non-zero integer reads as true: 1 gives true, 0 gives false, and a stored 2
            // would also give true, while NULL stays null.
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            // As with element, the converter only sees a non-null slot string.
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            // basePrice is read as long, matching the long it was bound as.
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            // isStackable is read with no NULL check, and any non-zero value counts as true.
            _tmpIsStackable = _tmp_6 != 0;
            // The fifteen values are passed by position, in the same order as the column list in
            // the insert; swapping two same-typed arguments such as name and description would not
            // be caught by the compiler.
            _result = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both steps run even when mapping throws, so neither the cursor nor the pooled query
          // object is left held after the call.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every item whose stored category equals the converter's string for the given category.
  // There is no ORDER BY, so rows come back in whatever order SQLite yields them. The result is an
  // empty list, never null, when nothing matches.
  @Override
  public Object getByCategory(final ItemCategory category, final Continuation<? super List<ItemDefinition>> $completion) {
    final String _sql = "SELECT * FROM item_catalog WHERE category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The enum is turned into its stored text before binding, so the lookup finds rows only while
    // fromItemCategory returns the same string it returned when those rows were written.
    _statement.bindString(_argIndex, __converters.fromItemCategory(category));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Same execution path as getById: the callable runs on the query executor, and coroutine
    // cancellation is passed on through the signal.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemDefinition>>() {
      @Override
      @NonNull
      public List<ItemDefinition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          // The list is pre-sized to the row count. On an empty result getCount is 0 and the loop
          // below never runs.
          final List<ItemDefinition> _result = new ArrayList<ItemDefinition>(_cursor.getCount());
          // A fresh cursor sits before the first row, so the first moveToNext lands on row one,
          // and the loop ends once it returns false after the last row.
          while (_cursor.moveToNext()) {
            // Each row goes through the same mapping as getById, including the NULL checks on the
            // six optional columns, and the items keep the cursor's row order.
            final ItemDefinition _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            _tmpIsStackable = _tmp_6 != 0;
            _item = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
            _result.add(_item);
          }
          // The list holds one ItemDefinition per matching row, in cursor order.
          return _result;
        } finally {
          // The cursor is closed and the query returned to its pool before the result reaches the
          // caller.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists items in a category whose realm is at or below maxRealm, with the highest quality first
  // and, within equal quality, the highest realm first. Both the bound and the sort compare the
  // values stored in the realm and quality columns, so they follow how SQLite orders the strings
  // the converters produce; changing a converter's output changes which items count as at or below
  // a realm.
  @Override
  public Object getByCategoryAndRealm(final ItemCategory category, final RealmType maxRealm,
      final Continuation<? super List<ItemDefinition>> $completion) {
    // Rows with equal quality are ordered by realm, larger value first; rows equal in both come
    // back in an order the query does not fix.
    final String _sql = "SELECT * FROM item_catalog WHERE category = ? AND realm <= ? ORDER BY quality DESC, realm DESC";
    // Two placeholders: position 1 takes the category and position 2 the realm bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __converters.fromItemCategory(category));
    _argIndex = 2;
    // maxRealm goes through the same converter used when rows were written, so both sides of realm
    // <= ? are strings of the same kind.
    _statement.bindString(_argIndex, __converters.fromRealmType(maxRealm));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemDefinition>>() {
      @Override
      @NonNull
      public List<ItemDefinition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          // Pre-sized to the row count, the same as in getByCategory.
          final List<ItemDefinition> _result = new ArrayList<ItemDefinition>(_cursor.getCount());
          // Rows arrive already sorted by the ORDER BY, and this loop keeps that order in the
          // list.
          while (_cursor.moveToNext()) {
            final ItemDefinition _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            _tmpIsStackable = _tmp_6 != 0;
            // Built from the fifteen values read above, in the constructor's parameter order.
            _item = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup here mirrors the other reads: close the cursor, then release the pooled query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Like getByCategoryAndRealm, but matches exactly one realm, so only the quality sort applies;
  // items with equal quality come back in an order the query does not fix.
  @Override
  public Object getByCategoryAndExactRealm(final ItemCategory category, final RealmType realm,
      final Continuation<? super List<ItemDefinition>> $completion) {
    // realm = ? needs the stored string and the bound string to be identical; there is no range
    // here.
    final String _sql = "SELECT * FROM item_catalog WHERE category = ? AND realm = ? ORDER BY quality DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __converters.fromItemCategory(category));
    _argIndex = 2;
    // The realm is converted with fromRealmType, so it matches only rows written with that same
    // converter output.
    _statement.bindString(_argIndex, __converters.fromRealmType(realm));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemDefinition>>() {
      @Override
      @NonNull
      public List<ItemDefinition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          // The list starts sized to the number of matching rows.
          final List<ItemDefinition> _result = new ArrayList<ItemDefinition>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemDefinition _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            _tmpIsStackable = _tmp_6 != 0;
            // Each item gets the values from the current row only; nothing carries over between
            // loop passes.
            _item = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs whether the loop finished or threw partway through.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Narrows the realm-bounded lookup to one subType and sorts by quality only. Because subType = ?
  // is never true for a NULL column, items stored without a subType are never returned, whatever
  // subType is passed.
  @Override
  public Object getByCategorySubTypeAndRealm(final ItemCategory category, final String subType,
      final RealmType maxRealm, final Continuation<? super List<ItemDefinition>> $completion) {
    final String _sql = "SELECT * FROM item_catalog WHERE category = ? AND subType = ? AND realm <= ? ORDER BY quality DESC";
    // Three placeholders, filled in the order category, subType, maxRealm.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __converters.fromItemCategory(category));
    _argIndex = 2;
    // subType is bound as plain text with no conversion, and the match is an exact SQL equality on
    // the stored string.
    _statement.bindString(_argIndex, subType);
    _argIndex = 3;
    // The realm bound compares stored strings, as in getByCategoryAndRealm.
    _statement.bindString(_argIndex, __converters.fromRealmType(maxRealm));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemDefinition>>() {
      @Override
      @NonNull
      public List<ItemDefinition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          // The list starts sized to the number of matching rows; no match gives an empty list.
          final List<ItemDefinition> _result = new ArrayList<ItemDefinition>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemDefinition _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            _tmpIsStackable = _tmp_6 != 0;
            // Same positional constructor call as in the other reads.
            _item = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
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

  // Counts all rows. COUNT(*) yields exactly one row, so an empty table gives 0 through the normal
  // path, and the else branch only covers a cursor that came back with no rows at all.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM item_catalog";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
            // Column 0 holds the single COUNT(*) value, read as an int.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // The cursor is closed before the count is handed back, and the pooled query is released
          // after it.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Loads the whole table in one list, with no ordering and no filter; every row is mapped and
  // held in memory before the suspended caller resumes.
  @Override
  public Object getAll(final Continuation<? super List<ItemDefinition>> $completion) {
    // No WHERE and no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM item_catalog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemDefinition>>() {
      @Override
      @NonNull
      public List<ItemDefinition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          // Sized to the full table; an empty table gives an empty list.
          final List<ItemDefinition> _result = new ArrayList<ItemDefinition>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemDefinition _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            _tmpIsStackable = _tmp_6 != 0;
            // Each row yields one new ItemDefinition, and nothing is cached between calls.
            _item = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Released on every path, including when a converter throws partway through the table.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds one item by name within a category. LIMIT 1 stops after the first match, and without an
  // ORDER BY, which of several same-named items in a category comes back is not fixed. Returns
  // null when nothing matches.
  @Override
  public Object getByNameAndCategory(final String name, final ItemCategory category,
      final Continuation<? super ItemDefinition> $completion) {
    // The name must match exactly, since = compares the whole stored string.
    final String _sql = "SELECT * FROM item_catalog WHERE name = ? AND category = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The name goes to position 1 and the converted category to position 2, matching the order of
    // the placeholders.
    _statement.bindString(_argIndex, name);
    _argIndex = 2;
    _statement.bindString(_argIndex, __converters.fromItemCategory(category));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ItemDefinition>() {
      @Override
      @Nullable
      public ItemDefinition call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "realm");
          final int _cursorIndexOfElement = CursorUtil.getColumnIndexOrThrow(_cursor, "element");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEffectsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "effectsJson");
          final int _cursorIndexOfManaCost = CursorUtil.getColumnIndexOrThrow(_cursor, "manaCost");
          final int _cursorIndexOfCooldown = CursorUtil.getColumnIndexOrThrow(_cursor, "cooldown");
          final int _cursorIndexOfTargetSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSelf");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfBasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "basePrice");
          final int _cursorIndexOfIsStackable = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackable");
          final ItemDefinition _result;
          // With LIMIT 1 the result has at most one row, so moveToFirst either lands on it or
          // reports an empty result.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ItemCategory _tmpCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = __converters.toItemCategory(_tmp);
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            final Quality _tmpQuality;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfQuality);
            _tmpQuality = __converters.toQuality(_tmp_1);
            final RealmType _tmpRealm;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRealm);
            _tmpRealm = __converters.toRealmType(_tmp_2);
            final ElementType _tmpElement;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfElement)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfElement);
            }
            _tmpElement = _tmp_3 == null ? null : __converters.toElementType(_tmp_3);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpEffectsJson;
            _tmpEffectsJson = _cursor.getString(_cursorIndexOfEffectsJson);
            final Integer _tmpManaCost;
            if (_cursor.isNull(_cursorIndexOfManaCost)) {
              _tmpManaCost = null;
            } else {
              _tmpManaCost = _cursor.getInt(_cursorIndexOfManaCost);
            }
            final Integer _tmpCooldown;
            if (_cursor.isNull(_cursorIndexOfCooldown)) {
              _tmpCooldown = null;
            } else {
              _tmpCooldown = _cursor.getInt(_cursorIndexOfCooldown);
            }
            final Boolean _tmpTargetSelf;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTargetSelf)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfTargetSelf);
            }
            _tmpTargetSelf = _tmp_4 == null ? null : _tmp_4 != 0;
            final EquipmentSlot _tmpSlot;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSlot);
            }
            _tmpSlot = _tmp_5 == null ? null : __converters.toEquipmentSlot(_tmp_5);
            final long _tmpBasePrice;
            _tmpBasePrice = _cursor.getLong(_cursorIndexOfBasePrice);
            final boolean _tmpIsStackable;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsStackable);
            _tmpIsStackable = _tmp_6 != 0;
            _result = new ItemDefinition(_tmpId,_tmpName,_tmpCategory,_tmpSubType,_tmpQuality,_tmpRealm,_tmpElement,_tmpDescription,_tmpEffectsJson,_tmpManaCost,_tmpCooldown,_tmpTargetSelf,_tmpSlot,_tmpBasePrice,_tmpIsStackable);
          } else {
            // No row for this name and category gives null, not an exception.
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

  // Room calls this to learn which converters the database builder must supply. The list is empty
  // because the Converters this class uses is created here, by the field initializer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
