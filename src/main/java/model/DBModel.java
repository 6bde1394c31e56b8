package model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One bundled wallpaper image (a file under assets/images).
 */
@Entity(tableName = "DBModel")
public class DBModel {
    /**
     * Left at 0 for new rows, which the insert turns into NULL so the database assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    @ColumnInfo(name = "Favorite")
    public boolean favorite;

    public DBModel(String name, boolean favorite) {
        this.name = name;
        this.favorite = favorite;
    }
}
