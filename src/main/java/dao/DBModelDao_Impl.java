/*
 * Room implementation of DBModelDao. insert binds a DBModel into a prepared statement inside a
 * transaction, and getAll maps each cursor row back to a DBModel.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.DBModel;

public final class DBModelDao_Impl implements DBModelDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DBModel> __insertionAdapterOfDBModel;

    public DBModelDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDBModel = new EntityInsertionAdapter<DBModel>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new key. OR ABORT
                // makes a clash with an existing id fail the insert.
                return "INSERT OR ABORT INTO `DBModel` (`id`,`name`,`Favorite`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DBModel entity) {
                // Binding indices 1 to 3 follow the column order of the INSERT.
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                // The boolean is stored as 1 or 0.
                statement.bindLong(3, entity.favorite ? 1 : 0);
            }
        };
    }

    @Override
    public void insert(final DBModel model) {
        // endTransaction rolls back unless setTransactionSuccessful was reached, so a failed
        // insert leaves nothing behind.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDBModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DBModel> getAll() {
        // Pooled query object with no arguments; it is released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DBModel", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Column indices are looked up once by name and throw if a column is missing.
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "Favorite");
            final List<DBModel> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL name stays null, and any non-zero Favorite value reads as true. The id is
                // set afterwards because the constructor does not take it.
                final DBModel _item = new DBModel(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                        _cursor.getInt(_cursorIndexOfFavorite) != 0);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed and released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
