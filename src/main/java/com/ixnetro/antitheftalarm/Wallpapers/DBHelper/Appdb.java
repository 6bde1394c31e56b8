/*
 * Keeps one process-wide Room database of DBModel rows, built lazily by getDatabase with
 * double-checked locking on the volatile instance. When the database file is first created, the
 * onCreate callback starts a thread that takes the image file names from listImageFiles and
 * inserts one DBModel per name with false as its flag. Schema changes drop and recreate the
 * tables, and queries may also run on the main thread.
 */
package com.ixnetro.antitheftalarm.Wallpapers.DBHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.DBModelDao;
import androidx.sqlite.db.SupportSQLiteDatabase;
import model.DBModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class Appdb extends RoomDatabase {
    /**
     * Volatile so that a thread skipping the lock in getDatabase sees a fully built database, not
     * a partly published one.
     */
    private static volatile Appdb instance;

    static {
        new RoomDatabase.Callback() {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                super.onCreate(db);
            }
        };
    }

    public abstract DBModelDao getDao();


       public static Appdb getDatabase(final Context context) {
        if (instance == null) {
            synchronized (Appdb.class) {
                if (instance == null) {
                    Log.e("TAG", "AppDataBase: created");

                    instance = Room.databaseBuilder(context.getApplicationContext(), Appdb.class, "Data  IIII")

                            .addCallback(new RoomDatabase.Callback() {
                                public void onCreate(SupportSQLiteDatabase db) {
                                    super.onCreate(db);
                                    // Fills the table with the images bundled in the assets
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Room opens the file on first use, after build has
                                            // returned and instance is set, so this thread can
                                            // reach the DAO through instance.
                                            for (String fileName : listImageFiles(context)) {
                                                instance.getDao().insert(new DBModel(fileName, false));
                                            }
                                        }
                                    }).start();

                                    }


                            })




                            .fallbackToDestructiveMigration().allowMainThreadQueries().build();

                }
            }
        }


        return instance;
    }

    /**
     * Returns the names directly under the assets folder images that contain "img", e.g. img1.jpg
     * and logo.png give [img1.jpg]; an IOException or a null listing yields an empty list.
     */
    private static List<String> listImageFiles(Context context) {
        Log.e("TAG", "listFiles: " );
        List<String> listFinal = new ArrayList<>();
        AssetManager assets = context.getResources().getAssets();
        String[] list = new String[0];
        try {
            list = assets.list("images");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].contains("img")) {
                    listFinal.add(list[i]);
                }
            }
        }
        return listFinal;
    }


}
