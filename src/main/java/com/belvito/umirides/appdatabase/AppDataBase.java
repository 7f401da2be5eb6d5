/*
 * Keeps one shared Room database that holds the OrderStatus table. It is built on the first call
 * to getAppDataBase and reused until destroyInstance clears the cached reference.
 */
package com.belvito.umirides.appdatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.belvito.umirides.dao.OrderStatusDao;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.util.BuildUtils;

@Database(entities = {OrderStatus.class}, version = 2)
public abstract class AppDataBase extends RoomDatabase {

    public abstract OrderStatusDao orderStatusDao();

    private static AppDataBase INSTANCE;

    public static AppDataBase getAppDataBase(Context context) {
        if (INSTANCE == null) {
            // The application context stops the cached database from keeping an activity alive.
            // With destructive fallback, a version change that has no migration drops and rebuilds
            // the tables, so stored rows are lost.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDataBase.class, BuildUtils.INSTANCE.getDatabaseName())
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

}
