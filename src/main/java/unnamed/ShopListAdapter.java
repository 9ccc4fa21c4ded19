/*
 * Renders shop rows for an AbsListView: logo, name, service badges, average price, trade name,
 * separator lines and, in display modes 4 and 5, a distance label. getView reuses row views
 * through ShopViewHolder, then hands the logo to loadShopImage and the price and type text to
 * bindPriceAndType. The logo is requested from ImageLoader only when ShowModeHelper reports image
 * mode. Its callback posts to the adapter's Handler and invalidates the list views once a bitmap
 * arrives. displayMode is fixed at construction and defaults to 1.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListAdapter extends ArrayAdapter
{
    /* 上下文对象 */
    private final Context            context;

    /* 数据项集合 */
    private final List<ShopListViewModel> shops;

    /* 列表视图对象 */
    private final AbsListView        listView;

    /* 资源 */
    private final Resources          resources;

    /* 布局填充器 */
    private final LayoutInflater     inflater;

    /* UI事件处理 */
    private final Handler            handler;

    /**
     * Of the shown code, only modes 4 and 5 change behavior, by turning on the distance label.
     */
    private final int                displayMode;

    /**
     * 构造函数
     * 
     * @param context 上下文对象
     * @param shops 数据项集合
     * @param listView 列表视图对象
     */
    public ShopListAdapter(Context context, List<ShopListViewModel> shops, AbsListView listView)
    {
        // Defaults to display mode 1, which shows no distance.
        this(context, shops, listView, 1);
    }

    public ShopListAdapter(Context context, List<ShopListViewModel> shops, AbsListView listView, int displayMode)
    {
        // ArrayAdapter also receives the list, but the overridden methods below read shops
        // directly.
        super(context, R.layout.shops_list_item, shops);

        this.context = context;
        this.shops = shops;
        this.listView = listView;

        this.resources = this.context.getResources();
        this.inflater = LayoutInflater.from(this.context);
        // The Handler is bound to the looper of the thread that builds the adapter, and image
        // callbacks are posted through it.
        this.handler = new Handler();

        this.displayMode = displayMode;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // A null or empty list counts as zero rows.
        return null != this.shops && this.shops.size() > 0 ? this.shops.size() : 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        return getShopAt(position);
    }

    public ShopListViewModel getShopAt(int position)
    {
        return null != this.shops && this.shops.size() > 0 ? this.shops.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, with -1 for a null or empty list.
        return null != this.shops && this.shops.size() > 0 ? position : -1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reads the list directly, so the position must be in range and the list not null.
        ShopListViewModel shop = this.shops.get(position);

        ShopViewHolder holder = null;
        if (null == convertView)
        {
            convertView = inflater.inflate(R.layout.shops_list_item, null);

            holder = new ShopViewHolder();
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shops_name);
            holder.shopLogo = (ImageView) convertView.findViewById(R.id.iv_shop_image);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_shop_distance);
            holder.shopTypeView = (TextView) convertView.findViewById(R.id.tv_shop_list_shop_type);
            holder.avgPriceView = (TextView) convertView.findViewById(R.id.tv_shop_list_avg_price);
            holder.topLine = convertView.findViewById(R.id.v_line);
            holder.bottomLine = convertView.findViewById(R.id.v_bottom_line);

            holder.orderBadge = (TextView) convertView.findViewById(R.id.tv_shop_list_ding);
            holder.selfOrderBadge = (TextView) convertView.findViewById(R.id.tv_shop_list_dian);
            holder.discountBadge = (TextView) convertView.findViewById(R.id.tv_shop_list_hui);
            holder.cardBadge = (TextView) convertView.findViewById(R.id.tv_shop_list_ka);
            holder.extraBadge = (TextView) convertView.findViewById(R.id.tv_shop_list_fu);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ShopViewHolder) convertView.getTag();
        }

        // The order and discount flags are numbers where 1 shows the badge; self-order and card
        // are booleans. The extra badge is always hidden.
        holder.orderBadge.setVisibility(shop.getSupportOrder() == 1 ? View.VISIBLE : View.GONE);
        holder.selfOrderBadge.setVisibility(shop.isSupportSelfOrder() ? View.VISIBLE : View.GONE);
        holder.discountBadge.setVisibility(shop.getHasDiscount() == 1 ? View.VISIBLE : View.GONE);
        holder.cardBadge.setVisibility(shop.getSupportCard() ? View.VISIBLE : View.GONE);
        holder.extraBadge.setVisibility(View.GONE); // 附加标签隐藏

        // 显示Logo图片
        this.loadShopImage(holder, position, shop);

        // 显示店铺名称
        if (false == StringUtils.isEmpty(shop.getShopName()))
        {
            holder.shopName.setVisibility(View.VISIBLE);
            // The name is trimmed and every "\n" is removed, so " Cafe\nBar " shows as "CafeBar".
            holder.shopName.setText(shop.getShopName().trim().replace("\n", ""));
        }
        else
        {
            holder.shopName.setVisibility(View.GONE);
        }

        // 显示人均价和菜系
        this.bindPriceAndType(holder, shop);

        // The top line is hidden on the first row and the bottom line shown only on the last, so
        // separators sit between rows plus one at the end.
        if (0 == position)
        {
            holder.topLine.setVisibility(View.GONE);
        }
        else
        {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == getCount() - 1)
        {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.bottomLine.setVisibility(View.GONE);
        }

        // Only modes 4 and 5 set the distance text.
        if (displayMode == 4 || displayMode == 5)
        {
            String distanceTxt = null;
            // Values of 1000 or more are divided by 1000 and formatted with "#0.#". A quotient of
            // 2.0 shows "2" and 1.5 shows "1.5", then StringUtils.formatNumber runs and the
            // distance_km suffix is added.
            if (shop.getDistance() >= 1000)
            {
                DecimalFormat df = new DecimalFormat("#0.#");
                distanceTxt = new StringBuilder(String.valueOf(StringUtils.formatNumber(df.format(shop.getDistance() / 1000)))).append(
                    resources.getString(R.string.distance_km)).toString();
            }
            else if (shop.getDistance() < 100)
            {
                // Distances below 100 show one fixed string instead of a number.
                distanceTxt = resources.getString(R.string.distance_Less_than_hundred_m);

            }
            else
            {
                // From 100 up to below 1000 the value shows as a whole number, such as 356
                // followed by the distance_m suffix.
                DecimalFormat df = new DecimalFormat("#0");
                distanceTxt = new StringBuilder(df.format(shop.getDistance())).append(
                    resources.getString(R.string.distance_m)).toString();
            }
            holder.distanceView.setText(distanceTxt);
        }

        return convertView;
    }

    /**
     * 加载店铺图标
     * 
     * @param holder
     * @param position
     * @param shop
     */
    private void loadShopImage(ShopViewHolder holder, int position, ShopListViewModel shop)
    {
        // The image-mode setting is checked on every bind, so a change takes effect on the next
        // redraw.
        final ShowModeHelper preferencesSetting = ShowModeHelper.getInstance();
        if (preferencesSetting.isImageMode())
        {
            holder.shopLogo.setVisibility(View.VISIBLE);
            // The position, target view, default placeholder drawable and the "MRListAdapter"
            // string go to ImageLoader, which calls back when loading finishes.
            ImageLoader.getInstance(this.context).display(position, holder.shopLogo, null, shop.getShopLogo(),
                R.drawable.tongyong_morentupian_f, "MRListAdapter", new CachedImageLoader.ImageCallback()
                {
                    @Override
                    public void onLoaded(String url, final Bitmap bitmap)
                    {
                        // Posted through the handler so invalidateViews runs on the handler's
                        // thread; a null bitmap triggers no redraw.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (null != bitmap)
                                {
                                    listView.invalidateViews();
                                }
                            }
                        });
                    }
                });
        }
        else
        {
            holder.shopLogo.setVisibility(View.GONE);
        }
    }

    /**
     * 格式化价格和菜系并绑定到相应的控件上
     * 
     * @param holder
     * @param shop
     */
    private void bindPriceAndType(ShopViewHolder holder, ShopListViewModel shop)
    {
        String str = null;

        // A zero or negative average hides the price view, though its placeholder text is still
        // set.
        if (shop.getAvgPrice() <= 0)
        {
            str = context.getString(R.string.shop_list_person_avg,
                context.getString(R.string.shop_detail_average_cost_null));

            holder.avgPriceView.setVisibility(View.GONE);
            holder.avgPriceView.setText(str);
        }
        else
        {
            holder.avgPriceView.setVisibility(View.VISIBLE);
            // "#0" rounds half-even: 44.5 gives "44" and 45.5 gives "46". The result is prefixed
            // with the currency mark and passed through StringUtils.formatNumber.
            DecimalFormat decimalFormat = new DecimalFormat("#0");
            String strPrice = new StringBuilder(context.getString(R.string.rmb_yuan_mark)).append(
                StringUtils.formatNumber(decimalFormat.format(shop.getAvgPrice()))).toString();
            str = context.getString(R.string.shop_list_person_avg, strPrice);
            holder.avgPriceView.setText(str);
        }

        String shopType = shop.getTradeName();
        if (StringUtils.isEmpty(shopType))
        {
            // INVISIBLE keeps the label's space in the layout, unlike GONE.
            holder.shopTypeView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.shopTypeView.setVisibility(View.VISIBLE);
            str = context.getString(R.string.shop_list_shop_type, shopType);
            holder.shopTypeView.setText(str);
        }
    }

    /**
     * Views of one row, looked up once in getView and stored on the row's tag.
     */
    class ShopViewHolder
    {
        private TextView  shopName;
        private ImageView shopLogo;
        private TextView  distanceView;
        private TextView  shopTypeView;
        private TextView  avgPriceView;
        private View      topLine;
        private View      bottomLine;

        /* 标签 */
        private TextView  orderBadge;
        private TextView  discountBadge;
        private TextView  cardBadge;
        private TextView  selfOrderBadge;
        private TextView  extraBadge;

        private ShopViewHolder()
        {
        }
    }
}
