/*
 * Implements the abstract database for its single table, OrderStatus, by supplying the open
 * helper, the change tracker and the DAO accessor. createOpenHelper wraps a schema delegate in a
 * RoomOpenHelper. That helper creates the table on a fresh file, drops it when the database must
 * be rebuilt, and checks the table on disk against the expected column map after a migration.
 * onOpen stores the opened connection and starts the invalidation tracker, which watches only
 * OrderStatus. clearAllTables empties the table inside a transaction and then compacts the file.
 * orderStatusDao builds its DAO once per database instance and caches it.
 */
package com.belvito.umirides.appdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belvito.umirides.dao.OrderStatusDao;
import com.belvito.umirides.dao.OrderStatusDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Cached DAO. It is volatile so that a value set inside the synchronized block in orderStatusDao
  // is seen by threads that read the field without taking the lock.
  private volatile OrderStatusDao _orderStatusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2, which matches the @Database version on AppDataBase.
    // The two strings passed after the delegate are identity hashes that the helper compares with
    // the value stored in room_master_table, to detect a file built for a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo map in validateMigration
        // exactly, or the check after a migration throws. orderId is the primary key, so a second
        // row with the same orderId collides with the one already stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OrderStatus` (`orderId` INTEGER NOT NULL, `customerId` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `timeStamp` TEXT, `comments` TEXT, `taxiType` TEXT, `itfStatus` TEXT, `scheduledTime` TEXT, `street` TEXT, `streetNo` TEXT, `streetNoLetter` TEXT, `location` TEXT, `community` TEXT, `postalNo` TEXT, `mapPage` TEXT, `timeZone` TEXT, `ipAddress` TEXT, `proxyAddress` TEXT, `itfMessageId` TEXT, `itfVehicleId` TEXT, `itfVehicleSrc` TEXT, `pickupNodeType` TEXT, `pickupEventType` TEXT, `pickupNodeSeqNo` TEXT, `pickupTime` TEXT, `deliveryPaymentType` TEXT, `deliveryAmount` TEXT, `deliveryCurrencySrc` TEXT, `deliveryCurrencyId` TEXT, `deliveryAmountVat` TEXT, `deliveryAmountInclVat` TEXT, `deliveryDuration` TEXT, `DeliveryKM` TEXT, `deliveryRejectionReasonId` TEXT, `deliveryRejectionReasonSrc` TEXT, `itfVehicleLocationTypeOfCoordinate` TEXT, `itfVehicleLocationLatitude` TEXT, `itfVehicleLocationLongitude` TEXT, `itfVehicleLocationPrecision` TEXT, `itfVehicleLocationTime` TEXT, `ratingValue` TEXT, `ratingDescription` TEXT, `ratingBadAttributes` TEXT, `ratingTimeStamp` TEXT, `mobileNumber` TEXT, `destinationScheduledTime` TEXT, `destinationStreet` TEXT, `destinationStreetNo` TEXT, `destinationStreetNoLetter` TEXT, `destinationLocation` TEXT, `destinationCommunity` TEXT, `destinationPostalNo` TEXT, `destinationMapPage` TEXT, `destinationLatitude` TEXT, `destinationLongitude` TEXT, `isSentToItf` INTEGER NOT NULL, `formattedAddress` TEXT, `destinationFormatedAddress` TEXT, `city` TEXT, `price` REAL NOT NULL, `agreementId` INTEGER NOT NULL, `isFixedPrice` INTEGER NOT NULL, `source` TEXT, `isAdvanceBooking` INTEGER, `deviceToken` TEXT, `DeliveryTimestamp` TEXT, `TrackUrl` TEXT, `WastedTripReasonId` INTEGER, `PaymentMethod` TEXT, `CustomerName` TEXT, `VehicleMake` TEXT, `VehicleModel` TEXT, `DriverRating` TEXT, `VehicleRegistrationNumber` TEXT, `DriverName` TEXT, `DriverContactNumber` TEXT, `VehicleColor` TEXT, `tripCancellable` INTEGER NOT NULL, `driverProfileImage` TEXT, `guid` TEXT, PRIMARY KEY(`orderId`))");
        // Bookkeeping table that the open helper reads. IF NOT EXISTS keeps this statement
        // harmless when the table is already there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in a fixed row (id 42), so a later open can compare it
        // with the hash this code expects.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"abc6164da57a9bfd8a7c3e5831c54618\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only OrderStatus is dropped. During a destructive rebuild the open helper calls this
        // method, then createAllTables creates the table again.
        _db.execSQL("DROP TABLE IF EXISTS `OrderStatus`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and may be null when none
        // were added. Each callback gets onCreate after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection in the base class before the callbacks run, so a callback can
        // already query through this database.
        mDatabase = _db;
        // Hands the connection to the invalidation tracker so it can start observing changes to
        // OrderStatus.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected layout, mapping each column name to its type, NOT NULL flag and
        // primary-key position. The initial capacity of 81 equals the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsOrderStatus = new HashMap<String, TableInfo.Column>(81);
        // orderId is the only column with primary-key position 1. Every other column uses 0,
        // meaning it is not part of the key.
        _columnsOrderStatus.put("orderId", new TableInfo.Column("orderId", "INTEGER", true, 1));
        _columnsOrderStatus.put("customerId", new TableInfo.Column("customerId", "INTEGER", true, 0));
        _columnsOrderStatus.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsOrderStatus.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsOrderStatus.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", false, 0));
        _columnsOrderStatus.put("comments", new TableInfo.Column("comments", "TEXT", false, 0));
        _columnsOrderStatus.put("taxiType", new TableInfo.Column("taxiType", "TEXT", false, 0));
        _columnsOrderStatus.put("itfStatus", new TableInfo.Column("itfStatus", "TEXT", false, 0));
        _columnsOrderStatus.put("scheduledTime", new TableInfo.Column("scheduledTime", "TEXT", false, 0));
        _columnsOrderStatus.put("street", new TableInfo.Column("street", "TEXT", false, 0));
        _columnsOrderStatus.put("streetNo", new TableInfo.Column("streetNo", "TEXT", false, 0));
        _columnsOrderStatus.put("streetNoLetter", new TableInfo.Column("streetNoLetter", "TEXT", false, 0));
        _columnsOrderStatus.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsOrderStatus.put("community", new TableInfo.Column("community", "TEXT", false, 0));
        _columnsOrderStatus.put("postalNo", new TableInfo.Column("postalNo", "TEXT", false, 0));
        _columnsOrderStatus.put("mapPage", new TableInfo.Column("mapPage", "TEXT", false, 0));
        _columnsOrderStatus.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0));
        _columnsOrderStatus.put("ipAddress", new TableInfo.Column("ipAddress", "TEXT", false, 0));
        _columnsOrderStatus.put("proxyAddress", new TableInfo.Column("proxyAddress", "TEXT", false, 0));
        _columnsOrderStatus.put("itfMessageId", new TableInfo.Column("itfMessageId", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleId", new TableInfo.Column("itfVehicleId", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleSrc", new TableInfo.Column("itfVehicleSrc", "TEXT", false, 0));
        _columnsOrderStatus.put("pickupNodeType", new TableInfo.Column("pickupNodeType", "TEXT", false, 0));
        _columnsOrderStatus.put("pickupEventType", new TableInfo.Column("pickupEventType", "TEXT", false, 0));
        _columnsOrderStatus.put("pickupNodeSeqNo", new TableInfo.Column("pickupNodeSeqNo", "TEXT", false, 0));
        _columnsOrderStatus.put("pickupTime", new TableInfo.Column("pickupTime", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryPaymentType", new TableInfo.Column("deliveryPaymentType", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryAmount", new TableInfo.Column("deliveryAmount", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryCurrencySrc", new TableInfo.Column("deliveryCurrencySrc", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryCurrencyId", new TableInfo.Column("deliveryCurrencyId", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryAmountVat", new TableInfo.Column("deliveryAmountVat", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryAmountInclVat", new TableInfo.Column("deliveryAmountInclVat", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryDuration", new TableInfo.Column("deliveryDuration", "TEXT", false, 0));
        _columnsOrderStatus.put("DeliveryKM", new TableInfo.Column("DeliveryKM", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryRejectionReasonId", new TableInfo.Column("deliveryRejectionReasonId", "TEXT", false, 0));
        _columnsOrderStatus.put("deliveryRejectionReasonSrc", new TableInfo.Column("deliveryRejectionReasonSrc", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleLocationTypeOfCoordinate", new TableInfo.Column("itfVehicleLocationTypeOfCoordinate", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleLocationLatitude", new TableInfo.Column("itfVehicleLocationLatitude", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleLocationLongitude", new TableInfo.Column("itfVehicleLocationLongitude", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleLocationPrecision", new TableInfo.Column("itfVehicleLocationPrecision", "TEXT", false, 0));
        _columnsOrderStatus.put("itfVehicleLocationTime", new TableInfo.Column("itfVehicleLocationTime", "TEXT", false, 0));
        _columnsOrderStatus.put("ratingValue", new TableInfo.Column("ratingValue", "TEXT", false, 0));
        _columnsOrderStatus.put("ratingDescription", new TableInfo.Column("ratingDescription", "TEXT", false, 0));
        _columnsOrderStatus.put("ratingBadAttributes", new TableInfo.Column("ratingBadAttributes", "TEXT", false, 0));
        _columnsOrderStatus.put("ratingTimeStamp", new TableInfo.Column("ratingTimeStamp", "TEXT", false, 0));
        _columnsOrderStatus.put("mobileNumber", new TableInfo.Column("mobileNumber", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationScheduledTime", new TableInfo.Column("destinationScheduledTime", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationStreet", new TableInfo.Column("destinationStreet", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationStreetNo", new TableInfo.Column("destinationStreetNo", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationStreetNoLetter", new TableInfo.Column("destinationStreetNoLetter", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationLocation", new TableInfo.Column("destinationLocation", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationCommunity", new TableInfo.Column("destinationCommunity", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationPostalNo", new TableInfo.Column("destinationPostalNo", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationMapPage", new TableInfo.Column("destinationMapPage", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationLatitude", new TableInfo.Column("destinationLatitude", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationLongitude", new TableInfo.Column("destinationLongitude", "TEXT", false, 0));
        _columnsOrderStatus.put("isSentToItf", new TableInfo.Column("isSentToItf", "INTEGER", true, 0));
        _columnsOrderStatus.put("formattedAddress", new TableInfo.Column("formattedAddress", "TEXT", false, 0));
        _columnsOrderStatus.put("destinationFormatedAddress", new TableInfo.Column("destinationFormatedAddress", "TEXT", false, 0));
        _columnsOrderStatus.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        // price is the only REAL column, and like the other NOT NULL numeric columns it cannot
        // store null.
        _columnsOrderStatus.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsOrderStatus.put("agreementId", new TableInfo.Column("agreementId", "INTEGER", true, 0));
        _columnsOrderStatus.put("isFixedPrice", new TableInfo.Column("isFixedPrice", "INTEGER", true, 0));
        _columnsOrderStatus.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        // isAdvanceBooking and WastedTripReasonId are the only INTEGER columns that allow null.
        // All other INTEGER columns are declared NOT NULL.
        _columnsOrderStatus.put("isAdvanceBooking", new TableInfo.Column("isAdvanceBooking", "INTEGER", false, 0));
        _columnsOrderStatus.put("deviceToken", new TableInfo.Column("deviceToken", "TEXT", false, 0));
        _columnsOrderStatus.put("DeliveryTimestamp", new TableInfo.Column("DeliveryTimestamp", "TEXT", false, 0));
        _columnsOrderStatus.put("TrackUrl", new TableInfo.Column("TrackUrl", "TEXT", false, 0));
        _columnsOrderStatus.put("WastedTripReasonId", new TableInfo.Column("WastedTripReasonId", "INTEGER", false, 0));
        _columnsOrderStatus.put("PaymentMethod", new TableInfo.Column("PaymentMethod", "TEXT", false, 0));
        _columnsOrderStatus.put("CustomerName", new TableInfo.Column("CustomerName", "TEXT", false, 0));
        _columnsOrderStatus.put("VehicleMake", new TableInfo.Column("VehicleMake", "TEXT", false, 0));
        _columnsOrderStatus.put("VehicleModel", new TableInfo.Column("VehicleModel", "TEXT", false, 0));
        _columnsOrderStatus.put("DriverRating", new TableInfo.Column("DriverRating", "TEXT", false, 0));
        _columnsOrderStatus.put("VehicleRegistrationNumber", new TableInfo.Column("VehicleRegistrationNumber", "TEXT", false, 0));
        _columnsOrderStatus.put("DriverName", new TableInfo.Column("DriverName", "TEXT", false, 0));
        _columnsOrderStatus.put("DriverContactNumber", new TableInfo.Column("DriverContactNumber", "TEXT", false, 0));
        _columnsOrderStatus.put("VehicleColor", new TableInfo.Column("VehicleColor", "TEXT", false, 0));
        _columnsOrderStatus.put("tripCancellable", new TableInfo.Column("tripCancellable", "INTEGER", true, 0));
        _columnsOrderStatus.put("driverProfileImage", new TableInfo.Column("driverProfileImage", "TEXT", false, 0));
        _columnsOrderStatus.put("guid", new TableInfo.Column("guid", "TEXT", false, 0));
        // The table declares no foreign keys and no indices, so the expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderStatus = new TableInfo("OrderStatus", _columnsOrderStatus, _foreignKeysOrderStatus, _indicesOrderStatus);
        // Reads the actual columns, foreign keys and indices of OrderStatus from the open
        // database.
        final TableInfo _existingOrderStatus = TableInfo.read(_db, "OrderStatus");
        // Any difference, such as a missing column, a changed type or a changed nullability, makes
        // the open fail with both layouts in the message. Queries never run against a table that
        // does not match.
        if (! _infoOrderStatus.equals(_existingOrderStatus)) {
          throw new IllegalStateException("Migration didn't properly handle OrderStatus(com.belvito.umirides.model.OrderStatus).\n"
                  + " Expected:\n" + _infoOrderStatus + "\n"
                  + " Found:\n" + _existingOrderStatus);
        }
      }
    }, "abc6164da57a9bfd8a7c3e5831c54618", "1772460a4bce5fc6000467a71d932ec3");
    // The helper configuration reuses the context and database name from the builder
    // configuration, and sends lifecycle events to the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the concrete SQLite helper. The file is opened on
    // first access to the database, not at this point.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only OrderStatus is registered, so observers can be told only about changes to that table.
    return new InvalidationTracker(this, "OrderStatus");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built with main-thread queries allowed,
    // which AppDataBase does.
    super.assertNotMainThread();
    // getWritableDatabase opens the file if it is not open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits as one unit. If setTransactionSuccessful is not reached, endTransaction
      // rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OrderStatus`");
      super.setTransactionSuccessful();
    } finally {
      // Running endTransaction in finally closes the transaction even when the delete throws.
      super.endTransaction();
      // A full WAL checkpoint copies pending log pages into the main file before compaction. The
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection, for example when clearAllTables is called from inside
      // another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OrderStatusDao orderStatusDao() {
    // Fast path without locking once the DAO exists.
    if (_orderStatusDao != null) {
      return _orderStatusDao;
    } else {
      // Locks on the database and checks the field again, so two threads that both pass the first
      // check still create only one DAO.
      synchronized(this) {
        if(_orderStatusDao == null) {
          _orderStatusDao = new OrderStatusDao_Impl(this);
        }
        return _orderStatusDao;
      }
    }
  }
}
