/*
 * Keeps the user's chosen promotion detail for each portion, as an ordered list of id pairs. put
 * replaces the detail of an existing portion or appends a new pair, and get reads it back, both
 * through a linear lookup by portionsId. putAll appends copies of another list's pairs without
 * merging, and clear empties the list.
 */
package com.rallefen.pmh.model.datamodel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDataModel;
import unnamed.StringUtils;

public class SelectPromotionList extends BaseDataModel {
	/**
	 * Insertion-ordered; put keeps at most one entry per portionsId, but putAll can add repeats.
	 */
	private List<SelectPromotionStruct> mSelectedPromotionDetailId = new ArrayList<SelectPromotionStruct>();
	
	/**
	 * Empty or null portionsIds are ignored; a null promotionDetailId is stored as given, so get
	 * later returns null for that portion.
	 */
	public void put(String portionsId, String promotionDetailId) {
		if (!StringUtils.isEmpty(portionsId)) {
			SelectPromotionStruct selectPromotionStruct = getSelectPromotionStruct(portionsId);
			// No entry for this portion yet, so a new one is appended before its ids are set.
			if (selectPromotionStruct == null) {
				selectPromotionStruct = new SelectPromotionStruct();
				this.mSelectedPromotionDetailId.add(selectPromotionStruct);
			}
			selectPromotionStruct.setPortionsId(portionsId);
			selectPromotionStruct.setPromotionDetailId(promotionDetailId);
		}
	}
	
	/**
	 * Returns null for an empty portionsId, an unknown portion, or a portion stored with a null
	 * detail.
	 */
	public String get(String portionsId) {
		String promotionDetailId = null;
		if (!StringUtils.isEmpty(portionsId)) {
			SelectPromotionStruct selectPromotionStruct = getSelectPromotionStruct(portionsId);
			if (selectPromotionStruct != null) {
				promotionDetailId = selectPromotionStruct.getPromotionDetailId();
			}
		}
		return promotionDetailId;
	}
	
	/**
	 * Returns the first entry whose portionsId equals the argument, or null if there is none.
	 */
	private SelectPromotionStruct getSelectPromotionStruct(String portionsId) {
		SelectPromotionStruct selectPromotionStruct = null;
		if (!StringUtils.isEmpty(portionsId)) {
	    	int size = mSelectedPromotionDetailId.size();
	    	for (int i = 0; i < size; i++) {
	    		SelectPromotionStruct temp = mSelectedPromotionDetailId.get(i);
	    		// Entries with a null portionsId are skipped rather than matched.
	    		if (temp.getPortionsId() != null && temp.getPortionsId().equals(portionsId)) {
	    			selectPromotionStruct = mSelectedPromotionDetailId.get(i);
	    			break;
	    		}
	    	}
		}
    	return selectPromotionStruct;
    }
	
	public void clear() {
		this.mSelectedPromotionDetailId.clear();
	}
	
	/**
	 * Returns the internal list itself, so changes through it alter this object's selections.
	 */
	public List<SelectPromotionStruct> getAll() {
		return this.mSelectedPromotionDetailId;
	}
	
	/**
	 * New struct copies are appended without checking for existing portions. For example, if this
	 * holds p1→a and the argument holds p1→b, both stay and get("p1") still returns a because
	 * lookup takes the first match.
	 */
	public void putAll(SelectPromotionList list) {
		List<SelectPromotionStruct> temp = new ArrayList<SelectPromotionStruct>();
		for (SelectPromotionStruct selectPromotionStruct : list.getAll()) {
			SelectPromotionStruct value = new SelectPromotionStruct();
			value.setPortionsId(selectPromotionStruct.getPortionsId());
			value.setPromotionDetailId(selectPromotionStruct.getPromotionDetailId());
			temp.add(value);
		}
		this.mSelectedPromotionDetailId.addAll(temp);
	}
	
}
