/*
 * Holds a card list response: a timestamp, a count of new cards and the card entries, all as
 * public fields.
 */
package com.rallefen.pmh.model.viewmodel;

import com.rallefen.pmh.model.datamodel.MemberCardDataModel;

import java.util.List;

/**
 * 会员卡列表
 *
 */

public class MemberCardListViewModel{
	public String Timestamp;
	public Integer NewCardNum;
	public List<MemberCardDataModel> CardList;
}
