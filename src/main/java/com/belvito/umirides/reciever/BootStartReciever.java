/*
 * When it receives its broadcast, starts AdvanceBookingService. Any exception from startService,
 * such as an IllegalStateException when the system refuses the start, is printed and otherwise
 * ignored.
 */
package com.belvito.umirides.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvito.umirides.service.AdvanceBookingService;

public class BootStartReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentStart = null;
        try {
            intentStart = new Intent(context, AdvanceBookingService.class);
            context.startService(intentStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
