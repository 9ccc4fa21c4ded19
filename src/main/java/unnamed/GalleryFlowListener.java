package unnamed;

import com.rallefen.pmh.widget.PicGallery;

/**
 * 显示轮播图片监听器
 */
public interface GalleryFlowListener extends PicGallery.FlowListener {
	/**
	 * 传递执行此方法的flowView
	 */
	public void setViewFlow(PicGallery view);
}
