/*
 * Checks that a boot-completed broadcast makes the app start the advance-booking reminder service.
 */
package com.belvito.umirides.reciever;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.service.AdvanceBookingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BootStartRecieverTest extends JobTestBase {

    @Test
    public void bootStartsTheReminderServiceAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver before the queue of
        // started services is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AdvanceBookingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
