/*
 * Tests member cards as the demo user against the local API server, from both sides.
 * applyAtRedLantern opens the card screen of shop 1002 as the shop detail does, checks that its
 * one card can still be applied for, and returns the form that the apply button opens. One test
 * obtains a card there and follows it through the card package to its detail and trade records,
 * and another sends an empty name and checks on the server that no card was made. Two more tests
 * obtain a card through the plain form and bind cards by mobile, then read the trade calendar.
 * Screens are reached through nextScreen and waited on with settle or AccountJobs.until.
 */
package com.rallefen.pmh.ui.activity.user;

import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.nextScreen;
import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CardInfoDataModel;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.viewmodel.MemberCardInfoModel;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.shop.ShopMemberInfomationActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.ApiResponse;
import unnamed.MemberCardService;

/**
 * Member cards against the server replacement, as the demo user: a shop's card obtained and seen in the card
 * package and its detail; cards bound by mobile, confirmed once, and their trades by date.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MemberCardJobTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        ApiServer.stop();
    }

    /** As ShopDetailActivity opens the cards of Red Lantern Hotpot (shop 1002, merchant 202). */
    private static ShopMemberInfomationActivity applyAtRedLantern() throws Exception {
        // The empty card id and the false "other_card" flag open the screen as it is reached from
        // a shop with no card held.
        Intent cardsOfShop = new Intent(RuntimeEnvironment.getApplication(), ShopMemberCardActivity.class)
                .putExtra("membercard_id", "").putExtra("merchant_id", "202").putExtra("shop_id", "1002")
                .putExtra("other_card", false);
        ShopMemberCardActivity shopCards = Robolectric.buildActivity(ShopMemberCardActivity.class, cardsOfShop).setup().get();
        settle();
        List<MemberCardInfoModel> offered = ReflectionHelpers.getField(shopCards, "memberCards");
        // The shop offers exactly one card type, and the button on its row must still read
        // "apply".
        assertEquals(1, offered.size());
        ListView list = shopCards.findViewById(R.id.member_card_listview);
        // The row is built straight from the adapter, so the test does not need the list to have
        // laid out its children.
        Button apply = list.getAdapter().getView(0, null, list).findViewById(R.id.member_card_apply);
        assertEquals(shopCards.getString(R.string.shop_member_apply), apply.getText().toString());
        apply.performClick();
        Intent form = nextScreen(shopCards);
        assertEquals(ShopMemberInfomationActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(ShopMemberInfomationActivity.class, form).setup().get();
    }

    @Test
    public void aShopCardIsObtainedAndShowsInTheCardPackageAndItsDetail() throws Exception {
        ShopMemberInfomationActivity form = applyAtRedLantern();
        ((TextView) form.findViewById(R.id.member_infomation_name)).setText("Wang Fang");
        form.findViewById(R.id.shop_member_info_receive).performClick();
        // settle() runs twice before the finish is checked.
        settle();
        settle();
        // The message of the assertion is the latest toast, so a failed obtain reports the
        // server's reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), form.isFinishing());
        // The form returns result code 1, which is Activity.RESULT_FIRST_USER and not RESULT_OK
        // (-1).
        assertEquals(1, shadowOf(form).getResultCode());

        MyCardPackageActivity pack = Robolectric.buildActivity(MyCardPackageActivity.class).setup().get();
        settle();
        List<MemberCardDataModel> mine = ReflectionHelpers.getField(pack, "memberCards");
        // The card package holds only the card obtained above, since the demo user begins each
        // test with none.
        assertEquals(1, mine.size());
        assertEquals("Red Lantern Member", mine.get(0).CardTypeName);
        GridView grid = ((PullToRefreshGridView) ReflectionHelpers.getField(pack, "gridView")).getRefreshableView();
        grid.performItemClick(null, 0, 0);
        Intent detailIntent = nextScreen(pack);
        MemberCardDetailActivity detail = Robolectric.buildActivity(MemberCardDetailActivity.class, detailIntent).setup().get();
        settle();
        assertEquals("Wang Fang", ((TextView) detail.findViewById(R.id.tv_membercard_detail_member_name)).getText().toString());
        assertEquals("Red Lantern Member", ((TextView) detail.findViewById(R.id.tv_membercard_detail_card_name)).getText().toString());
        // the card number is digits, shown in groups of four
        String number = ((TextView) detail.findViewById(R.id.tv_membercard_detail_no)).getText().toString();
        // Three groups of four digits after "Card no." make a twelve-digit number.
        assertTrue(number, number.matches("Card no\\. \\d{4} \\d{4} \\d{4}"));

        assertTrue(detail.findViewById(R.id.rl_membercard_record).getHeight() > 0);
        detail.findViewById(R.id.rl_membercard_record).performClick();
        Intent records = nextScreen(detail);
        assertEquals(CardExpenseCalendarActivity.class.getName(), records.getComponent().getClassName());
        // The trade calendar is opened for the same card id that the package listed.
        assertEquals(mine.get(0).MemberCardId, records.getStringExtra("JUMP_MEMBERCARD_ID"));
    }

    @Test
    public void anEmptyNameObtainsNoCard() throws Exception {
        ShopMemberInfomationActivity form = applyAtRedLantern();
        ((TextView) form.findViewById(R.id.member_infomation_name)).setText("");
        form.findViewById(R.id.shop_member_info_receive).performClick();
        settle();
        // The empty name is caught with a toast, and the form stays open.
        assertEquals(form.getString(R.string.obtain_membership_card_user_name_is_null), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        ApiResponse owned = MemberCardService.getInstance().getShopCardInfo("202");
        // The server is asked directly: -1 is the status while the demo user holds no card of
        // merchant 202, and 1 after a card is obtained.
        assertEquals(-1, ((CardInfoDataModel) owned.data).getApplicationStatus());
    }

    @Test
    public void theCardFormsGetCardIsTappedAndObtainsTheCard() throws Exception {
        // The stored birth date and name fill the form in advance, so only the agreement has to be
        // ticked before the card is requested.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.rallefen.system.config", 0).edit()
                .putString("memberCardInfo_age", "1990-05-01").putString("memberCardInfo_name", "Wang Fang").commit();
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), ObtainMemberCardActivity.class).putExtra("jump_shop_id", "1002");
        ObtainMemberCardActivity form = Robolectric.buildActivity(ObtainMemberCardActivity.class, toForm).setup().get();
        form.findViewById(R.id.chk_obtain_card_agreement).performClick();
        View getCard = form.findViewById(R.id.rv_book);
        // A height above zero shows the get-card button is laid out, which the form allows only
        // once the agreement is ticked.
        assertTrue(getCard.getHeight() > 0);
        getCard.performClick();
        AccountJobs.until("the card is obtained", () ->
                ((CardInfoDataModel) MemberCardService.getInstance().getShopCardInfo("202").data).getApplicationStatus() == 1);
        AccountJobs.until("the success dialog shows its title whole, on its own panel", () -> {
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_obtain_card_success_dialog_title);
            // The title is counted as whole when its width is at least the measured width of its
            // text, so it is not clipped, and its parent has a background of its own.
            return title != null && ((View) title.getParent()).getBackground() != null
                    && title.getWidth() >= title.getPaint().measureText(title.getText().toString());
        });
    }

    @Test
    public void cardsBoundByMobileAreConfirmedOnceAndTheirTradesShowByDate() throws Exception {
        BindMemberCardActivity bind = Robolectric.buildActivity(BindMemberCardActivity.class).setup().get();
        ((TextView) bind.findViewById(R.id.edt_telphone_input)).setText("13900000001");
        bind.findViewById(R.id.btn_get_verify_code).performClick();
        // The code is set only once the "isRequesting" flag drops, since the server issues it
        // during that request.
        AccountJobs.until("the code is sent", () -> !(Boolean) ReflectionHelpers.getField(bind, "isRequesting"));
        ((TextView) bind.findViewById(R.id.edt_enter_verify_code)).setText(ApiServer.verifyCode("13900000001"));
        AccountJobs.tap(bind, R.id.title_with_back_title_btn_right); // after the 1 s guard against repeated taps
        Intent cards = nextScreen(bind);
        // Binding hands over to the card list and closes the bind screen.
        assertTrue(bind.isFinishing());

        Activity mine = Robolectric.buildActivity(MyMemberCardActivity.class, cards).setup().get();
        settle();
        // The first-add toast shows when the card list opens right after the binding.
        assertEquals(mine.getString(R.string.membercard_first_add), ShadowToast.getTextOfLatestToast());
        List<MemberCardDataModel> shown = ReflectionHelpers.getField(mine, "cards");
        // The first card shown is the bound one, identified by its card number.
        assertEquals("880201000123", shown.get(0).CardNum);

        // Card 8001 is the card whose trades the server holds.
        Intent records = new Intent(mine, CardExpenseCalendarActivity.class).putExtra("JUMP_MEMBERCARD_ID", "8001");
        CardExpenseCalendarActivity calendar = Robolectric.buildActivity(CardExpenseCalendarActivity.class, records).setup().get();
        settle();
        ListView trades = calendar.findViewById(R.id.lv_my_membercard_expense_calendar);
        // the list's first row is its header; then one row a trade, its date beside its amount
        assertEquals(3, trades.getAdapter().getCount());
        View row = trades.getAdapter().getView(1, null, trades);
        assertEquals("2026-10-03 19:20:00",
                ((TextView) row.findViewById(R.id.tv_membercard_xiaofeiriqi)).getText().toString());
        // a trade is spending: its plain amount shown after the list's minus
        assertEquals("-186", ((TextView) row.findViewById(R.id.tv_membercard_xiaofeijine)).getText().toString());
    }
}
