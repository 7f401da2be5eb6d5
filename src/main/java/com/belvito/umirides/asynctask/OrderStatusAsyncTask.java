/*
 * Turns stored scheduled orders into a one-time reminder notification. doInBackground loads every
 * row from the Room table and keeps the dao in a field. onPostExecute then compares each row's
 * scheduled time with the nowDate given to the constructor. For the first row due,
 * showNotification does four things in order: it saves the order to preferences, deletes its row,
 * closes the database and posts a notification that opens TaxiStatusActivity. A task instance
 * reads its context, dao and formatter only through these calls.
 */
package com.belvito.umirides.asynctask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.belvito.umirides.R;
import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.dao.OrderStatusDao;
import com.belvito.umirides.model.DateDifference;
import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.ui.booking.TaxiStatusActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PrefsUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Reads the stored scheduled orders off the main thread, then on the main thread shows a reminder
 * for the first row whose scheduled time is close enough to nowDate.
 */
public class OrderStatusAsyncTask extends AsyncTask<Void, Void, List<OrderStatus>> {

    /**
     * Held weakly so that an Activity passed in is not kept reachable by a task that is still
     * queued or running; every use calls get() again.
     */
    private WeakReference<Context> mContext;
    /**
     * Set in doInBackground and read in onPostExecute, where showNotification deletes the due row
     * through it.
     */
    private OrderStatusDao orderStatusDao;
    private String nowDate;

    public static final long DELAY = 60 * 1000; // in ms
    /**
     * Parses both nowDate and each stored ScheduledTime, so both must begin with this pattern and
     * are read in the device's default time zone; text that doesn't match throws ParseException,
     * which the loop catches.
     */
    SimpleDateFormat bookingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * nowDate must be in bookingFormat's form; it is re-parsed for every row, so a bad value makes
     * each iteration throw and no reminder is shown.
     */
    public OrderStatusAsyncTask(Context context, String nowDate) {
        mContext = new WeakReference<>(context);
        this.nowDate = nowDate;
    }

    @Override
    protected List<OrderStatus> doInBackground(Void... aVoid) {
        orderStatusDao = AppDataBase.getAppDataBase(mContext.get()).orderStatusDao();
        List<OrderStatus> orderStatusList = orderStatusDao.getAllOrdersSortedByOrderId();
        Log.e("EEEEE", orderStatusList.toString());
        return orderStatusList;
    }

    @Override
    protected void onPostExecute(List<OrderStatus> orderStatusList) {
        // The rows are checked in orderId order; the first one
        // due gets the reminder, and the rows after it wait for the next run.
        for (OrderStatus orderStatus : orderStatusList) {
            Log.e("Order Status " + orderStatusList.size(), orderStatus.getScheduledTime());
            try {
                Date currentDate = bookingFormat.parse(nowDate);
                Date bookingDate = bookingFormat.parse(orderStatus.getScheduledTime());
                DateDifference dateDifference = CommonUtil.calculateDateDifference(currentDate, bookingDate);
                // Example: if CommonUtil reports 0 days, 0 hours, 12 minutes, then 12 <=
                // NOTIFICATION_OFFSET (15) and the row fires; 0 days, 1 hour, 5 minutes does not
                // fire, because the hours check fails even though 5 <= 15.
                if (dateDifference.getMinutes() <= NOTIFICATION_OFFSET && dateDifference.getDays() == 0 && dateDifference.getHours() == 0) {
                    // Show booking notification and delete from db
                    Log.e("Booking Scheduled", "" + orderStatus.getOrderId());
                    showNotification(orderStatus, orderStatusDao);
                    // showNotification closes the database the dao belongs to.
                    break;
                }
            } catch (Exception ex) {
                // Any parse or notification failure ends here; no notification is shown for
                // this row and it stays in the table.
                CommonUtil.logError("Exception: AdvanceBookingService Line 69", ex.toString(), ex);
            }
        }
    }

    /**
     * Every reminder uses this same id, so a new one replaces an earlier reminder still showing
     * instead of adding a second.
     */
    private static int NOTIFICATION_ID = 2;
    private static final String PRIMARY_CHANNEL = "UmiRides";
    public static Notification notification;
    private static NotificationChannel channel;
    private static Notification.Builder notificationBuilder, oreoNotificationBuilder;
    /**
     * Upper bound, in minutes, on the minutes part of the date difference tested in onPostExecute.
     */
    private static final long NOTIFICATION_OFFSET = 15;

    /**
     * Order matters: the order goes to preferences and its row is deleted before the database is
     * closed, and only then is the notification built, so by the time it is posted a later run can
     * no longer pick up that row.
     */
    public void showNotification(OrderStatus orderStatus, OrderStatusDao orderStatusDao) {
        NotificationManager notificationManager = (NotificationManager) mContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext.get(), TaxiStatusActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so only the first tap opens
        // TaxiStatusActivity.
        PendingIntent pIntent = PendingIntent.getActivity(mContext.get(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Only the HH:mm part goes into the text; if parsing fails it is empty and the message
        // ends with the separator.
        String scheduledTime = parseDateTime(orderStatus.getScheduledTime());
        String message = mContext.get().getString(R.string.schedule_booking) + " " + ":" + " " + scheduledTime;
        PrefsUtil.saveOrder(mContext.get(), orderStatus);
        orderStatusDao.deleteOrderById(orderStatus.getOrderId());
        AppDataBase.destroyInstance();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance and sound as first
            // registered, so changes to these settings only reach devices where the channel is
            // new.
            channel = new NotificationChannel(PRIMARY_CHANNEL,
                    "Default",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(defaultSoundUri, null);
            notificationManager.createNotificationChannel(channel);
            oreoNotificationBuilder = new Notification.Builder(mContext.get(), channel.getId());
            // notification Alert Icon
            oreoNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            // notification Title
            oreoNotificationBuilder.setContentTitle(mContext.get().getString(R.string.app_name));
            // notification Text
            oreoNotificationBuilder.setContentText(message);
            oreoNotificationBuilder.setStyle(new Notification.BigTextStyle().bigText(message));
            // removing the notification after tapping on it
            oreoNotificationBuilder.setAutoCancel(true);
            oreoNotificationBuilder.setContentIntent(pIntent);
            notificationManager.notify(NOTIFICATION_ID, oreoNotificationBuilder.build());
        } else {
            // Before Android 8.0 there are no channels, so the priority and sound set on this
            // builder stand in for the channel settings above.
            notificationBuilder = new Notification.Builder(mContext.get());
            notificationBuilder.setContentTitle(mContext.get().getString(R.string.app_name));
            notificationBuilder.setContentText(message);
            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(message));
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
            // Alert
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pIntent);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Reformats a stored time to hour and minute; for example, a value whose time part is 14:30:05
     * gives 14:30, and input that can't be parsed yields an empty string.
     */
    private static String parseDateTime(String time) {
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        String outputPattern = "HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = "";

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }
}
