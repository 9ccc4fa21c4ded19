package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.List;

/**
 * A dish menu the user saved: its total and its dishes (My dish menus).
 */
public class DishMenuJsonViewModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String DishMenuId;

	public String TotalAmount;

	public List<DishViewModel> DishViewModelList;
}
