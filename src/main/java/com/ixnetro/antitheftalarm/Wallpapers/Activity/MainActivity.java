/*
 * Shows each wallpaper name from the DBModel table in a plain ListView and refreshes the list
 * whenever Room reports that the table changed. The observer is registered in onCreate and removed
 * in onDestroy.
 */
package com.ixnetro.antitheftalarm.Wallpapers.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.InvalidationTracker;

import com.ixnetro.antitheftalarm.Wallpapers.DBHelper.Appdb;
import com.ixnetro.donttouchmyphone.R;

import java.util.Set;

import model.DBModel;

/**
 * Lists the wallpapers of Appdb, and lists them again when the table changes (the database seeds
 * itself on a thread of its own when it is created).
 */
public class MainActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;
    private Appdb db;
    private final InvalidationTracker.Observer observer = new InvalidationTracker.Observer("DBModel") {
        @Override
        public void onInvalidated(Set<String> tables) {
            // Room can deliver invalidations off the main thread, so the refresh is posted to the
            // UI thread, where the adapter may be changed.
            runOnUiThread(MainActivity.this::showWallpapers);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.wallpapers)).setAdapter(adapter);
        db = Appdb.getDatabase(this);
        // Registered before the first read, so rows that the seed writes after that read still
        // trigger a refresh.
        db.getInvalidationTracker().addObserver(observer);
        showWallpapers();
    }

    private void showWallpapers() {
        // Cleared first so that a refresh replaces the list rather than appending duplicates.
        adapter.clear();
        for (DBModel model : db.getDao().getAll()) {
            adapter.add(model.name);
        }
    }

    @Override
    protected void onDestroy() {
        db.getInvalidationTracker().removeObserver(observer);
        super.onDestroy();
    }
}
