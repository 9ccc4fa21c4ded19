package unnamed;

import android.content.DialogInterface;

/**
 * Dialog添加监听支持的方法接口
 */
public interface DialogClickListener {
	/**
	 * 在Dialog的确认按钮中添加支持的方法
	 * 
	 * @param which
	 * @param diaog
	 * @param i
	 */
	public void onPositiveClick(int which, DialogInterface diaog, int i);
	
	/**
	 * 在Dialog的取消按钮中添加支持的方法
	 * 
	 * @param which
	 * @param diaog
	 * @param i
	 */
	public void onNegativeClick(int which, DialogInterface diaog, int i);
}
