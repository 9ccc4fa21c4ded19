package unnamed;

import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.viewmodel.MemberCardListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's member cards for MyCardPackageActivity, a page at a time.
 */
public class DataManager {

	private static DataManager instance;
	public static DataManager getInstance() {
		if(instance == null)
			instance = new DataManager();
		return instance;
	}

	private DataManager() {
	}

	/**
	 * User/GetMemberCardList answers every card at once, so page 1 holds them all and later pages
	 * are empty. Without an answer the cards DataProcessor cached are given with code "100"; with
	 * none cached the data is null, which the screen shows as offline.
	 */
	public ApiResponse getMemberCards(int page) {
		ApiResponse response = MemberCardService.getInstance().getMemberCardList();
		if ("1".equals(response.status)) {
			MemberCardListViewModel model = (MemberCardListViewModel) response.data;
			List<MemberCardDataModel> cards = new ArrayList<MemberCardDataModel>();
			if (page == 1 && model != null && model.CardList != null) {
				cards = model.CardList;
			}
			response.data = cards;
		} else if (response.status == null || "100".equals(response.status)) {
			List<MemberCardDataModel> cards = MemberCardDataAccess.getInstance().queryMemberCards(page);
			response.status = "1";
			if (cards != null && !cards.isEmpty()) {
				response.code = "100";
				response.data = cards;
			}
		}
		return response;
	}
}
