/*
 * Builds dish models from compact single-quoted JSON, turned into real JSON and parsed with Gson,
 * then passes them to DishOrderUtils and DishUtil. The cart is a plain list that a test mutates
 * step by step, so each assertion depends on the state left by the calls before it. ids() turns a
 * list into "id/portion x count" labels, so a whole cart can be checked with one list comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishPackageReplaceViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.HotDishViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The dish rules the ordering pages rest on: how a chosen dish enters, replaces and leaves the cart, how the cart is
 * merged back into the menu, what the cart costs, how a package's replacement is priced, and how the search, history
 * and hot pages pick their dishes from the menu. Models are read from JSON as the app reads the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DishRulesTest {

    /**
     * Every single quote becomes a double quote, so JSON can sit in Java strings without escapes.
     * Values must therefore not contain an apostrophe.
     */
    private static <T> T json(String text, Type type) {
        return new Gson().fromJson(text.replace('\'', '"'), type);
    }

    private static DishViewModel dish(String text) {
        return json(text, DishViewModel.class);
    }

    /** A dish with one portion priced 10, or with the portions given. */
    private static DishViewModel dish(String id, double count, String more) {
        // For example, dish("A", 1, "'PortionsId':'a1'") gives DishId and DishName "A", DishNum
        // 1.0, IsDisplayed 1, a default portion "a1" priced 10, and the extra field. If the extra
        // text has its own PortionsList, the default list is left out, so only the caller's list
        // exists.
        return dish("{'DishId':'" + id + "','DishName':'" + id + "','DishNum':" + count + ",'IsDisplayed':1"
                + (more.contains("PortionsList") ? "" : ",'PortionsList':[{'PortionsId':'" + id.toLowerCase()
                + "1','DishPrice':10,'CurrentDishPrice':10,'Discount':100,'IsDefault':1}]") + (more.isEmpty() ? "" : "," + more) + "}");
    }

    /**
     * Two portions for dish C: the default c1 at 20 and c2 at 36.
     */
    private static final String TWO_PORTIONS = "'PortionsList':[{'PortionsId':'c1','DishPrice':20,'CurrentDishPrice':20,"
            + "'Discount':100,'IsDefault':1},{'PortionsId':'c2','DishPrice':36,'CurrentDishPrice':36,'Discount':100}]";

    private static List<String> ids(List<DishViewModel> dishes) {
        List<String> ids = new ArrayList<String>();
        for (DishViewModel d : dishes) {
            // For example, "C/c2x1". The portion part is dropped when the portion id is null, and
            // the count is cut to an int.
            ids.add(d.getDishId() + (d.getPortionsId() == null ? "" : "/" + d.getPortionsId()) + "x" + (int) d.getDishNum());
        }
        return ids;
    }

    @Test
    public void aDishChosenAgainReplacesItsEntryAnotherPortionSitsBesideItAndNoneTakesItOut() {
        List<DishViewModel> cart = new ArrayList<DishViewModel>();
        DishViewModel a = dish("A", 1, "'PortionsId':'a1'");
        // New entries go in at the front: adding A and then B leaves [B, A].
        DishOrderUtils.addDishToList(cart, a);
        DishOrderUtils.addDishToList(cart, dish("B", 1, "'PortionsId':'b1'"));
        a.setDishNum(2);
        // A dish with the same id and portion replaces its entry in place, so the order stays [B,
        // A] with A now counted 2.
        DishOrderUtils.addDishToList(cart, a);
        // Changing a after it was added does not reach the cart: the next assertion still sees 2.
        a.setDishNum(5);
        assertEquals("the same dish is replaced in its place, by a copy", Arrays.asList("B/b1x1", "A/a1x2"), ids(cart));

        DishViewModel c = dish("C", 1, "'PortionsId':'c1'," + TWO_PORTIONS);
        DishOrderUtils.addDishToList(cart, c);
        c.setPortionsId("c2");
        // The same dish with another portion is a separate entry, put in front again: [C/c2, C/c1,
        // B, A].
        DishOrderUtils.addDishToList(cart, c);
        assertEquals(Arrays.asList("C/c2x1", "C/c1x1", "B/b1x1", "A/a1x2"), ids(cart));

        // Re-adding a with a count of 0 removes its entry.
        a.setDishNum(0);
        DishOrderUtils.addDishToList(cart, a);
        assertEquals("a count of none takes the dish out", Arrays.asList("C/c2x1", "C/c1x1", "B/b1x1"), ids(cart));
        // The removed dish is matched by id and portion: dish("B", 0, "") carries the default
        // portion b1, so it hits B/b1.
        assertTrue("a one-portion dish is removed", DishOrderUtils.removeDishFromList(cart, dish("B", 0, "")));
        c.setPortionsId("c1");
        assertFalse("a portion of a dish with more is removed alone", DishOrderUtils.removeDishFromList(cart, c));
        assertEquals(Arrays.asList("C/c2x1"), ids(cart));

        // The special-price notice counts special-price dishes that no promotion covers.
        DishViewModel special = dish("S", 1, "'PortionsList':[{'PortionsId':'s1','IsSpecialPrice':1,'IsDefault':1}]");
        // Only the special dish's portion is flagged special and it has no promotion, so the count
        // is 1. A promotion detail id on it takes it out of the count.
        assertEquals(1, DishOrderUtils.countSpecialPriceDishes(Arrays.asList(special, c)));
        special.setPromotionDetailId("p9");
        assertEquals(0, DishOrderUtils.countSpecialPriceDishes(Arrays.asList(special, c)));
    }

    @Test
    public void theCartIsMergedIntoTheMenuByDishAndPortion() {
        // Menu: A with a count of 3 but absent from the cart, and C with both portions. The cart
        // holds C twice over in portion c2, with cooking 712.
        DishJsonViewModel menu = json("{'DishList':[{'DishId':'A','DishNum':3,'PortionsList':[{'PortionsId':'a1','IsDefault':1}]},"
                + "{'DishId':'C'," + TWO_PORTIONS + "}]}", DishJsonViewModel.class);
        DishViewModel chosen = dish("C", 2, "'PortionsId':'c2','CookingId':'712'," + TWO_PORTIONS);

        // The merge changes the menu's own dish objects, so the assertions read them back from the
        // menu.
        DishOrderUtils.mergeDishSelection(menu, Arrays.asList(chosen));

        DishViewModel a = menu.getDishList().get(0), c = menu.getDishList().get(1);
        assertEquals("a dish left out of the cart counts none", 0, a.getDishNum(), 0);
        assertEquals(2, c.getDishNum(), 0);
        assertEquals("c2", c.getPortionsId());
        assertEquals("712", c.getCookingId());
        assertEquals(0, c.getPortionsList().get(0).getDishNum(), 0);
        // Portion counts follow the cart: c1 stays 0 and c2 takes the 2.
        assertEquals(2, c.getPortionsList().get(1).getDishNum(), 0);
    }

    @Test
    public void theCartCostsEachUnitWithItsCookingAndPackageAddOnsTimesItsCount() {
        // One cooking type, 71, with a free cooking 711 and cooking 712 priced 2.
        List<CookingTypeModel> cookings = json("[{'CookingTypeId':'71','Cookings':[{'CookingId':'711','CookingPrice':0},"
                + "{'CookingId':'712','CookingPrice':2}]}]", new TypeToken<List<CookingTypeModel>>() {}.getType());
        // An empty menu, for the total to be computed without one.
        DishJsonViewModel menu = json("{}", DishJsonViewModel.class);
        DishViewModel spicy = dish("K", 2, "'PortionsId':'k1','CookingId':'712'");
        DishViewModel weighed = dish("W", 1, "'IsConfirmWeight':1");
        // A set of a fixed dish S1 and a dish S2 that may be replaced by S3 for 6 more; the guest took S3.
        DishViewModel set = dish("P", 1, "'IsPackage':1,'PortionsId':'p1','PortionsList':[{'PortionsId':'p1','DishPrice':128,"
                + "'CurrentDishPrice':128,'Discount':100,'IsDefault':1}],'PackageItemDishList':[{'DishId':'S1','IsMust':1},"
                + "{'DishId':'S2','IsMust':1,'CanReplace':1,'ReplaceSubDishList':[{'DishId':'S3','AddPrice':6}]}],"
                + "'PackageDishList':[{'SubDishId':'S1'},{'SubDishId':'S2','ReplaceDishId':'S3'}]");

        // The 134 for the set is its price of 128 plus 6 for taking S3 in place of S2. Cooking 712
        // adds 2 to each unit of K.
        assertEquals("(10 + 2) x 2 + 134; a dish still to be weighed is not counted", 158,
                DishUtil.calcTotalPrice(Arrays.asList(spicy, weighed, set), cookings, menu), 0.001);
        // Cookings 711 and 712 cost 0 + 2 = 2, and a discount of 90 takes that to 1.8. With the
        // last flag set the 90 is not applied and the price stays 2.
        assertEquals("a cooking discount follows the portion's", 1.8, DishUtil.calcCookingPrice("711,712", cookings, true, 90, false), 0.001);
        assertEquals("but not under a promotion", 2, DishUtil.calcCookingPrice("712", cookings, true, 90, true), 0.001);

        // The selection holds the fixed S1 and the chosen replacement S3, not S2, each with a
        // count of 0.
        List<String> items = ids(DishUtil.getPackageSelection(set, set.getPackageDishList(), false).first);
        assertTrue(items.toString(), items.contains("S3x0") && items.contains("S1x0") && items.size() == 2);
        assertEquals("the fixed dish is kept out of the replace pop-up", Arrays.asList("S1x0"), ids(DishUtil.getMandatoryItems(set)));
        // S2 is the only must item that may be replaced, so there is one replace group holding two
        // dishes, and hasReplaceableMust is true.
        List<DishPackageReplaceViewModel> groups = DishUtil.getPackageReplaceGroups(set);
        assertEquals(1, groups.size());
        assertEquals(2, groups.get(0).getDishList().size());
        assertTrue(DishUtil.hasReplaceableMust(set));
    }

    @Test
    public void theSearchHistoryAndHotPagesTakeTheMenusDishesByTheServersIds() {
        // The menu mixes a null entry, two shown dishes and one whose IsDisplayed is 0.
        DishViewModel a = dish("A", 0, ""), k = dish("K", 0, ""), hidden = dish("H", 0, "'IsDisplayed':0");
        List<DishViewModel> menu = Arrays.asList(null, a, k, hidden);

        // The server asks for K, X and A. X is not on the menu and is skipped. K takes the cart's
        // count of 3, and A keeps its own 0.
        List<DishViewModel> found = DishUtil.selectDishesByIds(menu, Arrays.asList(dish("K", 3, "")), Arrays.asList("K", "X", "A"));
        assertEquals("in the server's order, with the cart's count", Arrays.asList("Kx3", "Ax0"), ids(found));

        // Only A is named, so only the menu's own A object comes back, with the "4" written onto
        // it.
        List<DishViewModel> mine = DishUtil.applyDishCounts(menu, Arrays.asList(dish("{'DishId':'A','Count':'4'}")));
        assertTrue(mine.size() == 1 && mine.get(0) == a);
        assertEquals("4", a.getCount());

        // Hot entries: H, which is hidden on the menu, with 50 sales, and K with 9.
        List<HotDishViewModel> hot = json("[{'DishId':'H','DishNum':'50'},{'DishId':'K','DishNum':'9'}]",
                new TypeToken<List<HotDishViewModel>>() {}.getType());
        // The menu's list holds a hot dish twice: in the hot section and in its own type.
        List<DishViewModel> hotDishes = DishUtil.getHotDishes(Arrays.asList(null, k, null, a, k, hidden), hot);
        assertTrue("each shown once, a hidden one not", hotDishes.size() == 1 && hotDishes.get(0) == k);
        assertTrue(k.isHotType());
        assertEquals("9", k.getDishSaleSum());
    }
}
