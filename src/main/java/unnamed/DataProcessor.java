package unnamed;

import com.rallefen.pmh.model.datamodel.MemberCardDataModel;

import java.util.List;

/**
 * Keeps the member cards shown by MyCardPackageActivity, so DataManager can show them offline.
 */
public class DataProcessor {

	public static void process(List<MemberCardDataModel> cards) {
		MemberCardDataAccess.getInstance().saveMemberCards(cards);
	}
}
