/*
 * Background service that polls order status once per DELAY by launching an OrderStatusAsyncTask
 * stamped with the current local time. A self-reposting Runnable on a Handler drives the polling;
 * onStartCommand, which Android calls on the main thread, rebuilds that Runnable on every start
 * command.
 */
package com.belvito.umirides.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.belvito.umirides.asynctask.OrderStatusAsyncTask;
import com.belvito.umirides.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvanceBookingService extends Service {

    Handler handler;
    Runnable runnable;

    /**
     * There is no time zone in the pattern, so the stamp is the device's local time, shaped like
     * yyyy-MM-ddTHH:mm:ss.
     */
    SimpleDateFormat bookingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * 60000 milliseconds, which is one minute between checks.
     */
    public static final long DELAY = 60000L;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command creates a new Handler on the calling thread's looper. The check that
        // an earlier start posted is removed first, so only one polling chain runs.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String nowDate = bookingFormat.format(new Date());

                    new OrderStatusAsyncTask(getApplicationContext(), nowDate).execute();
                    // Reposting from inside run is what makes the check repeat. The first check
                    // runs one DELAY after the start, not immediately.
                    handler.postDelayed(runnable, DELAY);
                    Log.e("AdvanceBookingService", "True");
                } catch (SQLiteException e) {
                    Log.e("SQLiteException", e.toString());
                    // Rescheduling in the catch keeps the polling chain alive after a database
                    // error; any other exception type is not caught here.
                    handler.postDelayed(runnable, DELAY);
                    CommonUtil.logError("Exception: AdvanceBookingService Line 77", e.toString(), e);
                }
            }
        };
        handler.postDelayed(runnable, DELAY);

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this code never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
