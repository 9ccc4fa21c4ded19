/*
 * Tests the app's database session under Robolectric. Before each test the app is started and the
 * favorite, order and member-card tables are emptied, so every count asserted starts from zero.
 * The tests use DbSession directly for save, query, update by model or by ContentValues, delete
 * and transactions. They use OrderDataAccess for paged orders and order details, and DataManager
 * with DataProcessor for member cards kept without the server. startApp is public and static, so
 * other test classes start the app the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.model.datamodel.FavoriteDataModel;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's database session (DbUtil over DbSession) and the data-access classes that use it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DbSessionTest {
    private DbSession db;

    /** The app starts with its API base on a loopback port nobody listens on. */
    public static void startApp() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The try-with-resources closes the socket
        // before the URL is built, so the port is known but nothing serves it and requests from
        // the app fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The root is stored before the first getApplication call. Under lazy loading that call is
        // what creates the application, so the app is created with this root already in place.
        AppStart.storeApiRoot("http://127.0.0.1:" + port + "/");
        RuntimeEnvironment.getApplication();
    }

    @Before
    public void emptyTables() throws Exception {
        startApp();
        db = DbUtil.getDataManager();
        // With no where clause and no arguments the delete clears the whole favorite table. The
        // two clear calls empty the cached orders and member cards the later tests count.
        db.delete(FavoriteDataModel.class, null, null);
        OrderDataAccess.getInstance().clearOrders();
        MemberCardDataAccess.getInstance().clearMemberCards();
    }

    @Test
    public void aModelIsStoredFoundChangedAndDeletedWithInheritedButNotIgnoredFields() throws Exception {
        // The fields are set through the subclass, so a successful read-back shows that inherited
        // columns are mapped.
        FavoriteDataModel coupon = new FavoriteDataModel();
        coupon.CouponId = "C1";          // declared in CouponDataModel
        coupon.CouponPrice = 12.5;
        coupon.setIsLogon(true);         // @IgnoreColumn
        // The id returned by save is the row's _id, which the query below compares against.
        long id = db.save(coupon);

        // Field CouponId is stored in column coupon_id, as CollectStatus is in collect_status
        // below. Queries use the column names with ? placeholders bound from the array.
        FavoriteDataModel found = db.queryFirst(FavoriteDataModel.class, "coupon_id=?", new String[] { "C1" });
        assertEquals(id, found._id);
        assertEquals(Double.valueOf(12.5), found.CouponPrice);
        // ObtainCount was never set and comes back null, not 0, so an unset boxed field stays
        // unset through a round trip.
        assertNull(found.ObtainCount);
        // The logon flag was set to true but reads back false, because the ignored column is never
        // written.
        assertFalse(found.isLogon());

        found.CouponName = "Lunch";
        // Updating with the model object writes its fields to the row matched by _id, carrying the
        // new name.
        db.update(FavoriteDataModel.class, found, "_id=?", new String[] { String.valueOf(id) });
        ContentValues values = new ContentValues();
        values.put(FavoriteDataModel.Column_CollectStatus, 1);
        // The ContentValues form changes only collect_status and returns the number of rows
        // touched; one coupon matches C1, so the result is 1.
        assertEquals(1, db.update(FavoriteDataModel.class, values, "coupon_id=?", new String[] { "C1" }));
        // findFirst takes a literal where clause with null arguments. The row found has both the
        // status from the second update and the name from the first, which the second update did
        // not overwrite.
        found = db.findFirst(FavoriteDataModel.class, "collect_status=1", null);
        assertEquals("Lunch", found.CouponName);

        // deleteById reports true when a row went. After it, a query with no filter finds nothing.
        assertTrue(db.deleteById(FavoriteDataModel.class, id));
        assertNull(db.queryFirst(FavoriteDataModel.class, null, null));
    }

    @Test
    public void aRolledBackTransactionLeavesNothingAndEndingWithoutOneDoesNothing() throws Exception {
        // The rollback discards the insert. The endTransaction and commit that follow find no open
        // transaction and must neither throw nor change the table.
        db.beginTransaction();
        db.insert(new FavoriteDataModel());
        db.rollback();
        db.endTransaction();
        db.commit();
        assertTrue(db.queryList(FavoriteDataModel.class, null, null).isEmpty());

        // A committed insert stays, and rollbackTransaction after the commit has nothing to undo,
        // so queryAll still sees one row.
        db.beginTransaction();
        db.insert(new FavoriteDataModel());
        db.commit();
        db.rollbackTransaction();
        assertEquals(1, db.queryAll(FavoriteDataModel.class, null, null).size());
    }

    @Test
    public void anUnregisteredModelIsRefused() {
        // ShopDetailViewModel is not registered as a table, so a read and a write both raise
        // ConfigException.
        try {
            db.queryList(ShopDetailViewModel.class, null, null);
            fail("ShopDetailViewModel has no table");
        } catch (ConfigException expected) {
        }
        try {
            db.insert(new ShopDetailViewModel());
            fail("ShopDetailViewModel has no table");
        } catch (ConfigException expected) {
        }
    }

    @Test
    public void cachedOrdersComeFifteenToAPageFromPageOne() {
        List<OrderInfoDataModel> orders = new ArrayList<OrderInfoDataModel>();
        // Twenty orders N1 to N20 are saved in that order.
        for (int i = 1; i <= 20; i++) {
            OrderInfoDataModel order = new OrderInfoDataModel();
            order.OrderNum = "N" + i;
            orders.add(order);
        }
        OrderDataAccess.getInstance().saveOrders(orders);

        // Pages are numbered from 1 and hold 15 each. Twenty orders give 15 on page 1 and the
        // remaining 5 on page 2, starting with N16.
        assertEquals(15, OrderDataAccess.getInstance().queryOrders(1).size());
        List<OrderInfoDataModel> second = OrderDataAccess.getInstance().queryOrders(2);
        assertEquals(5, second.size());
        assertEquals("N16", second.get(0).OrderNum);
    }

    @Test
    public void anOrderDetailIsFoundByItsPrivateInheritedIdWithItsDishes() {
        OrderDetailViewModel detail = new OrderDetailViewModel();
        detail.setOnlineOrderId("ORDER-1");
        detail.OrderNum = "N1";
        List<DishViewModel> dishes = new ArrayList<DishViewModel>();
        for (String name : new String[] { "Dumplings", "Tea" }) {
            DishViewModel dish = new DishViewModel();
            dish.DishName = name;
            dishes.add(dish);
        }
        detail.setOrderDishList(dishes);
        // The same detail is saved twice, yet only two dishes come back below: a second save
        // replaces the stored detail rather than appending to it.
        OrderDataAccess.getInstance().saveOrderDetail(detail);
        OrderDataAccess.getInstance().saveOrderDetail(detail);

        // The lookup key is the online order id, set through a setter on a private field the model
        // inherits.
        OrderDetailViewModel found = OrderDataAccess.getInstance().queryOrderDetail("ORDER-1");
        assertEquals("N1", found.OrderNum);
        assertEquals("ORDER-1", found.getOnlineOrderId());
        assertEquals(2, found.getOrderDishList().size());
        assertEquals("Dumplings", found.getOrderDishList().get(0).DishName);
        // The coupon list was never set, but it comes back as an empty list rather than null.
        assertTrue(found.getCouponList().isEmpty());
        assertNull(OrderDataAccess.getInstance().queryOrderDetail("ORDER-2"));
    }

    @Test
    public void theMemberCardsShownAreWhatTheCardScreenGetsWithoutTheServer() {
        // With nothing stored, the answer still has status "1" and null data.
        ApiResponse none = DataManager.getInstance().getMemberCards(1);
        assertEquals("1", none.status);
        assertNull("nothing kept: the screen shows it is offline", none.data);

        List<MemberCardDataModel> shown = new ArrayList<MemberCardDataModel>();
        // M1 appears twice, so three cards are processed but only two are kept, as the size check
        // below shows.
        for (String id : new String[] { "M1", "M2", "M1" }) {
            MemberCardDataModel card = new MemberCardDataModel();
            card.MemberCardId = id;
            shown.add(card);
        }
        DataProcessor.process(shown);

        // Once DataProcessor has stored the cards, page 1 comes from storage with code "100". Page
        // 2 has nothing, since two cards fill less than a page.
        ApiResponse kept = DataManager.getInstance().getMemberCards(1);
        assertEquals("100", kept.code);
        assertEquals(2, ((List<?>) kept.data).size());
        assertNull(DataManager.getInstance().getMemberCards(2).data);
    }
}
