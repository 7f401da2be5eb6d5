package com.belvito.umirides.appdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.belvito.umirides.dao.OrderStatusDao;
import com.belvito.umirides.model.OrderStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataBaseTest {

    @After
    public void tearDown() {
        AppDataBase.destroyInstance();
    }

    @Test
    public void scheduledOrderIsStoredListedAndDeleted() {
        OrderStatusDao dao = AppDataBase.getAppDataBase(RuntimeEnvironment.getApplication()).orderStatusDao();
        OrderStatus order = new OrderStatus();
        order.setOrderId(7);
        order.setScheduledTime("2026-12-18T09:30:00");
        dao.insertScheduleOrder(order);

        assertEquals(1, dao.getOrderByDate().size());
        assertEquals(7, dao.getOrderByDate().get(0).getOrderId());

        dao.deleteOrderById(7);
        assertTrue(dao.getOrderByDate().isEmpty());
    }
}
