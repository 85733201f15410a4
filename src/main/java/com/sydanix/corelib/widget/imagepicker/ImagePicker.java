/*
 * Holds the picker settings and the current selection in one lazily built, process-wide instance
 * that the grid activity and the adapters read through getInstance. The selection is one mutable
 * list handed out by reference, so callers add, remove and clear it directly; the grid activity
 * clears it each time it starts.
 */
package com.sydanix.corelib.widget.imagepicker;

import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.ImageLoader;
import com.sydanix.corelib.widget.imagepicker.view.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择的设置(全局一份)和本次选中的图片.
 * ImageGridActivity 选完以 RESULT_CODE_ITEMS 返回 EXTRA_RESULT_ITEMS;
 * ImagePreviewDelActivity 以 RESULT_CODE_BACK 返回删剩的 EXTRA_IMAGE_ITEMS.
 */
public class ImagePicker {

	public static final int RESULT_CODE_ITEMS = 1004;
	public static final int RESULT_CODE_BACK = 1005;
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
	public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
	public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
	public static final String EXTRA_FROM_ITEMS = "extra_from_items";
	public static final String EXTRA_DEL_ENABLE = "extra_del_enable";

	/**
	 * Built on the first getInstance call; the method is synchronized so two threads cannot each
	 * create one.
	 */
	private static ImagePicker mInstance;

	/**
	 * Null until setImageLoader is called; the grid and the selected-image adapter call it without
	 * a null check, so it must be set before either shows images.
	 */
	private ImageLoader imageLoader;
	private boolean multiMode = true;
	/**
	 * Enforced by the grid only in multi mode; a single-mode pick ignores it.
	 */
	private int selectLimit = 9;
	/**
	 * Takes effect only in single mode, where a picked or taken image opens the crop view before
	 * returning.
	 */
	private boolean crop = true;
	private boolean showCamera = true;
	private boolean saveRectangle = false;
	/**
	 * Shape and frame size handed to CropImageView.setFocus when the grid opens.
	 */
	private CropImageView.Style style = CropImageView.Style.RECTANGLE;
	private int focusWidth = 280;
	private int focusHeight = 280;
	/**
	 * Crop output width; unless saveRectangle is set it is also used as the height, so the
	 * defaults give 800 by 800.
	 */
	private int outPutX = 800;
	private int outPutY = 800;
	/**
	 * Final and never replaced, so a list obtained from getSelectedImages stays the live selection
	 * across clear.
	 */
	private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

	private ImagePicker() {
	}

	public static synchronized ImagePicker getInstance() {
		if (mInstance == null) {
			mInstance = new ImagePicker();
		}
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public boolean isMultiMode() {
		return multiMode;
	}

	public void setMultiMode(boolean multiMode) {
		this.multiMode = multiMode;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	public void setSelectLimit(int selectLimit) {
		this.selectLimit = selectLimit;
	}

	public boolean isCrop() {
		return crop;
	}

	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	public void setShowCamera(boolean showCamera) {
		this.showCamera = showCamera;
	}

	/** 裁剪结果是否按矩形保存; 否则按宽的正方形 */
	public boolean isSaveRectangle() {
		return saveRectangle;
	}

	public void setSaveRectangle(boolean saveRectangle) {
		this.saveRectangle = saveRectangle;
	}

	public CropImageView.Style getStyle() {
		return style;
	}

	public void setStyle(CropImageView.Style style) {
		this.style = style;
	}

	public int getFocusWidth() {
		return focusWidth;
	}

	public void setFocusWidth(int focusWidth) {
		this.focusWidth = focusWidth;
	}

	public int getFocusHeight() {
		return focusHeight;
	}

	public void setFocusHeight(int focusHeight) {
		this.focusHeight = focusHeight;
	}

	public int getOutPutX() {
		return outPutX;
	}

	public void setOutPutX(int outPutX) {
		this.outPutX = outPutX;
	}

	public int getOutPutY() {
		return outPutY;
	}

	public void setOutPutY(int outPutY) {
		this.outPutY = outPutY;
	}

	public List<ImageItem> getSelectedImages() {
		return selectedImages;
	}

	/** 清空本次选中的图片 */
	public void clear() {
		selectedImages.clear();
	}
}
