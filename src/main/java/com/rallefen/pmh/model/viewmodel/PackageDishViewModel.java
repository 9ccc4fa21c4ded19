package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 订单中套餐信息
 */
public class PackageDishViewModel implements Serializable {

	/**
	 * Keep this value fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = -2979092271912822594L;
	

	/**
	 * 套餐菜明细id
	 */
	public String PackageOrderDishId;
	
	/**
	 * 套餐菜id
	 */
	public String PackageDishId;
	
	/**
	 * 小项目信息
	 */
	public List<DishForPackgeViewModel> PackageDishs=new ArrayList<DishForPackgeViewModel>();

	/**
	 * Returns a new, empty DishForPackgeViewModel on every call. It is not added to PackageDishs
	 * and holds no link to this package.
	 */
	public DishForPackgeViewModel getDishForPackgeViewModel()
	{
		return new DishForPackgeViewModel();
	}
	/**
	 * @return the packageOrderDishId
	 */
	public String getPackageOrderDishId() {
		return PackageOrderDishId;
	}

	/**
	 * @param packageOrderDishId
	 *            the packageOrderDishId to set
	 */
	public void setPackageOrderDishId(String packageOrderDishId) {
		PackageOrderDishId = packageOrderDishId;
	}

	/**
	 * @return the packageDishId
	 */
	public String getPackageDishId() {
		return PackageDishId;
	}

	/**
	 * @param packageDishId
	 *            the packageDishId to set
	 */
	public void setPackageDishId(String packageDishId) {
		PackageDishId = packageDishId;
	}

	/**
	 * @return the packageDishs
	 */
	public List<DishForPackgeViewModel> getPackageDishs() {
		// Returns the live list. It starts empty but becomes whatever setPackageDishs was given,
		// including null.
		return PackageDishs;
	}

	/**
	 * @param packageDishs
	 *            the packageDishs to set
	 */
	public void setPackageDishs(List<DishForPackgeViewModel> packageDishs) {
		PackageDishs = packageDishs;
	}

	
	
	
}
