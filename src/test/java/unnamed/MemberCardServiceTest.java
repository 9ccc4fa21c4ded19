/*
 * Checks MemberCardService and ShopService as a demo user, with ApiServer stopped after each test.
 * The first test obtains a card and then reads it back, both in the user's own list and as left
 * out of the merchant's card list. The second stops the server before asking, so its answers come
 * from the missing card id alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.rallefen.pmh.model.viewmodel.MemberCardInfoModel;
import com.rallefen.pmh.model.viewmodel.MemberCardListViewModel;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;

/**
 * The rules of MemberCardService against the server replacement: a merchant's cards without the excluded one,
 * an obtained card listed as mine, and no request without a card id.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MemberCardServiceTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void anObtainedCardIsMineAndLeftOutOfTheMerchantsOtherCards() {
        MemberCardService cards = MemberCardService.getInstance();
        // The card must be obtained before either list is read; status "1" is the success answer.
        assertEquals("1", ShopService.getInstance().obtainMemberCard("1001", "601", "Wang Fang").status);

        // The user's list holds just the obtained card, and its id is passed as the card to leave
        // out below.
        MemberCardListViewModel mine = (MemberCardListViewModel) cards.getMemberCardList().data;
        assertEquals(1, mine.CardList.size());
        String id = mine.CardList.get(0).MemberCardId;

        @SuppressWarnings("unchecked")
        List<MemberCardInfoModel> others = (List<MemberCardInfoModel>) cards.getShopMemberCardList("201", id).data;
        assertEquals(1, others.size());
        assertEquals("602", others.get(0).getCardTypeId());
    }

    @Test
    public void withoutACardIdNoTradesAreAsked() {
        ApiServer.stop();
        // Both an empty string and null count as no card id and give status "0".
        assertEquals("0", MemberCardService.getInstance().getMemberCardTradeList("").status);
        assertEquals("0", MemberCardService.getInstance().getShopCardInfo(null).status);
    }
}
