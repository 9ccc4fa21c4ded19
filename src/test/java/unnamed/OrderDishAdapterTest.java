/*
 * Builds an OrderDishAdapter over a flat dish list in which null entries separate the groups. It
 * checks the rows the adapter derives through getDisplayModel, one inflated header view, and a
 * rebuild after the list changes. The adapter reads the list it was given, so removing a dish and
 * calling resetData(true) is enough for the rows to follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDishDisplayAdapterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ordering screen's dish menu, grouped by dish type: each null entry becomes a header named after the type of
 * the dish below it, two neighbouring text-only dishes of one type share a row, and other dishes get a row each.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderDishAdapterTest {

    /**
     * Only the type id and show type are set. Show type 2 is the kind that pairs in these tests,
     * and the other fields keep their defaults.
     */
    private static DishViewModel dish(String typeId, int showType) {
        DishViewModel dish = new DishViewModel();
        dish.DishTypeId = typeId;
        dish.ShowType = showType;
        return dish;
    }

    private static DishTypeViewModel type(String id, String name) {
        DishTypeViewModel type = new DishTypeViewModel();
        type.DishTypeId = id;
        type.DishTypeName = name;
        return type;
    }

    @Test
    public void headersNameTheirGroupAndTextOnlyDishesPairUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a, b and c are type 1 with show type 2. d is type 2 with show type 0, and e is type 2
        // with show type 2.
        DishViewModel a = dish("1", 2), b = dish("1", 2), c = dish("1", 2), d = dish("2", 0), e = dish("2", 2);
        List<DishViewModel> dishes = new ArrayList<DishViewModel>(Arrays.asList(null, a, b, c, null, d, e));
        OrderDishAdapter adapter = new OrderDishAdapter(activity, null, dishes,
                Arrays.asList(type("1", "Cold dishes"), type("2", "Soups")), null, null);

        // Seven entries give six rows: header, [a, b], [c], header, [d], [e]. e stays alone
        // because its neighbour d is not of the pairing kind.
        assertEquals(6, adapter.getCount());
        OrderDishDisplayAdapterModel header = adapter.getDisplayModel(0);
        // Header rows carry show type -1 and take their name from the type of the dish that
        // follows.
        assertEquals(-1, header.getShowType());
        assertEquals("Cold dishes", header.getDishTypeName());
        assertEquals(a, adapter.getDisplayModel(1).getFirstDishViewModel());
        assertEquals("two text-only dishes of a type share a row", b, adapter.getDisplayModel(1).getSeconDishViewModel());
        assertEquals(c, adapter.getDisplayModel(2).getFirstDishViewModel());
        assertNull("the third is alone before the next header", adapter.getDisplayModel(2).getSeconDishViewModel());
        assertEquals("Soups", adapter.getDisplayModel(3).getDishTypeName());
        assertEquals(d, adapter.getDisplayModel(4).getFirstDishViewModel());
        assertEquals(e, adapter.getDisplayModel(5).getFirstDishViewModel());

        // A FrameLayout parent is passed so the header layout inflates with layout params. Row 3
        // is the Soups header.
        TextView headerName = (TextView) adapter.getView(3, null, new FrameLayout(activity)).findViewById(R.id.tv_dish_type_name);
        assertEquals("Soups", headerName.getText().toString());

        dishes.remove(e);
        // Removing e drops its row, leaving five.
        adapter.resetData(true);
        assertEquals("a reset rebuilds the rows from the changed list", 5, adapter.getCount());
    }
}
