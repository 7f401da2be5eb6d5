/*
 * Room data-access interface for the OrderStatus table: two full reads that differ only in sort
 * column (ScheduledTime or orderId), a single-row insert and a delete keyed by orderId.
 */
package com.belvito.umirides.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.belvito.umirides.model.OrderStatus;

import java.util.List;

@Dao
public interface OrderStatusDao {

    @Query("Select * from OrderStatus Order By ScheduledTime ASC")
    List<OrderStatus> getAllOrders();

    @Query("Select * from OrderStatus  ORDER BY orderId ASC")
    List<OrderStatus> getAllOrdersSortedByOrderId();

    @Insert
    void insertScheduleOrder(OrderStatus orderStatus);

    @Query("Delete from OrderStatus Where orderId=:Id")
    void deleteOrderById(int Id);
}
