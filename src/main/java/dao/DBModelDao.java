/*
 * Room data-access interface for the DBModel table, with one insert and one query returning every
 * row; DBModelDao_Impl implements it.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import model.DBModel;

@Dao
public interface DBModelDao {
    @Insert
    void insert(DBModel model);

    @Query("SELECT * FROM DBModel")
    List<DBModel> getAll();
}
