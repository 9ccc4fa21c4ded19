/*
 * Single instance that caches the member card list and builds the join-card URL. saveMemberCards
 * upserts by member_card_id in one transaction, queryMemberCards reads the cards back in pages of
 * 10, and clearMemberCards empties the table. getMemberCardUrl does not touch the database.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.MemberCardDataModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 来自卡包的数据的存取
 * 
 */
public class MemberCardDataAccess {

	private static MemberCardDataAccess instance;
	public static MemberCardDataAccess getInstance() {
		if(instance == null)
			instance = new MemberCardDataAccess();
		return instance;
	}
	
	private MemberCardDataAccess() {
	}
	
	/**
	 * 删除卡包列表历史记录
	 */
	public void clearMemberCards() {
		LogUtil.logDebug("MemberCardDataAccess", "删除我的卡包列表历史记录");
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		// A null where clause removes every stored card.
		session.delete(MemberCardDataModel.class, null, null);
		session.releaseConnection();
	}

	/**
	 * Stores each card, replacing the stored copy with the same member_card_id. A null list is
	 * ignored.
	 */
	public void saveMemberCards(List<MemberCardDataModel> cards) {
		if (cards == null)
			return;
		DbSession session = DbUtil.getDataManager();
		try {
			session.beginTransaction();
			for (MemberCardDataModel card : cards) {
				session.saveOrUpdate(MemberCardDataModel.class, card, "member_card_id=?", new String[] { card.MemberCardId });
			}
			session.endTransaction();
		} catch (ConfigException e) {
			// The rollback discards the whole batch, including cards saved before the failing one.
			session.rollbackTransaction();
			LogUtil.logException("MemberCardDataAccess", e);
		}
	}

	/**
	 * One page of 10 stored cards, page counting from 1; null when the query fails.
	 */
	public List<MemberCardDataModel> queryMemberCards(int page) {
		DbSession session = DbUtil.getDataManager();
		try {
			return session.queryPage(MemberCardDataModel.class, null, null, 10, page);
		} catch (ConfigException e) {
			LogUtil.logException("MemberCardDataAccess", e);
			return null;
		}
	}
	
	/**
	 * 获取加入会员卡的URL
	 * @param shopId	店铺Id
	 * @return			获取加入会员卡的URL
	 */
	public String getMemberCardUrl(String shopId) {
		
		String url = ServerApiUrls.getApiUrl("Order/MemberCardLisence"); 
		// A null or empty shop id returns the bare API URL with no query parameters.
		if (null == shopId || "".equals(shopId)) {
			return url;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// ShopId and a fixed AppSign value are added as query parameters by
		// HttpClientUtil.buildQueryUrl.
		params.add(new BasicNameValuePair("ShopId", shopId));
		params.add(new BasicNameValuePair("AppSign", "PMH"));
		url = HttpClientUtil.buildQueryUrl(url, params);
		return url;
	}
	
}
