/*
 * Maps rows of the OrderStatus table to and from OrderStatus objects, and implements four
 * operations: insert one order, delete by orderId, and read every row sorted either by orderId or
 * by scheduledTime. The constructor builds two reusable statement holders on the RoomDatabase it
 * is given. The insert adapter binds 81 columns by position, and the delete statement is acquired
 * and released around each call. Both writes run inside a transaction that commits only if the
 * statement finishes without throwing. Both reads look up each column by name, then copy every
 * cursor row into a new OrderStatus with the same type conversions, so the insert binding and both
 * readers must agree on every column.
 */
package com.belvito.umirides.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belvito.umirides.model.OrderStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The insertion adapter field is declared without a type argument, so calls through it are
 * unchecked; this annotation keeps those calls from raising warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderStatusDao_Impl implements OrderStatusDao {
  // The single database handle supplied by the caller. Every query, transaction and statement
  // holder in this class goes through it, so all operations share its connection and transaction
  // state.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert. It holds the INSERT text from
  // createQuery and the bind method that fills its placeholders from an OrderStatus.
  private final EntityInsertionAdapter __insertionAdapterOfOrderStatus;

  // Holds the compiled DELETE statement so repeated deletes can reuse it. Each use must pair
  // acquire with release, as deleteOrderById does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderById;

  // Only builds the two statement holders; no SQL runs here. Both holders are tied to the same
  // __db, so the database must be usable before any DAO method is called.
  public OrderStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter typed to OrderStatus. Its createQuery supplies the SQL and its bind fills
    // one row per insert call.
    this.__insertionAdapterOfOrderStatus = new EntityInsertionAdapter<OrderStatus>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict, such as a duplicate key, aborts this statement and
        // makes the insert throw; earlier rows are not replaced. The order of the column list
        // fixes the bind indexes: orderId is 1, customerId is 2, and guid is 81.
        return "INSERT OR ABORT INTO `OrderStatus`(`orderId`,`customerId`,`latitude`,`longitude`,`timeStamp`,`comments`,`taxiType`,`itfStatus`,`scheduledTime`,`street`,`streetNo`,`streetNoLetter`,`location`,`community`,`postalNo`,`mapPage`,`timeZone`,`ipAddress`,`proxyAddress`,`itfMessageId`,`itfVehicleId`,`itfVehicleSrc`,`pickupNodeType`,`pickupEventType`,`pickupNodeSeqNo`,`pickupTime`,`deliveryPaymentType`,`deliveryAmount`,`deliveryCurrencySrc`,`deliveryCurrencyId`,`deliveryAmountVat`,`deliveryAmountInclVat`,`deliveryDuration`,`DeliveryKM`,`deliveryRejectionReasonId`,`deliveryRejectionReasonSrc`,`itfVehicleLocationTypeOfCoordinate`,`itfVehicleLocationLatitude`,`itfVehicleLocationLongitude`,`itfVehicleLocationPrecision`,`itfVehicleLocationTime`,`ratingValue`,`ratingDescription`,`ratingBadAttributes`,`ratingTimeStamp`,`mobileNumber`,`destinationScheduledTime`,`destinationStreet`,`destinationStreetNo`,`destinationStreetNoLetter`,`destinationLocation`,`destinationCommunity`,`destinationPostalNo`,`destinationMapPage`,`destinationLatitude`,`destinationLongitude`,`isSentToItf`,`formattedAddress`,`destinationFormatedAddress`,`city`,`price`,`agreementId`,`isFixedPrice`,`source`,`isAdvanceBooking`,`deviceToken`,`DeliveryTimestamp`,`TrackUrl`,`WastedTripReasonId`,`PaymentMethod`,`CustomerName`,`VehicleMake`,`VehicleModel`,`DriverRating`,`VehicleRegistrationNumber`,`DriverName`,`DriverContactNumber`,`VehicleColor`,`tripCancellable`,`driverProfileImage`,`guid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 81 in the same order as the column list above. Each nullable field
      // is checked first so that null becomes SQL NULL through bindNull instead of being passed to
      // bindString or bindLong.
      @Override
      public void bind(SupportSQLiteStatement stmt, OrderStatus value) {
        // The first two values have no null branch and are always bound as integers, at indexes 1
        // and 2.
        stmt.bindLong(1, value.getOrderId());
        stmt.bindLong(2, value.getCustomerId());
        // Coordinates are stored as text, not numbers. Whatever string the object holds is written
        // unchanged, and the readers return it unchanged through getString.
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLongitude());
        }
        if (value.getTimeStamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimeStamp());
        }
        if (value.getComments() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getComments());
        }
        if (value.getTaxiType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaxiType());
        }
        // The pattern repeats for each text field: a null getter result gives NULL in the column,
        // and any other value, including an empty string, is stored as given.
        if (value.getItfStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getItfStatus());
        }
        if (value.getScheduledTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getScheduledTime());
        }
        if (value.getStreet() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStreet());
        }
        if (value.getStreetNo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStreetNo());
        }
        if (value.getStreetNoLetter() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStreetNoLetter());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLocation());
        }
        if (value.getCommunity() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCommunity());
        }
        if (value.getPostalNo() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPostalNo());
        }
        if (value.getMapPage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMapPage());
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTimeZone());
        }
        if (value.getIpAddress() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getIpAddress());
        }
        if (value.getProxyAddress() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getProxyAddress());
        }
        if (value.getItfMessageId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getItfMessageId());
        }
        if (value.getItfVehicleId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getItfVehicleId());
        }
        if (value.getItfVehicleSrc() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getItfVehicleSrc());
        }
        if (value.getPickupNodeType() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPickupNodeType());
        }
        if (value.getPickupEventType() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPickupEventType());
        }
        // The sequence number is bound as a string, so the column holds text. Any sort or
        // comparison on it in SQL would be textual.
        if (value.getPickupNodeSeqNo() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPickupNodeSeqNo());
        }
        if (value.getPickupTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPickupTime());
        }
        if (value.getDeliveryPaymentType() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDeliveryPaymentType());
        }
        // The amount fields at indexes 28 to 32 are strings, not numbers. Any arithmetic on them
        // has to happen after reading and parsing.
        if (value.getDeliveryAmount() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDeliveryAmount());
        }
        if (value.getDeliveryCurrencySrc() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getDeliveryCurrencySrc());
        }
        if (value.getDeliveryCurrencyId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getDeliveryCurrencyId());
        }
        if (value.getDeliveryAmountVat() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getDeliveryAmountVat());
        }
        if (value.getDeliveryAmountInclVat() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getDeliveryAmountInclVat());
        }
        if (value.getDeliveryDuration() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getDeliveryDuration());
        }
        // The column is spelled DeliveryKM here, with capitals, and both readers look it up under
        // the same spelling.
        if (value.getDeliveryKM() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getDeliveryKM());
        }
        if (value.getDeliveryRejectionReasonId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getDeliveryRejectionReasonId());
        }
        if (value.getDeliveryRejectionReasonSrc() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getDeliveryRejectionReasonSrc());
        }
        if (value.getItfVehicleLocationTypeOfCoordinate() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getItfVehicleLocationTypeOfCoordinate());
        }
        if (value.getItfVehicleLocationLatitude() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getItfVehicleLocationLatitude());
        }
        if (value.getItfVehicleLocationLongitude() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getItfVehicleLocationLongitude());
        }
        if (value.getItfVehicleLocationPrecision() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getItfVehicleLocationPrecision());
        }
        if (value.getItfVehicleLocationTime() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getItfVehicleLocationTime());
        }
        if (value.getRatingValue() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getRatingValue());
        }
        if (value.getRatingDescription() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getRatingDescription());
        }
        if (value.getRatingBadAttributes() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getRatingBadAttributes());
        }
        if (value.getRatingTimeStamp() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getRatingTimeStamp());
        }
        if (value.getMobileNumber() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getMobileNumber());
        }
        if (value.getDestinationScheduledTime() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getDestinationScheduledTime());
        }
        if (value.getDestinationStreet() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getDestinationStreet());
        }
        if (value.getDestinationStreetNo() == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.getDestinationStreetNo());
        }
        if (value.getDestinationStreetNoLetter() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.getDestinationStreetNoLetter());
        }
        if (value.getDestinationLocation() == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.getDestinationLocation());
        }
        if (value.getDestinationCommunity() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.getDestinationCommunity());
        }
        if (value.getDestinationPostalNo() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindString(53, value.getDestinationPostalNo());
        }
        if (value.getDestinationMapPage() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, value.getDestinationMapPage());
        }
        if (value.getDestinationLatitude() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, value.getDestinationLatitude());
        }
        if (value.getDestinationLongitude() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, value.getDestinationLongitude());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.isSentToItf() ? 1 : 0;
        stmt.bindLong(57, _tmp);
        if (value.getFormattedAddress() == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindString(58, value.getFormattedAddress());
        }
        if (value.getDestinationFormatedAddress() == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, value.getDestinationFormatedAddress());
        }
        if (value.getCity() == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, value.getCity());
        }
        // Price is the only value bound as a double. agreementId, like orderId, is bound as an
        // integer with no null branch.
        stmt.bindDouble(61, value.getPrice());
        stmt.bindLong(62, value.getAgreementId());
        // Same 1/0 encoding as isSentToItf, here for the fixed-price flag at index 63.
        final int _tmp_1;
        _tmp_1 = value.isFixedPrice() ? 1 : 0;
        stmt.bindLong(63, _tmp_1);
        if (value.getSource() == null) {
          stmt.bindNull(64);
        } else {
          stmt.bindString(64, value.getSource());
        }
        // getAdvanceBooking returns a Boolean that may be null, so there are three outcomes: null
        // is stored as NULL, true as 1 and false as 0. The readers rebuild all three states from
        // the column.
        final Integer _tmp_2;
        if (value.getAdvanceBooking() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getAdvanceBooking() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(65);
        } else {
          stmt.bindLong(65, _tmp_2);
        }
        if (value.getDeviceToken() == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindString(66, value.getDeviceToken());
        }
        if (value.getDeliveryTimestamp() == null) {
          stmt.bindNull(67);
        } else {
          stmt.bindString(67, value.getDeliveryTimestamp());
        }
        if (value.getTrackUrl() == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindString(68, value.getTrackUrl());
        }
        // Nullable integer: null becomes NULL, and any other value is bound as a long at index 69.
        // The readers check isNull so that a NULL is not read back as 0.
        if (value.getWastedTripReasonId() == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindLong(69, value.getWastedTripReasonId());
        }
        if (value.getPaymentMethod() == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindString(70, value.getPaymentMethod());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindString(71, value.getCustomerName());
        }
        if (value.getVehicleMake() == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindString(72, value.getVehicleMake());
        }
        if (value.getVehicleModel() == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindString(73, value.getVehicleModel());
        }
        if (value.getDriverRating() == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.getDriverRating());
        }
        if (value.getVehicleRegistrationNumber() == null) {
          stmt.bindNull(75);
        } else {
          stmt.bindString(75, value.getVehicleRegistrationNumber());
        }
        if (value.getDriverName() == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindString(76, value.getDriverName());
        }
        if (value.getDriverContactNumber() == null) {
          stmt.bindNull(77);
        } else {
          stmt.bindString(77, value.getDriverContactNumber());
        }
        if (value.getVehicleColor() == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindString(78, value.getVehicleColor());
        }
        // Same 1/0 encoding as the other primitive flags, for tripCancellable at index 79.
        final int _tmp_3;
        _tmp_3 = value.isTripCancellable() ? 1 : 0;
        stmt.bindLong(79, _tmp_3);
        if (value.getDriverProfileImage() == null) {
          stmt.bindNull(80);
        } else {
          stmt.bindString(80, value.getDriverProfileImage());
        }
        // guid is the last value at index 81. Adding a column means changing the column list, the
        // placeholders, this bind order and the mapping in both readers together.
        if (value.getGuid() == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.getGuid());
        }
      }
    };
    // The shared holder hands out one compiled statement for this text through acquire and takes
    // it back through release, so repeated deletes can reuse it.
    this.__preparedStmtOfDeleteOrderById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only one placeholder, bound to orderId. An id with no matching row deletes nothing and
        // raises no error.
        final String _query = "Delete from OrderStatus Where orderId=?";
        return _query;
      }
    };
  }

  // Wraps the single insert in a transaction. setTransactionSuccessful is reached only if insert
  // returns normally, so endTransaction commits on success and rolls back when insert throws, for
  // example on an OR ABORT conflict. The exception then still reaches the caller.
  @Override
  public void insertScheduleOrder(final OrderStatus task) {
    // Begins the transaction before the try block, so endTransaction in finally runs only for a
    // transaction that actually began.
    __db.beginTransaction();
    try {
      // The adapter calls createQuery and bind on its reused statement, then executes the insert.
      // The generated row id is not returned.
      __insertionAdapterOfOrderStatus.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes rows whose orderId equals the argument. The int is widened to a long for binding.
  @Override
  public void deleteOrderById(final int orderId) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the holder even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderById.acquire();
    __db.beginTransaction();
    try {
      // Index 1 is the only placeholder in the DELETE text.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, orderId);
      // The affected row count returned here is discarded, so a caller cannot tell whether a
      // matching row existed.
      _stmt.executeUpdateDelete();
      // Marks the transaction to commit. If executeUpdateDelete throws, this line is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrderById.release(_stmt);
    }
  }

  // Returns every stored order sorted by orderId ascending. An empty table gives an empty list,
  // never null.
  @Override
  public List<OrderStatus> getAllOrdersSortedByOrderId() {
    // SELECT * leaves column positions to the table definition, which is why every column is found
    // below by name rather than by a fixed index.
    final String _sql = "Select * from OrderStatus  ORDER BY orderId ASC";
    // Zero is the number of bind arguments, since the query has no placeholders. The pooled query
    // object goes back to its pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the query outside any transaction and returns a cursor positioned before the first row.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each index is looked up once before the loop and reused for every row.
      // getColumnIndexOrThrow throws IllegalArgumentException if a name is absent from the result,
      // which happens before any row is read.
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("comments");
      final int _cursorIndexOfTaxiType = _cursor.getColumnIndexOrThrow("taxiType");
      final int _cursorIndexOfItfStatus = _cursor.getColumnIndexOrThrow("itfStatus");
      final int _cursorIndexOfScheduledTime = _cursor.getColumnIndexOrThrow("scheduledTime");
      final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("street");
      final int _cursorIndexOfStreetNo = _cursor.getColumnIndexOrThrow("streetNo");
      final int _cursorIndexOfStreetNoLetter = _cursor.getColumnIndexOrThrow("streetNoLetter");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfCommunity = _cursor.getColumnIndexOrThrow("community");
      final int _cursorIndexOfPostalNo = _cursor.getColumnIndexOrThrow("postalNo");
      final int _cursorIndexOfMapPage = _cursor.getColumnIndexOrThrow("mapPage");
      final int _cursorIndexOfTimeZone = _cursor.getColumnIndexOrThrow("timeZone");
      final int _cursorIndexOfIpAddress = _cursor.getColumnIndexOrThrow("ipAddress");
      final int _cursorIndexOfProxyAddress = _cursor.getColumnIndexOrThrow("proxyAddress");
      final int _cursorIndexOfItfMessageId = _cursor.getColumnIndexOrThrow("itfMessageId");
      final int _cursorIndexOfItfVehicleId = _cursor.getColumnIndexOrThrow("itfVehicleId");
      final int _cursorIndexOfItfVehicleSrc = _cursor.getColumnIndexOrThrow("itfVehicleSrc");
      final int _cursorIndexOfPickupNodeType = _cursor.getColumnIndexOrThrow("pickupNodeType");
      final int _cursorIndexOfPickupEventType = _cursor.getColumnIndexOrThrow("pickupEventType");
      final int _cursorIndexOfPickupNodeSeqNo = _cursor.getColumnIndexOrThrow("pickupNodeSeqNo");
      final int _cursorIndexOfPickupTime = _cursor.getColumnIndexOrThrow("pickupTime");
      final int _cursorIndexOfDeliveryPaymentType = _cursor.getColumnIndexOrThrow("deliveryPaymentType");
      final int _cursorIndexOfDeliveryAmount = _cursor.getColumnIndexOrThrow("deliveryAmount");
      final int _cursorIndexOfDeliveryCurrencySrc = _cursor.getColumnIndexOrThrow("deliveryCurrencySrc");
      final int _cursorIndexOfDeliveryCurrencyId = _cursor.getColumnIndexOrThrow("deliveryCurrencyId");
      final int _cursorIndexOfDeliveryAmountVat = _cursor.getColumnIndexOrThrow("deliveryAmountVat");
      final int _cursorIndexOfDeliveryAmountInclVat = _cursor.getColumnIndexOrThrow("deliveryAmountInclVat");
      final int _cursorIndexOfDeliveryDuration = _cursor.getColumnIndexOrThrow("deliveryDuration");
      final int _cursorIndexOfDeliveryKM = _cursor.getColumnIndexOrThrow("DeliveryKM");
      final int _cursorIndexOfDeliveryRejectionReasonId = _cursor.getColumnIndexOrThrow("deliveryRejectionReasonId");
      final int _cursorIndexOfDeliveryRejectionReasonSrc = _cursor.getColumnIndexOrThrow("deliveryRejectionReasonSrc");
      final int _cursorIndexOfItfVehicleLocationTypeOfCoordinate = _cursor.getColumnIndexOrThrow("itfVehicleLocationTypeOfCoordinate");
      final int _cursorIndexOfItfVehicleLocationLatitude = _cursor.getColumnIndexOrThrow("itfVehicleLocationLatitude");
      final int _cursorIndexOfItfVehicleLocationLongitude = _cursor.getColumnIndexOrThrow("itfVehicleLocationLongitude");
      final int _cursorIndexOfItfVehicleLocationPrecision = _cursor.getColumnIndexOrThrow("itfVehicleLocationPrecision");
      final int _cursorIndexOfItfVehicleLocationTime = _cursor.getColumnIndexOrThrow("itfVehicleLocationTime");
      final int _cursorIndexOfRatingValue = _cursor.getColumnIndexOrThrow("ratingValue");
      final int _cursorIndexOfRatingDescription = _cursor.getColumnIndexOrThrow("ratingDescription");
      final int _cursorIndexOfRatingBadAttributes = _cursor.getColumnIndexOrThrow("ratingBadAttributes");
      final int _cursorIndexOfRatingTimeStamp = _cursor.getColumnIndexOrThrow("ratingTimeStamp");
      final int _cursorIndexOfMobileNumber = _cursor.getColumnIndexOrThrow("mobileNumber");
      final int _cursorIndexOfDestinationScheduledTime = _cursor.getColumnIndexOrThrow("destinationScheduledTime");
      final int _cursorIndexOfDestinationStreet = _cursor.getColumnIndexOrThrow("destinationStreet");
      final int _cursorIndexOfDestinationStreetNo = _cursor.getColumnIndexOrThrow("destinationStreetNo");
      final int _cursorIndexOfDestinationStreetNoLetter = _cursor.getColumnIndexOrThrow("destinationStreetNoLetter");
      final int _cursorIndexOfDestinationLocation = _cursor.getColumnIndexOrThrow("destinationLocation");
      final int _cursorIndexOfDestinationCommunity = _cursor.getColumnIndexOrThrow("destinationCommunity");
      final int _cursorIndexOfDestinationPostalNo = _cursor.getColumnIndexOrThrow("destinationPostalNo");
      final int _cursorIndexOfDestinationMapPage = _cursor.getColumnIndexOrThrow("destinationMapPage");
      final int _cursorIndexOfDestinationLatitude = _cursor.getColumnIndexOrThrow("destinationLatitude");
      final int _cursorIndexOfDestinationLongitude = _cursor.getColumnIndexOrThrow("destinationLongitude");
      final int _cursorIndexOfSentToItf = _cursor.getColumnIndexOrThrow("isSentToItf");
      final int _cursorIndexOfFormattedAddress = _cursor.getColumnIndexOrThrow("formattedAddress");
      final int _cursorIndexOfDestinationFormatedAddress = _cursor.getColumnIndexOrThrow("destinationFormatedAddress");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfAgreementId = _cursor.getColumnIndexOrThrow("agreementId");
      final int _cursorIndexOfIsFixedPrice = _cursor.getColumnIndexOrThrow("isFixedPrice");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfAdvanceBooking = _cursor.getColumnIndexOrThrow("isAdvanceBooking");
      final int _cursorIndexOfDeviceToken = _cursor.getColumnIndexOrThrow("deviceToken");
      final int _cursorIndexOfDeliveryTimeStamp = _cursor.getColumnIndexOrThrow("DeliveryTimestamp");
      final int _cursorIndexOfTrackUrl = _cursor.getColumnIndexOrThrow("TrackUrl");
      final int _cursorIndexOfWastedTripReasonId = _cursor.getColumnIndexOrThrow("WastedTripReasonId");
      final int _cursorIndexOfPaymentMethod = _cursor.getColumnIndexOrThrow("PaymentMethod");
      final int _cursorIndexOfCustomerName = _cursor.getColumnIndexOrThrow("CustomerName");
      final int _cursorIndexOfVehicleMake = _cursor.getColumnIndexOrThrow("VehicleMake");
      final int _cursorIndexOfVehicleModel = _cursor.getColumnIndexOrThrow("VehicleModel");
      final int _cursorIndexOfDriverRating = _cursor.getColumnIndexOrThrow("DriverRating");
      final int _cursorIndexOfVehicleRegistrationNumber = _cursor.getColumnIndexOrThrow("VehicleRegistrationNumber");
      final int _cursorIndexOfDriverName = _cursor.getColumnIndexOrThrow("DriverName");
      final int _cursorIndexOfDriverContactNumber = _cursor.getColumnIndexOrThrow("DriverContactNumber");
      final int _cursorIndexOfVehicleColor = _cursor.getColumnIndexOrThrow("VehicleColor");
      final int _cursorIndexOfTripCancellable = _cursor.getColumnIndexOrThrow("tripCancellable");
      final int _cursorIndexOfDriverProfileImage = _cursor.getColumnIndexOrThrow("driverProfileImage");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      // Sizes the list to the row count up front. For an empty table this is 0, and the list is
      // still returned, empty.
      final List<OrderStatus> _result = new ArrayList<OrderStatus>(_cursor.getCount());
      // moveToNext moves from before the first row to each row in turn and returns false after the
      // last one, so an empty result skips the loop entirely.
      while(_cursor.moveToNext()) {
        final OrderStatus _item;
        // A fresh object per row, filled only through setters. Any field without a setter call
        // below keeps whatever the no-argument constructor gives it.
        _item = new OrderStatus();
        // orderId and customerId are read with getInt, although the insert bound them with
        // bindLong.
        _item.setOrderId(_cursor.getInt(_cursorIndexOfOrderId));
        _item.setCustomerId(_cursor.getInt(_cursorIndexOfCustomerId));
        // getString returns null for a NULL column, which restores the nulls written by bindNull
        // in the adapter.
        _item.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
        _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimeStamp));
        _item.setComments(_cursor.getString(_cursorIndexOfComments));
        _item.setTaxiType(_cursor.getString(_cursorIndexOfTaxiType));
        _item.setItfStatus(_cursor.getString(_cursorIndexOfItfStatus));
        _item.setScheduledTime(_cursor.getString(_cursorIndexOfScheduledTime));
        _item.setStreet(_cursor.getString(_cursorIndexOfStreet));
        _item.setStreetNo(_cursor.getString(_cursorIndexOfStreetNo));
        _item.setStreetNoLetter(_cursor.getString(_cursorIndexOfStreetNoLetter));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setCommunity(_cursor.getString(_cursorIndexOfCommunity));
        _item.setPostalNo(_cursor.getString(_cursorIndexOfPostalNo));
        _item.setMapPage(_cursor.getString(_cursorIndexOfMapPage));
        _item.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
        _item.setIpAddress(_cursor.getString(_cursorIndexOfIpAddress));
        _item.setProxyAddress(_cursor.getString(_cursorIndexOfProxyAddress));
        _item.setItfMessageId(_cursor.getString(_cursorIndexOfItfMessageId));
        _item.setItfVehicleId(_cursor.getString(_cursorIndexOfItfVehicleId));
        _item.setItfVehicleSrc(_cursor.getString(_cursorIndexOfItfVehicleSrc));
        _item.setPickupNodeType(_cursor.getString(_cursorIndexOfPickupNodeType));
        _item.setPickupEventType(_cursor.getString(_cursorIndexOfPickupEventType));
        _item.setPickupNodeSeqNo(_cursor.getString(_cursorIndexOfPickupNodeSeqNo));
        _item.setPickupTime(_cursor.getString(_cursorIndexOfPickupTime));
        _item.setDeliveryPaymentType(_cursor.getString(_cursorIndexOfDeliveryPaymentType));
        _item.setDeliveryAmount(_cursor.getString(_cursorIndexOfDeliveryAmount));
        _item.setDeliveryCurrencySrc(_cursor.getString(_cursorIndexOfDeliveryCurrencySrc));
        _item.setDeliveryCurrencyId(_cursor.getString(_cursorIndexOfDeliveryCurrencyId));
        _item.setDeliveryAmountVat(_cursor.getString(_cursorIndexOfDeliveryAmountVat));
        _item.setDeliveryAmountInclVat(_cursor.getString(_cursorIndexOfDeliveryAmountInclVat));
        _item.setDeliveryDuration(_cursor.getString(_cursorIndexOfDeliveryDuration));
        _item.setDeliveryKM(_cursor.getString(_cursorIndexOfDeliveryKM));
        _item.setDeliveryRejectionReasonId(_cursor.getString(_cursorIndexOfDeliveryRejectionReasonId));
        _item.setDeliveryRejectionReasonSrc(_cursor.getString(_cursorIndexOfDeliveryRejectionReasonSrc));
        _item.setItfVehicleLocationTypeOfCoordinate(_cursor.getString(_cursorIndexOfItfVehicleLocationTypeOfCoordinate));
        _item.setItfVehicleLocationLatitude(_cursor.getString(_cursorIndexOfItfVehicleLocationLatitude));
        _item.setItfVehicleLocationLongitude(_cursor.getString(_cursorIndexOfItfVehicleLocationLongitude));
        _item.setItfVehicleLocationPrecision(_cursor.getString(_cursorIndexOfItfVehicleLocationPrecision));
        _item.setItfVehicleLocationTime(_cursor.getString(_cursorIndexOfItfVehicleLocationTime));
        _item.setRatingValue(_cursor.getString(_cursorIndexOfRatingValue));
        _item.setRatingDescription(_cursor.getString(_cursorIndexOfRatingDescription));
        _item.setRatingBadAttributes(_cursor.getString(_cursorIndexOfRatingBadAttributes));
        _item.setRatingTimeStamp(_cursor.getString(_cursorIndexOfRatingTimeStamp));
        _item.setMobileNumber(_cursor.getString(_cursorIndexOfMobileNumber));
        _item.setDestinationScheduledTime(_cursor.getString(_cursorIndexOfDestinationScheduledTime));
        _item.setDestinationStreet(_cursor.getString(_cursorIndexOfDestinationStreet));
        _item.setDestinationStreetNo(_cursor.getString(_cursorIndexOfDestinationStreetNo));
        _item.setDestinationStreetNoLetter(_cursor.getString(_cursorIndexOfDestinationStreetNoLetter));
        _item.setDestinationLocation(_cursor.getString(_cursorIndexOfDestinationLocation));
        _item.setDestinationCommunity(_cursor.getString(_cursorIndexOfDestinationCommunity));
        _item.setDestinationPostalNo(_cursor.getString(_cursorIndexOfDestinationPostalNo));
        _item.setDestinationMapPage(_cursor.getString(_cursorIndexOfDestinationMapPage));
        _item.setDestinationLatitude(_cursor.getString(_cursorIndexOfDestinationLatitude));
        _item.setDestinationLongitude(_cursor.getString(_cursorIndexOfDestinationLongitude));
        final boolean _tmpSentToItf;
        // Decodes the 1/0 encoding: 1 gives true and 0 gives false. A NULL here reads as 0 through
        // getInt and so becomes false.
        _tmpSentToItf = _cursor.getInt(_cursorIndexOfSentToItf) != 0;
        _item.setSentToItf(_tmpSentToItf);
        _item.setFormattedAddress(_cursor.getString(_cursorIndexOfFormattedAddress));
        _item.setDestinationFormatedAddress(_cursor.getString(_cursorIndexOfDestinationFormatedAddress));
        _item.setCity(_cursor.getString(_cursorIndexOfCity));
        // Price comes back as a double, matching bindDouble at index 61.
        _item.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
        _item.setAgreementId(_cursor.getInt(_cursorIndexOfAgreementId));
        final boolean _tmpIsFixedPrice;
        _tmpIsFixedPrice = _cursor.getInt(_cursorIndexOfIsFixedPrice) != 0;
        // Same non-zero test as isSentToItf, giving a primitive false for 0.
        _item.setFixedPrice(_tmpIsFixedPrice);
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        // Three states are rebuilt: NULL gives a null Boolean, 0 gives false and any other integer
        // gives true. For example, 1 becomes true. The isNull check must come first, because
        // getInt alone would turn NULL into 0 and so false.
        final Boolean _tmpIsAdvanceBooking;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAdvanceBooking)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAdvanceBooking);
        }
        if (_tmp == null) {
          _tmpIsAdvanceBooking = null;
        } else {
          _tmpIsAdvanceBooking = _tmp != 0;
        }
        _item.setAdvanceBooking(_tmpIsAdvanceBooking);
        _item.setDeviceToken(_cursor.getString(_cursorIndexOfDeviceToken));
        _item.setDeliveryTimestamp(_cursor.getString(_cursorIndexOfDeliveryTimeStamp));
        _item.setTrackUrl(_cursor.getString(_cursorIndexOfTrackUrl));
        // isNull keeps a missing reason as a null Integer. Without it, getInt would return 0 and a
        // missing value could not be told apart from a stored 0.
        final Integer _tmpWastedTripReasonId;
        if (_cursor.isNull(_cursorIndexOfWastedTripReasonId)) {
          _tmpWastedTripReasonId = null;
        } else {
          _tmpWastedTripReasonId = _cursor.getInt(_cursorIndexOfWastedTripReasonId);
        }
        _item.setWastedTripReasonId(_tmpWastedTripReasonId);
        _item.setPaymentMethod(_cursor.getString(_cursorIndexOfPaymentMethod));
        _item.setCustomerName(_cursor.getString(_cursorIndexOfCustomerName));
        _item.setVehicleMake(_cursor.getString(_cursorIndexOfVehicleMake));
        _item.setVehicleModel(_cursor.getString(_cursorIndexOfVehicleModel));
        _item.setDriverRating(_cursor.getString(_cursorIndexOfDriverRating));
        _item.setVehicleRegistrationNumber(_cursor.getString(_cursorIndexOfVehicleRegistrationNumber));
        _item.setDriverName(_cursor.getString(_cursorIndexOfDriverName));
        _item.setDriverContactNumber(_cursor.getString(_cursorIndexOfDriverContactNumber));
        _item.setVehicleColor(_cursor.getString(_cursorIndexOfVehicleColor));
        final boolean _tmpTripCancellable;
        // Decodes the tripCancellable flag with the same non-zero test, so NULL or 0 gives false.
        _tmpTripCancellable = _cursor.getInt(_cursorIndexOfTripCancellable) != 0;
        _item.setTripCancellable(_tmpTripCancellable);
        _item.setDriverProfileImage(_cursor.getString(_cursorIndexOfDriverProfileImage));
        _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
        // Rows are appended in cursor order, so the list keeps the ORDER BY orderId sort.
        _result.add(_item);
      }
      // The returned list is a new ArrayList that no other code holds, so the caller may change
      // it.
      return _result;
    } finally {
      // Runs on success and on failure, including a missing-column exception, so the cursor is
      // closed and the query object released in every case.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every stored order sorted by ScheduledTime ascending. An empty table gives an empty
  // list, never null. The mapping below is the same as in getAllOrdersSortedByOrderId, so a column change must
  // be made in both places.
  @Override
  public List<OrderStatus> getAllOrders() {
    // SQLite matches column names without regard to case, so ScheduledTime here names the
    // scheduledTime column. The value is text, so rows sort as strings: "10:00" comes before
    // "9:00" because '1' is less than '9'. Rows where it is NULL come first in ascending order.
    final String _sql = "Select * from OrderStatus Order By ScheduledTime ASC";
    // No placeholders, so zero bind arguments. The query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs outside a transaction, as in the other reader.
    final Cursor _cursor = __db.query(_statement);
    try {
      // The same fail-fast column lookup as in getAllOrdersSortedByOrderId. A missing name throws before the
      // list is built.
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("comments");
      final int _cursorIndexOfTaxiType = _cursor.getColumnIndexOrThrow("taxiType");
      final int _cursorIndexOfItfStatus = _cursor.getColumnIndexOrThrow("itfStatus");
      final int _cursorIndexOfScheduledTime = _cursor.getColumnIndexOrThrow("scheduledTime");
      final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("street");
      final int _cursorIndexOfStreetNo = _cursor.getColumnIndexOrThrow("streetNo");
      final int _cursorIndexOfStreetNoLetter = _cursor.getColumnIndexOrThrow("streetNoLetter");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfCommunity = _cursor.getColumnIndexOrThrow("community");
      final int _cursorIndexOfPostalNo = _cursor.getColumnIndexOrThrow("postalNo");
      final int _cursorIndexOfMapPage = _cursor.getColumnIndexOrThrow("mapPage");
      final int _cursorIndexOfTimeZone = _cursor.getColumnIndexOrThrow("timeZone");
      final int _cursorIndexOfIpAddress = _cursor.getColumnIndexOrThrow("ipAddress");
      final int _cursorIndexOfProxyAddress = _cursor.getColumnIndexOrThrow("proxyAddress");
      final int _cursorIndexOfItfMessageId = _cursor.getColumnIndexOrThrow("itfMessageId");
      final int _cursorIndexOfItfVehicleId = _cursor.getColumnIndexOrThrow("itfVehicleId");
      final int _cursorIndexOfItfVehicleSrc = _cursor.getColumnIndexOrThrow("itfVehicleSrc");
      final int _cursorIndexOfPickupNodeType = _cursor.getColumnIndexOrThrow("pickupNodeType");
      final int _cursorIndexOfPickupEventType = _cursor.getColumnIndexOrThrow("pickupEventType");
      final int _cursorIndexOfPickupNodeSeqNo = _cursor.getColumnIndexOrThrow("pickupNodeSeqNo");
      final int _cursorIndexOfPickupTime = _cursor.getColumnIndexOrThrow("pickupTime");
      final int _cursorIndexOfDeliveryPaymentType = _cursor.getColumnIndexOrThrow("deliveryPaymentType");
      final int _cursorIndexOfDeliveryAmount = _cursor.getColumnIndexOrThrow("deliveryAmount");
      final int _cursorIndexOfDeliveryCurrencySrc = _cursor.getColumnIndexOrThrow("deliveryCurrencySrc");
      final int _cursorIndexOfDeliveryCurrencyId = _cursor.getColumnIndexOrThrow("deliveryCurrencyId");
      final int _cursorIndexOfDeliveryAmountVat = _cursor.getColumnIndexOrThrow("deliveryAmountVat");
      final int _cursorIndexOfDeliveryAmountInclVat = _cursor.getColumnIndexOrThrow("deliveryAmountInclVat");
      final int _cursorIndexOfDeliveryDuration = _cursor.getColumnIndexOrThrow("deliveryDuration");
      final int _cursorIndexOfDeliveryKM = _cursor.getColumnIndexOrThrow("DeliveryKM");
      final int _cursorIndexOfDeliveryRejectionReasonId = _cursor.getColumnIndexOrThrow("deliveryRejectionReasonId");
      final int _cursorIndexOfDeliveryRejectionReasonSrc = _cursor.getColumnIndexOrThrow("deliveryRejectionReasonSrc");
      final int _cursorIndexOfItfVehicleLocationTypeOfCoordinate = _cursor.getColumnIndexOrThrow("itfVehicleLocationTypeOfCoordinate");
      final int _cursorIndexOfItfVehicleLocationLatitude = _cursor.getColumnIndexOrThrow("itfVehicleLocationLatitude");
      final int _cursorIndexOfItfVehicleLocationLongitude = _cursor.getColumnIndexOrThrow("itfVehicleLocationLongitude");
      final int _cursorIndexOfItfVehicleLocationPrecision = _cursor.getColumnIndexOrThrow("itfVehicleLocationPrecision");
      final int _cursorIndexOfItfVehicleLocationTime = _cursor.getColumnIndexOrThrow("itfVehicleLocationTime");
      final int _cursorIndexOfRatingValue = _cursor.getColumnIndexOrThrow("ratingValue");
      final int _cursorIndexOfRatingDescription = _cursor.getColumnIndexOrThrow("ratingDescription");
      final int _cursorIndexOfRatingBadAttributes = _cursor.getColumnIndexOrThrow("ratingBadAttributes");
      final int _cursorIndexOfRatingTimeStamp = _cursor.getColumnIndexOrThrow("ratingTimeStamp");
      final int _cursorIndexOfMobileNumber = _cursor.getColumnIndexOrThrow("mobileNumber");
      final int _cursorIndexOfDestinationScheduledTime = _cursor.getColumnIndexOrThrow("destinationScheduledTime");
      final int _cursorIndexOfDestinationStreet = _cursor.getColumnIndexOrThrow("destinationStreet");
      final int _cursorIndexOfDestinationStreetNo = _cursor.getColumnIndexOrThrow("destinationStreetNo");
      final int _cursorIndexOfDestinationStreetNoLetter = _cursor.getColumnIndexOrThrow("destinationStreetNoLetter");
      final int _cursorIndexOfDestinationLocation = _cursor.getColumnIndexOrThrow("destinationLocation");
      final int _cursorIndexOfDestinationCommunity = _cursor.getColumnIndexOrThrow("destinationCommunity");
      final int _cursorIndexOfDestinationPostalNo = _cursor.getColumnIndexOrThrow("destinationPostalNo");
      final int _cursorIndexOfDestinationMapPage = _cursor.getColumnIndexOrThrow("destinationMapPage");
      final int _cursorIndexOfDestinationLatitude = _cursor.getColumnIndexOrThrow("destinationLatitude");
      final int _cursorIndexOfDestinationLongitude = _cursor.getColumnIndexOrThrow("destinationLongitude");
      final int _cursorIndexOfSentToItf = _cursor.getColumnIndexOrThrow("isSentToItf");
      final int _cursorIndexOfFormattedAddress = _cursor.getColumnIndexOrThrow("formattedAddress");
      final int _cursorIndexOfDestinationFormatedAddress = _cursor.getColumnIndexOrThrow("destinationFormatedAddress");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfAgreementId = _cursor.getColumnIndexOrThrow("agreementId");
      final int _cursorIndexOfIsFixedPrice = _cursor.getColumnIndexOrThrow("isFixedPrice");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfAdvanceBooking = _cursor.getColumnIndexOrThrow("isAdvanceBooking");
      final int _cursorIndexOfDeviceToken = _cursor.getColumnIndexOrThrow("deviceToken");
      final int _cursorIndexOfDeliveryTimeStamp = _cursor.getColumnIndexOrThrow("DeliveryTimestamp");
      final int _cursorIndexOfTrackUrl = _cursor.getColumnIndexOrThrow("TrackUrl");
      final int _cursorIndexOfWastedTripReasonId = _cursor.getColumnIndexOrThrow("WastedTripReasonId");
      final int _cursorIndexOfPaymentMethod = _cursor.getColumnIndexOrThrow("PaymentMethod");
      final int _cursorIndexOfCustomerName = _cursor.getColumnIndexOrThrow("CustomerName");
      final int _cursorIndexOfVehicleMake = _cursor.getColumnIndexOrThrow("VehicleMake");
      final int _cursorIndexOfVehicleModel = _cursor.getColumnIndexOrThrow("VehicleModel");
      final int _cursorIndexOfDriverRating = _cursor.getColumnIndexOrThrow("DriverRating");
      final int _cursorIndexOfVehicleRegistrationNumber = _cursor.getColumnIndexOrThrow("VehicleRegistrationNumber");
      final int _cursorIndexOfDriverName = _cursor.getColumnIndexOrThrow("DriverName");
      final int _cursorIndexOfDriverContactNumber = _cursor.getColumnIndexOrThrow("DriverContactNumber");
      final int _cursorIndexOfVehicleColor = _cursor.getColumnIndexOrThrow("VehicleColor");
      final int _cursorIndexOfTripCancellable = _cursor.getColumnIndexOrThrow("tripCancellable");
      final int _cursorIndexOfDriverProfileImage = _cursor.getColumnIndexOrThrow("driverProfileImage");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      // Sized from the row count. An empty table gives an empty list that is still returned.
      final List<OrderStatus> _result = new ArrayList<OrderStatus>(_cursor.getCount());
      // Walks the rows in scheduledTime order, and the loop body never runs when there are no
      // rows.
      while(_cursor.moveToNext()) {
        final OrderStatus _item;
        // One new object per row, filled only through setters, as in the other reader.
        _item = new OrderStatus();
        // Both ids are read with getInt.
        _item.setOrderId(_cursor.getInt(_cursorIndexOfOrderId));
        _item.setCustomerId(_cursor.getInt(_cursorIndexOfCustomerId));
        // getString gives back null for NULL, restoring the fields that were bound with bindNull.
        _item.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
        _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimeStamp));
        _item.setComments(_cursor.getString(_cursorIndexOfComments));
        _item.setTaxiType(_cursor.getString(_cursorIndexOfTaxiType));
        _item.setItfStatus(_cursor.getString(_cursorIndexOfItfStatus));
        _item.setScheduledTime(_cursor.getString(_cursorIndexOfScheduledTime));
        _item.setStreet(_cursor.getString(_cursorIndexOfStreet));
        _item.setStreetNo(_cursor.getString(_cursorIndexOfStreetNo));
        _item.setStreetNoLetter(_cursor.getString(_cursorIndexOfStreetNoLetter));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setCommunity(_cursor.getString(_cursorIndexOfCommunity));
        _item.setPostalNo(_cursor.getString(_cursorIndexOfPostalNo));
        _item.setMapPage(_cursor.getString(_cursorIndexOfMapPage));
        _item.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
        _item.setIpAddress(_cursor.getString(_cursorIndexOfIpAddress));
        _item.setProxyAddress(_cursor.getString(_cursorIndexOfProxyAddress));
        _item.setItfMessageId(_cursor.getString(_cursorIndexOfItfMessageId));
        _item.setItfVehicleId(_cursor.getString(_cursorIndexOfItfVehicleId));
        _item.setItfVehicleSrc(_cursor.getString(_cursorIndexOfItfVehicleSrc));
        _item.setPickupNodeType(_cursor.getString(_cursorIndexOfPickupNodeType));
        _item.setPickupEventType(_cursor.getString(_cursorIndexOfPickupEventType));
        _item.setPickupNodeSeqNo(_cursor.getString(_cursorIndexOfPickupNodeSeqNo));
        _item.setPickupTime(_cursor.getString(_cursorIndexOfPickupTime));
        _item.setDeliveryPaymentType(_cursor.getString(_cursorIndexOfDeliveryPaymentType));
        _item.setDeliveryAmount(_cursor.getString(_cursorIndexOfDeliveryAmount));
        _item.setDeliveryCurrencySrc(_cursor.getString(_cursorIndexOfDeliveryCurrencySrc));
        _item.setDeliveryCurrencyId(_cursor.getString(_cursorIndexOfDeliveryCurrencyId));
        _item.setDeliveryAmountVat(_cursor.getString(_cursorIndexOfDeliveryAmountVat));
        _item.setDeliveryAmountInclVat(_cursor.getString(_cursorIndexOfDeliveryAmountInclVat));
        _item.setDeliveryDuration(_cursor.getString(_cursorIndexOfDeliveryDuration));
        _item.setDeliveryKM(_cursor.getString(_cursorIndexOfDeliveryKM));
        _item.setDeliveryRejectionReasonId(_cursor.getString(_cursorIndexOfDeliveryRejectionReasonId));
        _item.setDeliveryRejectionReasonSrc(_cursor.getString(_cursorIndexOfDeliveryRejectionReasonSrc));
        _item.setItfVehicleLocationTypeOfCoordinate(_cursor.getString(_cursorIndexOfItfVehicleLocationTypeOfCoordinate));
        _item.setItfVehicleLocationLatitude(_cursor.getString(_cursorIndexOfItfVehicleLocationLatitude));
        _item.setItfVehicleLocationLongitude(_cursor.getString(_cursorIndexOfItfVehicleLocationLongitude));
        _item.setItfVehicleLocationPrecision(_cursor.getString(_cursorIndexOfItfVehicleLocationPrecision));
        _item.setItfVehicleLocationTime(_cursor.getString(_cursorIndexOfItfVehicleLocationTime));
        _item.setRatingValue(_cursor.getString(_cursorIndexOfRatingValue));
        _item.setRatingDescription(_cursor.getString(_cursorIndexOfRatingDescription));
        _item.setRatingBadAttributes(_cursor.getString(_cursorIndexOfRatingBadAttributes));
        _item.setRatingTimeStamp(_cursor.getString(_cursorIndexOfRatingTimeStamp));
        _item.setMobileNumber(_cursor.getString(_cursorIndexOfMobileNumber));
        _item.setDestinationScheduledTime(_cursor.getString(_cursorIndexOfDestinationScheduledTime));
        _item.setDestinationStreet(_cursor.getString(_cursorIndexOfDestinationStreet));
        _item.setDestinationStreetNo(_cursor.getString(_cursorIndexOfDestinationStreetNo));
        _item.setDestinationStreetNoLetter(_cursor.getString(_cursorIndexOfDestinationStreetNoLetter));
        _item.setDestinationLocation(_cursor.getString(_cursorIndexOfDestinationLocation));
        _item.setDestinationCommunity(_cursor.getString(_cursorIndexOfDestinationCommunity));
        _item.setDestinationPostalNo(_cursor.getString(_cursorIndexOfDestinationPostalNo));
        _item.setDestinationMapPage(_cursor.getString(_cursorIndexOfDestinationMapPage));
        _item.setDestinationLatitude(_cursor.getString(_cursorIndexOfDestinationLatitude));
        _item.setDestinationLongitude(_cursor.getString(_cursorIndexOfDestinationLongitude));
        final boolean _tmpSentToItf;
        // Non-zero gives true. NULL and 0 both give false, because getInt returns 0 for NULL.
        _tmpSentToItf = _cursor.getInt(_cursorIndexOfSentToItf) != 0;
        _item.setSentToItf(_tmpSentToItf);
        _item.setFormattedAddress(_cursor.getString(_cursorIndexOfFormattedAddress));
        _item.setDestinationFormatedAddress(_cursor.getString(_cursorIndexOfDestinationFormatedAddress));
        _item.setCity(_cursor.getString(_cursorIndexOfCity));
        // Price is read as a double, matching the bindDouble at insert.
        _item.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
        _item.setAgreementId(_cursor.getInt(_cursorIndexOfAgreementId));
        final boolean _tmpIsFixedPrice;
        _tmpIsFixedPrice = _cursor.getInt(_cursorIndexOfIsFixedPrice) != 0;
        // The fixed-price flag is decoded with the same non-zero test as isSentToItf.
        _item.setFixedPrice(_tmpIsFixedPrice);
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        // Restores null, false or true from NULL, 0 or any other integer, as in getAllOrdersSortedByOrderId.
        final Boolean _tmpIsAdvanceBooking;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAdvanceBooking)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAdvanceBooking);
        }
        if (_tmp == null) {
          _tmpIsAdvanceBooking = null;
        } else {
          _tmpIsAdvanceBooking = _tmp != 0;
        }
        _item.setAdvanceBooking(_tmpIsAdvanceBooking);
        _item.setDeviceToken(_cursor.getString(_cursorIndexOfDeviceToken));
        _item.setDeliveryTimestamp(_cursor.getString(_cursorIndexOfDeliveryTimeStamp));
        _item.setTrackUrl(_cursor.getString(_cursorIndexOfTrackUrl));
        // isNull keeps a missing reason as null instead of the 0 that getInt would return.
        final Integer _tmpWastedTripReasonId;
        if (_cursor.isNull(_cursorIndexOfWastedTripReasonId)) {
          _tmpWastedTripReasonId = null;
        } else {
          _tmpWastedTripReasonId = _cursor.getInt(_cursorIndexOfWastedTripReasonId);
        }
        _item.setWastedTripReasonId(_tmpWastedTripReasonId);
        _item.setPaymentMethod(_cursor.getString(_cursorIndexOfPaymentMethod));
        _item.setCustomerName(_cursor.getString(_cursorIndexOfCustomerName));
        _item.setVehicleMake(_cursor.getString(_cursorIndexOfVehicleMake));
        _item.setVehicleModel(_cursor.getString(_cursorIndexOfVehicleModel));
        _item.setDriverRating(_cursor.getString(_cursorIndexOfDriverRating));
        _item.setVehicleRegistrationNumber(_cursor.getString(_cursorIndexOfVehicleRegistrationNumber));
        _item.setDriverName(_cursor.getString(_cursorIndexOfDriverName));
        _item.setDriverContactNumber(_cursor.getString(_cursorIndexOfDriverContactNumber));
        _item.setVehicleColor(_cursor.getString(_cursorIndexOfVehicleColor));
        final boolean _tmpTripCancellable;
        // The tripCancellable flag uses the same non-zero test, so NULL or 0 gives false.
        _tmpTripCancellable = _cursor.getInt(_cursorIndexOfTripCancellable) != 0;
        _item.setTripCancellable(_tmpTripCancellable);
        _item.setDriverProfileImage(_cursor.getString(_cursorIndexOfDriverProfileImage));
        _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
        // Appended in cursor order, which keeps the scheduledTime sort in the returned list.
        _result.add(_item);
      }
      // Returns a new ArrayList that the caller owns and may change.
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query whether the mapping finished or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
