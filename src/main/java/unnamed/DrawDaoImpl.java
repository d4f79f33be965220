package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrovo.common.drawTools.db.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DrawDao over the table `line`, in the way Room implements a DAO: shared statements bound with
 * the row's values, each write in a transaction.
 */
public final class DrawDaoImpl implements DrawDao {

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Line> __insertionAdapterOfLine;

    private final EntityDeletionOrUpdateAdapter<Line> __deletionAdapterOfLine;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public DrawDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLine = new EntityInsertionAdapter<Line>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `line` (`color`,`fillColor`,`lineStyle`,`lineWidth`,`pairName`,`businessType`,`createTime`,`lineType`,`isLock`,`points`,`accountCd`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Line entity) {
                statement.bindLong(1, entity.getColor());
                statement.bindLong(2, entity.getFillColor());
                statement.bindLong(3, entity.getLineStyle());
                statement.bindLong(4, entity.getLineWidth());
                statement.bindString(5, entity.getPairName());
                statement.bindString(6, entity.getBusinessType());
                statement.bindLong(7, entity.getTime());
                statement.bindString(8, entity.getType());
                statement.bindLong(9, entity.isLock() ? 1 : 0);
                if (entity.getPoints() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getPoints());
                }
                statement.bindString(11, entity.getAccountCd());
            }
        };
        this.__deletionAdapterOfLine = new EntityDeletionOrUpdateAdapter<Line>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `line` WHERE `pairName` = ? AND `accountCd` = ? AND `businessType` = ? AND `createTime` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Line entity) {
                statement.bindString(1, entity.getPairName());
                statement.bindString(2, entity.getAccountCd());
                statement.bindString(3, entity.getBusinessType());
                statement.bindLong(4, entity.getTime());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM line WHERE pairName = ? AND accountCd = ? AND businessType = ?";
            }
        };
    }

    @Override
    public void update(Line line) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLine.insert(line);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Line line) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfLine.handle(line);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(String pairName, String accountCd, String businessType) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = __preparedStmtOfDeleteAll.acquire();
        statement.bindString(1, pairName);
        statement.bindString(2, accountCd);
        statement.bindString(3, businessType);
        try {
            __db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override
    public List<Line> getDraws(String pairName, String accountCd, String businessType) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM line WHERE pairName = ? AND accountCd = ? AND businessType = ?", 3);
        query.bindString(1, pairName);
        query.bindString(2, accountCd);
        query.bindString(3, businessType);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
            int color = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            int fillColor = CursorUtil.getColumnIndexOrThrow(cursor, "fillColor");
            int lineStyle = CursorUtil.getColumnIndexOrThrow(cursor, "lineStyle");
            int lineWidth = CursorUtil.getColumnIndexOrThrow(cursor, "lineWidth");
            int pair = CursorUtil.getColumnIndexOrThrow(cursor, "pairName");
            int business = CursorUtil.getColumnIndexOrThrow(cursor, "businessType");
            int createTime = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int lineType = CursorUtil.getColumnIndexOrThrow(cursor, "lineType");
            int isLock = CursorUtil.getColumnIndexOrThrow(cursor, "isLock");
            int points = CursorUtil.getColumnIndexOrThrow(cursor, "points");
            int account = CursorUtil.getColumnIndexOrThrow(cursor, "accountCd");
            List<Line> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new Line(
                        cursor.getInt(color),
                        cursor.getInt(fillColor),
                        cursor.getInt(lineStyle),
                        cursor.getInt(lineWidth),
                        cursor.getString(pair),
                        cursor.getString(business),
                        cursor.getLong(createTime),
                        cursor.getString(lineType),
                        cursor.getInt(isLock) != 0,
                        cursor.isNull(points) ? null : cursor.getString(points),
                        cursor.getString(account)));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** The type converters this DAO needs from the database: none. */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
