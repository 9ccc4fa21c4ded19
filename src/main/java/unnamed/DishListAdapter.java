/*
 * Binds a list of dish view models to list rows. Each row shows the dish image, name, sales line,
 * current and struck-through prices, discount, special-price or promotion badges and, for
 * packages, the member dishes. getView reuses rows through a ViewHolder kept as the row's tag,
 * then runs resetViews, refreshLine, bindImage, bindPackage and bindPrice in that order, so each
 * binder starts from cleared state. Dish data and the image prefix come from the activity group,
 * or from a saved order's dish JSON when there is no group. While editable, tapping a row reports
 * selection changes to OnSelectionChangedListener; tapping a loaded image opens a full-screen
 * popup that downloads the larger image.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.widget.LineLayout;

import java.text.DecimalFormat;
import java.util.List;

public class DishListAdapter extends BaseAdapter {
    /**
     * Used for inflation and resources, and cast to Activity for the popup's screen width and the
     * image downloader, so image loading and the popup need an Activity context.
     */
    private final Context context;

    /**
     * Backs every row. Click tags and image callbacks look dishes up by position later, so
     * positions in this list must still match when those callbacks run.
     */
    private final List<DishViewModel> dishes;

    /**
     * Passed to DishUtil.calcDishPrice for each non-package price.
     */
    private final List<CookingTypeModel> cookingTypes;

    /**
     * "#0.##" keeps at most two decimals and drops trailing zeros: 12.50 gives "12.5" and 12.0
     * gives "12". Package member counts use it too.
     */
    private final DecimalFormat priceFormat;

    /**
     * "#0.#" formats the discount after dividing by ten, e.g. a discount of 85 gives "8.5".
     */
    private final DecimalFormat discountFormat;

    private Animation loadingAnimation;

    /**
     * Null when built from a saved order; dishJson() and imagePrefix() then fall back to the
     * dishJson field.
     */
    private final DishListActivityGroup activityGroup;

    private PopupWindow imagePopup;

    /**
     * Stops a second popup from opening over the first. It is set true only after the popup is
     * shown and cleared by the popup's dismiss listener.
     */
    private boolean imagePopupShown;

    private final LinearInterpolator interpolator = new LinearInterpolator();

    /**
     * May be null; the model is still updated on deselect without it.
     */
    private OnSelectionChangedListener listener;

    /**
     * Set only by the saved-order constructor and read only when activityGroup is null.
     */
    private com.rallefen.pmh.model.viewmodel.DishJsonViewModel dishJson;

    private boolean editable = true;

    public DishListAdapter(Context context, AbsListView listView, List<DishViewModel> dishList,
                           List<CookingTypeModel> cookingTypeList, DishListActivityGroup activityGroup) {
        // The lists are stored as given, not copied, so later changes to them show up after the
        // list is told the data changed.
        this.context = context;
        this.dishes = dishList;
        this.cookingTypes = cookingTypeList;
        this.priceFormat = new DecimalFormat("#0.##");
        this.discountFormat = new DecimalFormat("#0.#");
        this.activityGroup = activityGroup;
    }

    /** A saved order's dishes (MyDishDetailActivity), priced against its own dish data, with no group. */
    public DishListAdapter(Context context, com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel orderedInfo) {
        this(context, null, orderedInfo.DishJsonModel.getSelectList(), orderedInfo.DishJsonModel.getCookingList(), null);
        // Assigned after delegating because the main constructor has no parameter for it.
        this.dishJson = orderedInfo.DishJsonModel;
    }

    /** Rows only react to clicks while editable (the default). */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private com.rallefen.pmh.model.viewmodel.DishJsonViewModel dishJson() {
        // The group's JSON wins when a group exists; returns null if neither source is set.
        return activityGroup != null ? activityGroup.getDishJson() : dishJson;
    }

    private String imagePrefix() {
        // Without a group, this needs dishJson to be non-null, which only the saved-order
        // constructor provides.
        return activityGroup != null ? activityGroup.getDishImagePrefix() : dishJson.getDishImagePrefix();
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null list and an empty one.
        return dishes != null && !dishes.isEmpty() ? dishes.size() : 0;
    }

    public DishViewModel getDish(int position) {
        // Returns null only when the list itself is null; an out-of-range position throws from
        // List.get.
        DishViewModel model = null;
        if (dishes != null) {
            model = dishes.get(position);
        }
        return model;
    }

    @Override
    public Object getItem(int position) {
        return getDish(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishViewModel model = getDish(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
        } else {
            // A recycled view without a ViewHolder tag is replaced by a freshly inflated row
            // rather than reused.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                convertView = createItemView(holder);
            }
        }

        // Rows are recycled, so the position tags on both click targets are rewritten on every
        // bind; onItemClicked reads them at click time.
        holder.contentLayout.setTag(Integer.valueOf(position));
        holder.packageContainer.setTag(Integer.valueOf(position));
        if (model != null) {
            final PortionsViewModel selectedPortionsModel = model.getSelectedPortionsModel();

            // The select mark shows only for non-temporary dishes with at least one ordered;
            // INVISIBLE keeps its space in the layout.
            if (!model.isTemporary() && model.DishNum >= 1) {
                holder.selectMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectMark.setVisibility(View.INVISIBLE);
            }
            // Uses a keyed tag because bindImage puts the image URL in the view's plain tag.
            holder.dishImage.setTag(R.id.tag_image_position, Integer.valueOf(position));

            // bindPrice runs after bindPackage, so bindPrice's package-tag and note visibility is
            // the one that sticks.
            resetViews(holder);
            refreshLine(holder);
            bindImage(holder, position, model);
            bindPackage(model, holder, position);
            bindPrice(holder, model, selectedPortionsModel);
            holder.nameText.setText(model.getDishName());
            // Shows the formatted sale sum or a blank line; the view stays visible either way.
            if (model.getDishSaleSum() != null) {
                holder.salesText.setText(context.getResources().getString(R.string.hot_dish_sales_sum, model
                        .getDishSaleSum()));
            } else {
                holder.salesText.setText("");
            }
            holder.salesText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View createItemView(final ViewHolder holder) {
        // Inflates without a parent, looks up every row view once and stores the holder as the row
        // tag. Both click areas share one handler, which captures this holder; the position comes
        // from the tapped view's tag.
        View convertView;
        convertView = LayoutInflater.from(context).inflate(R.layout.ordering_dish_list_item, null);
        holder.dishImage = (ImageView) convertView.findViewById(R.id.iv_dish_list_image);
        holder.selectMark = (ImageView) convertView.findViewById(R.id.iv_icon_select_dish_mark);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lv_item);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_dish_list_name);
        holder.nameText1 = (TextView) convertView.findViewById(R.id.tv_dish_list_name_1);
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_dish_price_cur);
        holder.oldPriceText = (TextView) convertView.findViewById(R.id.tv_dish_price_old);
        holder.specialPriceText = (TextView) convertView.findViewById(R.id.tv_dish_special_price_des);
        holder.packageItemsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_packge_dish_dis);
        holder.packageLine = convertView.findViewById(R.id.iv_packge_line);
        holder.packageTagText = (TextView) convertView.findViewById(R.id.tv_dish_list_tao);
        holder.salesText = (TextView) convertView.findViewById(R.id.tv_sales);
        holder.linText = (TextView) convertView.findViewById(R.id.tv_dish_list_lin);
        holder.teText = (TextView) convertView.findViewById(R.id.tv_dish_list_te);
        holder.cuText = (TextView) convertView.findViewById(R.id.tv_dish_list_cu);
        holder.noteText = (TextView) convertView.findViewById(R.id.tv_dish_list_zhu);
        holder.discountText = (TextView) convertView.findViewById(R.id.tv_dish_list_zhekou);
        holder.cuText = (TextView) convertView.findViewById(R.id.tv_dish_list_cu);
        holder.packageContainer = (RelativeLayout) convertView.findViewById(R.id.package_layout);
        // Made clickable so taps on the package member list select the dish the same way as taps
        // on the content area.
        holder.packageContainer.setClickable(true);
        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rv_content);
        holder.nameLine = (LineLayout) convertView.findViewById(R.id.ll_dish_list_name);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(holder, v);
            }
        });
        holder.packageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(holder, v);
            }
        });
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Writes the current price with the portion unit and the original price struck through, then
     * chooses which badges show. Precedence: a promotion on an ordered dish beats discount or
     * special price, and for unordered dishes the promotion badge is decided last. A null portion
     * clears the price area.
     */
    private void bindPrice(ViewHolder holder, DishViewModel model, PortionsViewModel selectedPortionsModel) {
        String mark = context.getString(R.string.rmb_yuan_mark);
        String des = null;
        boolean showLine = false;
        if (selectedPortionsModel != null) {
            // Example with portion "plate": price 12.5 shows as mark + "12.5" + "/plate".
            des = "/" + selectedPortionsModel.getDishPortions();
            double dishPrice, promotionPrice;
            //更新折扣价
            DishUtil.calcDishPrice(dishJson(), model, cookingTypes);
            if (model.isPackage()) {
                //套餐折扣价
                dishPrice = ((Double[]) model.getSelectPackageList().second)[0];
                promotionPrice = ((Double[]) model.getSelectPackageList().second)[1];
            } else {
                //菜品折扣价
                dishPrice = DishUtil.calcDishPrice(dishJson(), model, cookingTypes);
                promotionPrice = selectedPortionsModel.getDishPrice();
            }
            holder.priceText.setText(new StringBuilder(mark).append(StringUtils.formatNumber(priceFormat.format
                            (dishPrice))).
                    append(des).toString());
            SpannableString spannableString = new SpannableString(new StringBuilder(mark).append
                    (StringUtils.formatNumber(priceFormat.format(promotionPrice))).toString());
            StrikethroughSpan span = new StrikethroughSpan();
            // The strikethrough covers the whole string, including the currency mark.
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.oldPriceText.setText(spannableString);
            // Promotion text for the selected portion; it may be null or empty, and both count as
            // no promotion.
            String saleToast = model.getSelectPromotionList().get(selectedPortionsModel.getPortionsId());
            // The plain case: no discount, no special price, and either nothing ordered or no
            // promotion text. All badges are hidden, and the old price goes INVISIBLE so it keeps
            // its space.
            if (!selectedPortionsModel.isDiscount() && !selectedPortionsModel.isSpecialPrice() && (!(model.DishNum > 0)
                    || StringUtils.isEmpty(saleToast))) {
                holder.cuText.setVisibility(View.GONE);
                holder.teText.setVisibility(View.GONE);
                holder.discountText.setVisibility(View.GONE);
                holder.oldPriceText.setVisibility(View.INVISIBLE);
                holder.cuText.setVisibility(View.GONE);
            } else {
                holder.oldPriceText.setVisibility(View.VISIBLE);
                // Example: a discount of 80 divides to 8.0 and formats as "8", followed by the
                // discount suffix string.
                if (selectedPortionsModel.isDiscount()) {
                    String dis = context.getString(R.string.zhe);
                    holder.teText.setVisibility(View.GONE);
                    updateLineModel(false, holder);
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.discountText.setText(
                            new StringBuilder(discountFormat.format(selectedPortionsModel.getDiscount() / 10.0))
                                    .append(dis).toString());
                    holder.cuText.setVisibility(View.GONE);
                } else if (selectedPortionsModel.isSpecialPrice()) {
                    String specailtext = selectedPortionsModel.getSpecialPriceDesc();
                    holder.specialPriceText.setText(specailtext);
                    // The name line switches to the special-price layout only when the description
                    // is non-empty.
                    showLine = !StringUtils.isEmpty(specailtext);
                    holder.teText.setVisibility(View.VISIBLE);
                    holder.cuText.setVisibility(View.GONE);
                    holder.discountText.setVisibility(View.GONE);
                    holder.cuText.setVisibility(View.GONE);
                }
                // An ordered dish with promotion text shows only the promotion badge. This
                // overrides the discount or special-price badges chosen just above and hides the
                // old price.
                if (!StringUtils.isEmpty(saleToast) && model.DishNum > 0) {
                    showLine = false;
                    holder.teText.setVisibility(View.GONE);
                    holder.discountText.setVisibility(View.GONE);
                    holder.cuText.setVisibility(View.VISIBLE);
                    holder.oldPriceText.setVisibility(View.INVISIBLE);
                } else {
                    holder.cuText.setVisibility(View.GONE);
                }

            }
            // For unordered dishes the promotion badge means some portion has a promotion. It
            // shows only when the selected portion has neither a discount nor a special price, and
            // it replaces the choice made above.
            if (model.DishNum == 0) {
                if (!selectedPortionsModel.isSpecialPrice() && !selectedPortionsModel.isDiscount()
                        && model.hasPromotionPortions()) {
                    holder.cuText.setVisibility(View.VISIBLE);
                } else {
                    holder.cuText.setVisibility(View.GONE);
                }

            }
        } else {
            holder.cuText.setVisibility(View.GONE);
            holder.teText.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
            updateLineModel(false, holder);
            holder.oldPriceText.setVisibility(View.INVISIBLE);
            holder.priceText.setText("");
        }
        // The package tag marks packages. The note shows for ordered single dishes that have a
        // cooking id.
        if (model.isPackage()) {
            holder.packageTagText.setVisibility(View.VISIBLE);
            holder.noteText.setVisibility(View.GONE);
        } else if (!model.isPackage() && !StringUtils.isEmpty(model.getCookingId()) && model.DishNum > 0) {

            holder.noteText.setVisibility(View.VISIBLE);
            holder.packageTagText.setVisibility(View.GONE);
        } else {
            holder.packageTagText.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.GONE);
        }

        // Temporary dishes get gray text, the extra label and a fixed toast in the special-price
        // text. They also force the special-price line layout, whatever showLine was.
        if (model.isTemporary()) {
            applyGrayTextColors(holder);
            holder.linText.setVisibility(View.VISIBLE);
            updateLineModel(true, holder);
            holder.specialPriceText.setText(context.getResources().getString(R.string
                    .dish_selected_istemporary_price_toast));
        } else {
            applyNormalTextColors(holder);
            holder.linText.setVisibility(View.GONE);
            updateLineModel(showLine, holder);
        }
    }

    /**
     * Both color helpers set the same five views, so a recycled row never keeps colors from the
     * other state.
     */
    private void applyGrayTextColors(final ViewHolder holder) {
        holder.nameText.setTextColor(context.getResources().getColor(R.color.item_dish_name_gray));
        holder.nameText1.setTextColor(context.getResources().getColor(R.color.item_dish_name_gray));
        holder.priceText.setTextColor(context.getResources().getColor(R.color.item_dish_name_gray));
        // The special-price text stays red even on gray temporary rows.
        holder.specialPriceText.setTextColor(context.getResources().getColor(R.color.red));
        holder.oldPriceText.setTextColor(context.getResources().getColor(R.color.item_dish_name_gray));
    }

    private void applyNormalTextColors(final ViewHolder holder) {
        holder.nameText.setTextColor(context.getResources().getColor(R.color.text_input_color));
        holder.nameText1.setTextColor(context.getResources().getColor(R.color.text_input_color));
        holder.priceText.setTextColor(context.getResources().getColor(R.color.item_search_type_text_color1));
        holder.specialPriceText.setTextColor(context.getResources().getColor(R.color.my_order_status_color_1));
        holder.oldPriceText.setTextColor(context.getResources().getColor(R.color.item_search_type_text_color7));
    }

    private void onItemClicked(final ViewHolder holder, View v) {
        // The position comes from the tag getView wrote on the tapped view.
        int position = (Integer) v.getTag();
        DishViewModel model = getDish(position);
        // Does nothing while not editable or when there is no dish at that position.
        if (model != null && editable) {
            // Deselect: hides the mark and zeroes DishNum here, before notifying. Select only
            // notifies; DishNum and the mark are left unchanged, and the mark appears on a later
            // bind once DishNum is at least 1.
            if (model.DishNum >= 1) {
                holder.selectMark.setVisibility(View.INVISIBLE);
                model.DishNum = 0;
                if (listener != null) {
                    listener.onSelectionChanged(false, model);
                }
            } else {
                if (listener != null) {
                    listener.onSelectionChanged(true, model);
                }
            }
        }
    }

    /**
     * Opens a full-screen popup. A snapshot of the tapped thumbnail is the placeholder while the
     * larger image at imageUrl downloads. Nothing happens while a popup is already shown.
     */
    private void showImagePopup(View view, String imageUrl) {
        if (!imagePopupShown) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_loading);
            loadingAnimation.setInterpolator(interpolator);

            final View contentView = LayoutInflater.from(context).inflate(R.layout.img_pop, null);

            int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

            final ImageView popupImage = (ImageView) contentView.findViewById(R.id.img_big_pop);
            // The image fills the screen width at a 1:1.3 ratio: a 1080-pixel width gives 1080 /
            // 1.3 = 830.77, truncated to 830.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 1.3));
            popupImage.setLayoutParams(lp);

            imagePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imagePopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.alpha_black));
            imagePopup.setOutsideTouchable(true);
            imagePopup.setAnimationStyle(R.style.popwindow_anim_style);
            imagePopup.update();
            imagePopup.setTouchable(true);
            imagePopup.setFocusable(true);

            view.setDrawingCacheEnabled(true);
            // The bitmap is copied before the cache is disabled, because disabling the drawing
            // cache can free the cached bitmap. With no cache, nothing is shown and
            // imagePopupShown stays false.
            if (view != null && view.getDrawingCache() != null) {
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
                popupImage.setImageBitmap(bitmap);

                // Any touch on the popup content dismisses it; returning false does not consume
                // the event.
                contentView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        imagePopup.dismiss();
                        return false;
                    }
                });

                imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Clearing the flag on dismiss lets the next image tap open a new popup.
                        imagePopupShown = false;
                        LogUtil.logDebug("HotDishAdapter", "onDismiss:" + imagePopupShown);
                    }
                });

                imagePopup.showAtLocation(view, Gravity.CENTER, 0, 0);

                popupImage.setTag(imageUrl);

                // Position 0 is passed because this view is not a list row. Loaded images are
                // stretched FIT_XY; on failure the placeholder drawable is centered on the loading
                // color.
                ImageDownloader.getInstance().display(0, imageUrl, popupImage,
                        "/paidui", (Activity) context, new ImageDownloader.ImageCallback() {

                            @Override
                            public void onImageLoaded(ImageView view, Bitmap loadedImage, String imageUrl, int position) {
                                setImageFitXY(view);
                                view.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onBitmapReady(ImageView view, Bitmap cacheBitmap, String imageUrl, int
                                    position) {
                                setImageFitXY(popupImage);
                                view.setImageBitmap(cacheBitmap);
                            }

                            @Override
                            public void onImageFailed(ImageView view, String imageUrl, int position, int errorType) {
                                setImageCenter(popupImage);
                                popupImage.setBackgroundColor(context.getResources().getColor
                                        (R.color.dish_img_loading_color));
                                popupImage.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
                            }

                        }, true);

                imagePopupShown = true;

            }

        }

    }

    /**
     * Loads the row thumbnail and wires its tap. A tap opens the popup only in state 2, which the
     * success callbacks record. Otherwise the tap calls bindImage again, which re-registers the
     * listener and restarts the download, so a failed image can be retried.
     */
    private void bindImage(final ViewHolder holder, final Integer position, final DishViewModel model) {
        holder.dishImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (model.getCurrentState() == 2) {
                    // A dish without a show image opens the popup with an empty URL.
                    String imageUrl = StringUtils.isEmpty(model.getDishShowImage()) ? "" :
                            imagePrefix() + model.getDishShowImage();
                    showImagePopup(v, imageUrl);
                } else {
                    bindImage(holder, position, model);
                }
            }
        });

        holder.dishImage.setBackgroundColor(context.getResources().getColor(R.color.dish_img_loading_color));
        // With no normal image the default drawable is shown and taps are off. The tag is cleared
        // so callbacks from a dish previously bound to this recycled view fail the URL check.
        if (StringUtils.isEmpty(model.getDishNormalImage())) {
            setImageFitXY(holder.dishImage);
            holder.dishImage.setImageResource(R.drawable.diancai_morendatu);
            holder.dishImage.setClickable(false);
            holder.dishImage.setTag("");
        } else {
            holder.dishImage.setClickable(true);
            // The full URL in the tag lets the callbacks check that the view still shows this dish
            // before setting a bitmap.
            holder.dishImage.setTag(new StringBuilder().append(imagePrefix()).append
                    (model.getDishNormalImage()).toString());
            if (model.isLoading()) {
                holder.dishImage.setBackgroundColor(context.getResources().getColor(R.color.dish_img_loading_color));
            } else {

                // The download is keyed by position, which each callback receives back to update
                // the dish's state.
                ImageDownloader.getInstance().display(
                        position,
                        new StringBuilder().append(imagePrefix()).append
                                (model.getDishNormalImage()).toString(),
                        holder.dishImage,
                        "/paidui", (Activity) context, new ImageDownloader.ImageCallback() {
                            @Override
                            public void onImageLoaded(ImageView view, Bitmap loadedImage, String imageUrl, int
                                    position) {
                                LogUtil.logDebug("HotDishAdapter", "onDownloadSucc:" + view.toString());
                                // The bitmap is applied only if the view still carries this URL.
                                // The tag is then cleared so a repeat callback is ignored. The
                                // state is recorded by position whether or not the view still
                                // matches.
                                if (imageUrl != null && view != null && imageUrl.equals(view.getTag())) {
                                    setImageFitXY(view);
                                    view.setImageBitmap(loadedImage);
                                    view.setTag("");
                                }
                                setItemState(position, 2);
                            }

                            @Override
                            public void onBitmapReady(ImageView view, Bitmap bitmap, String imageUrl, int position) {
                                if (view.getTag() != null && imageUrl != null && view.getTag().equals(imageUrl)) {
                                    view.setImageBitmap(bitmap);
                                    setImageFitXY(view);
                                    view.setTag("");
                                }
                                setItemState(position, 2);
                            }

                            @Override
                            public void onImageFailed(ImageView view, String imageUrl, int position, int errorType) {
                                LogUtil.logDebug("HotDishAdapter", "onDownLoadFail:" + view.toString());
                                // Clears the loading flag, and state 3 is recorded below. Because
                                // the state is then not 2, a tap on the failed image retries the
                                // download instead of opening the popup.
                                getDish(position).setLoading(false);
                                if (imageUrl != null && view != null && imageUrl.equals(view.getTag())) {
                                    setImageCenter(view);
                                    view.setBackgroundColor(context.getResources().getColor(R.color.dish_img_loading_color));
                                    view.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
                                    view.setTag("");
                                    view.setClickable(true);
                                }
                                setItemState(position, 3);
                            }
                        }, true);
            }

        }
    }

    private void setImageCenter(ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER);
    }

    private void setImageFitXY(ImageView view) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Looks the dish up by position, so the position must still be valid in dishes when a download
     * finishes.
     */
    private void setItemState(int position, int state) {
        getDish(position).setCurrentState(state);
        getDish(position).setLoading(false);

    }

    /**
     * Clears texts and hides the badges that the binders show only in some cases. The promotion
     * badge is not reset here because bindPrice sets it in each of its branches.
     */
    private void resetViews(final ViewHolder holder) {
        holder.priceText.setText("");
        holder.oldPriceText.setText("");
        holder.nameText.setText("");
        holder.packageTagText.setVisibility(View.GONE);
        holder.teText.setVisibility(View.GONE);
        holder.noteText.setVisibility(View.GONE);
        holder.discountText.setVisibility(View.GONE);
    }

    /**
     * Shows the member dishes of a package with selected items, reusing the child rows already in
     * the layout. Example: with 3 children and 2 members, rows 0 and 1 are rebound and 1 view is
     * removed from index 2; with 1 child and 3 members, row 0 is rebound and rows 1 and 2 are
     * inflated and appended.
     */
    private void bindPackage(DishViewModel model, ViewHolder holder, int position) {
        if (!model.isPackage() || !model.isSelectPackageItem()) {
            holder.packageContainer.setVisibility(View.GONE);
            holder.packageLine.setVisibility(View.GONE);
            holder.packageTagText.setVisibility(View.GONE);

            setPackageVisible(holder, position, false);
            // A package with no selected items still shows its package tag.
            if (model.isPackage()) {
                holder.packageTagText.setVisibility(View.VISIBLE);
            }

        } else {
            holder.packageContainer.setVisibility(View.VISIBLE);
            holder.packageTagText.setVisibility(View.VISIBLE);
            setPackageVisible(holder, position, true);
            final Pair pair = model.getSelectPackageList();
            // The first half of the pair is read as the list of member DishViewModels.
            final int length = ((List) pair.first).size();
            final int count = holder.packageItemsLayout.getChildCount();

            PackageViewHolder packageHolder;
            TextView textView;
            DishViewModel dish;

            for (int i = 0; i < length; i++) {
                packageHolder = new PackageViewHolder();
                View convertView = null;
                if (i < count) {
                    convertView = holder.packageItemsLayout.getChildAt(i);
                    // A reused child's holder comes from its tag and replaces the fresh holder
                    // made above.
                    packageHolder = (PackageViewHolder) convertView.getTag();
                }

                boolean add = false;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.ordering_dish_package_item, null);
                    packageHolder.packageNameText = (TextView) convertView.findViewById(R.id.tv_dish_package_name);
                    packageHolder.packageNumText = (TextView) convertView.findViewById(R.id.tv_dish_package_num);
                    convertView.setTag(packageHolder);
                    add = true;
                }

                dish = (DishViewModel) ((List) pair.first).get(i);
                // Null members are skipped and get no text.
                if (dish != null) {
                    textView = packageHolder.packageNameText;
                    textView.setText(dish.DishName);
                    // Example: a count of 2 formats as "2", followed by the member's portion unit.
                    packageHolder.packageNumText.setText(new StringBuilder(priceFormat.format(dish.getDishNum()))
                            .append(dish.getDishPortions()).toString());

                    // In practice a view is appended only when it was just inflated, i.e. when i
                    // is at least the starting child count.
                    if (add || count == 0 || i > count) {

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.packageItemsLayout.addView(convertView, lp);
                    }
                }
            }
            // Drops trailing rows left by a package that had more members.
            if (count > length) {
                holder.packageItemsLayout.removeViews(length, count - length);
            }
        }
    }

    /**
     * Shows or hides the member list and its divider together.
     */
    private void setPackageVisible(ViewHolder holder, int position, boolean isVisible) {
        if (isVisible) {
            holder.packageItemsLayout.setVisibility(View.VISIBLE);
            holder.packageLine.setVisibility(View.VISIBLE);

        } else {
            holder.packageItemsLayout.setVisibility(View.GONE);
            holder.packageLine.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the name line's child widths before each bind; skipped when the layout has no such
     * line.
     */
    private void refreshLine(ViewHolder holder) {
        if (holder.nameLine != null) {
            holder.nameLine.resetChildrenWidth();
        }
    }

    /**
     * Model 0 goes with a visible special-price text and model 2 with a hidden one. The null
     * checks let this run on layouts without these views.
     */
    private void updateLineModel(boolean showLine, ViewHolder holder) {
        if (holder != null && holder.nameLine != null) {
            if (showLine) {
                holder.nameLine.setLineModel(0);
                if (holder.specialPriceText != null) {
                    holder.specialPriceText.setVisibility(View.VISIBLE);
                }
            }
            // 正常
            else {
                holder.nameLine.setLineModel(2);
                if (holder.specialPriceText != null) {
                    holder.specialPriceText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One per inflated row, kept as that row's tag, so getView skips view lookups on reuse.
     */
    class ViewHolder {
        ImageView selectMark;
        ImageView dishImage;

        LinearLayout itemLayout;

        TextView nameText;
        TextView nameText1;
        TextView priceText;
        TextView oldPriceText;
        LinearLayout packageItemsLayout;
        TextView specialPriceText;

        TextView noteText;
        TextView linText;
        TextView discountText;
        TextView teText;
        TextView cuText;
        TextView packageTagText;
        TextView salesText;
        View packageLine;
        RelativeLayout packageContainer;
        RelativeLayout contentLayout;
        LineLayout nameLine;
    }

    /**
     * One per package member row, kept as its tag, so bindPackage can reuse the row.
     */
    class PackageViewHolder {
        TextView packageNameText;
        TextView packageNumText;
    }

    /**
     * Read at click time, so replacing or clearing it affects only later taps.
     */
    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        /**
         * selectAdd is true when an unordered dish is tapped. It is false after the adapter has
         * already zeroed DishNum on an ordered one.
         */
        public void onSelectionChanged(boolean selectAdd, DishViewModel model);
    }

}
