/*
 * Shows a paged, pull-to-refresh list of nearby shops, narrowed by three dropdown popups: area
 * (city, child city and scope), trade category, and service type. Picking an entry in a popup
 * writes areaId, tradeId or serviceType and calls resetLoadState, which zeroes lastLocateTime. The
 * next canRefresh call then registers addressListener and returns false, and the located-address
 * callback stores the coordinates and calls requestData. requestData fetches the next page in the
 * background using the current filters and coordinates. The show methods dismiss the other popups,
 * so at most one is open, and a second call to the same show method closes it; a city change seen
 * on resume or by broadcast resets every filter to its default.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.ScopeModel;
import com.rallefen.framework.business.model.TradeModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.ListRefreshActivity;
import com.rallefen.pmh.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.BaseDataService;
import unnamed.ApiResponse;
import unnamed.LocationService;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.ShopModelConverter;
import unnamed.ShopService;
import unnamed.PushResultListener;
import unnamed.ShopListAdapter;
import unnamed.ScopeAdapter;
import unnamed.AreaAdapter;
import unnamed.ServiceAdapter;
import unnamed.TradeAdapter;
import unnamed.ItemData;
import unnamed.TitleBarHelper;

/**
 * 点菜店铺列表
 */
public class DishShopListActivity extends ListRefreshActivity<ShopListViewModel> implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity. onResume sets it true and
     * onPause sets it false; onBroadcastReceived reads it to decide whether to rebuild the visible
     * list straight away.
     */
    private static boolean resumed = false;
    /**
     * Each popup field is non-null only while its popup is open. The show methods use null to mean
     * "closed" when toggling, and both the dismiss helpers and the dismiss listeners set the field
     * back to null.
     */
    private PopupWindow areaWindow;
    private PopupWindow typeWindow;
    private PopupWindow serviceWindow;
    private TextView rightTitleText;
    private View titleBackButton;
    private LinearLayout rightButton;

    /* 选择区域 */
    private TextView areaText;

    /* 选择分类 */
    private TextView typeText;

    /*选择服务*/
    private TextView serviceText;

    /* 标题 */
    private View titleContainer;

    private View areaView;
    private ListView areaCityList;
    private ListView areaScopeList;

    /**
     * City that the area popup's child-city list is built from. showAreaPopup and checkCityChanged
     * replace it with the current city, and its AreaId becomes areaId when "all city" is picked.
     */
    private AreaModel area;
    /**
     * Committed position in areaList; 0 is the prepended "all city" entry.
     */
    private int areaIndex = 0;
    /**
     * Position tapped in the left city list but not yet confirmed by picking a scope. It is reset
     * to areaIndex whenever the area popup closes, so an unconfirmed tap is discarded.
     */
    private int pendingAreaIndex = 0;
    /**
     * Committed position in scopeList; 0 is the prepended "all" scope.
     */
    private int scopeIndex = 0;

    /**
     * Both lists get a synthetic entry at index 0 when they are built, so adapter positions index
     * these lists directly, and index 0 never carries a real id.
     */
    private List<AreaModel> areaList;
    private List<ScopeModel> scopeList;
    /**
     * Created once in onCreate; canRefresh registers it again each time a fresh location is
     * needed.
     */
    private LocationService.AddressListener addressListener;

    private AreaAdapter areaAdapter;
    private ScopeAdapter scopeAdapter;

    private View typeView;
    private GridView typeGrid;
    /**
     * Index 0 is the prepended "all" trade, which has no TradeId; typeIndex is the committed grid
     * position.
     */
    private List<TradeModel> tradeList;
    private TradeAdapter tradeAdapter;
    private int typeIndex;
    /**
     * Filter values sent with every page request. areaId holds a city, child-city or scope id;
     * tradeId "" means no category filter.
     */
    String areaId;
    String tradeId = "";

    /**
     * Header views inside each popup layout; copyFilterText mirrors the three current filter
     * labels into them.
     */
    private View areaHeader;
    private View typeHeader;
    private View serviceHeader;

    /*服务*/
    private View serviceView;
    private ListView serviceList;
    private ServiceAdapter serviceAdapter;
    /**
     * Five fixed labels whose positions the service popup's switch maps to serviceType codes.
     */
    private List<String> serviceNames;
    private int serviceIndex = 0;
    int serviceType = 0;//0：全部 1：排队 4:点菜 6 优惠券 7会员卡

    private PullToRefreshListView pullListView;
    private ShopListAdapter shopAdapter;

    /**
     * 最近一次自动定位刷新的时间
     */
    private long lastLocateTime;

    /**
     * 上次暂停时间
     */
    private long lastPauseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setShowBack(false);
        super.onCreate(savedInstanceState);
        // Reads MainActivity.instance, which must already be set when this activity is created;
        // onResume relies on it as well.
        updateTitle();
        // The listener must exist before any canRefresh call tries to register it.
        this.initAddressListener();

        setAutoRefresh(false);//取消自动刷新数据
        showListLayout();
        TitleBarHelper.setTitle(this, getString(R.string.dish_shop_list_activity_name));
        titleBackButton = this.getListLayoutView().findViewById(R.id.title_with_back_title_btn_bk);
        // The three filter labels and the title container are looked up in the list layout, so
        // showListLayout has to run first.
        serviceText = (TextView) this.getListLayoutView().findViewById(R.id.text_select_service);
        areaText = (TextView) this.getListLayoutView().findViewById(R.id.text_select_area);
        typeText = (TextView) this.getListLayoutView().findViewById(R.id.text_select_type);
        titleContainer = this.getListLayoutView().findViewById(R.id.shop_list_titleview);
        titleContainer.setVisibility(View.VISIBLE);
        // Besides inflating the popup, this sets area and the initial areaId that getNoDataText
        // and requestData read.
        this.initAreaView();
        this.initTradeView();
        this.initServiceView();
    }

    @Override
    protected void initTitleBar(View listLayoutView) {
        super.initTitleBar(listLayoutView);
        rightTitleText = (TextView) listLayoutView.findViewById(R.id.tv_title_with_right);
        rightButton = (LinearLayout) listLayoutView.findViewById(R.id.title_with_back_title_btn_right);
        // The right-hand title button is restyled as a search button and opens ShopSearchActivity.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DishShopListActivity.this, ShopSearchActivity.class));
            }
        });
        rightTitleText.setBackgroundResource(R.drawable.btn_search_selector);
        rightTitleText.setText(R.string.btn_find_search);
        rightTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on resume and on a city-change broadcast. It acts only when both the stored area and
     * the current city have non-empty ids and those ids differ. Then every index goes back to 0,
     * the three labels return to gray placeholders, the current city becomes area and areaId, and
     * tradeId and serviceType are cleared. Example: stored id X and current id Y reset all filters
     * and set areaId to Y. If either id is missing, nothing changes.
     */
    private void checkCityChanged() {
        AreaModel currentCity = BaseDataService.getInstance().getCurrentCity();
        if (currentCity != null && area != null && !StringUtils.isEmpty(currentCity.AreaId) && !StringUtils.isEmpty(area.AreaId)) {
            if (!currentCity.AreaId.equals(area.AreaId)) {
                areaIndex = 0;
                pendingAreaIndex = 0;
                scopeIndex = 0;
                typeIndex = 0;
                serviceIndex = 0;
                areaText.setText(getResources().getString(R.string.shop_list_select_area));
                typeText.setText(getResources().getString(R.string.shop_list_select_type));
                serviceText.setText(getResources().getString(R.string.shop_list_select_service));

                areaText.setTextColor(getResources().getColor(R.color.gray_text));
                typeText.setTextColor(getResources().getColor(R.color.gray_text));
                serviceText.setTextColor(getResources().getColor(R.color.gray_text));
                area = currentCity;
                areaId = currentCity.AreaId;
                tradeId = "";
                serviceType = 0;
            }
        }
    }

    @Override
    public int getNoDataText() {
        // Picks the empty-list message. With a current city, any narrowing filter returns the
        // "cannot find shop" text: areaId differing from the city id, a non-empty tradeId, or a
        // non-zero serviceType. Example: serviceType 4 with the default area returns
        // shop_list_cannot_find_shop. Without narrowing filters, or without a current city, the
        // plain no-data text is returned.
        AreaModel cModel = BaseDataService.getInstance().getCurrentCity();
        if (null != cModel) {
            if (!areaId.equals(cModel.AreaId) || !"".equals(tradeId) || serviceType != 0) {
                return R.string.shop_list_cannot_find_shop;
            }
        }
        return R.string.shop_list_no_data;
    }

    private void initAreaView() {
        //选择区域弹窗
        area = BaseDataService.getInstance().getCurrentCity();
        // With no current city, areaId falls back to "", so later comparisons and requests still
        // get a non-null value.
        if (area != null) {
            areaId = area.AreaId;
        } else {
            areaId = "";
        }

        // Inflated without a parent because it is hosted in a PopupWindow; its list adapters are
        // set each time showAreaPopup opens it.
        areaView = LayoutInflater.from(this).inflate(R.layout.shop_list_area, null);
        areaCityList = (ListView) areaView.findViewById(R.id.area_subCitylistview);
        areaScopeList = (ListView) areaView.findViewById(R.id.area_scopelistview);

        areaHeader = areaView.findViewById(R.id.area_header);
    }

    private void initTradeView() {
        //选择分类弹窗
        TradeModel all = new TradeModel();
        all.TradeName = getResources().getString(R.string.shop_list_service_all);
        // When the service returns a non-empty list, the "all" entry is inserted into that
        // returned list object. A null or empty result is replaced by a new list that holds only
        // "all".
        tradeList = BaseDataService.getInstance().getTradeList();
        if (tradeList != null && tradeList.size() > 0) {
            tradeList.add(0, all);
        } else {
            tradeList = new ArrayList<TradeModel>();
            tradeList.add(all);
        }

        typeView = LayoutInflater.from(this).inflate(R.layout.shop_list_type, null);
        typeGrid = (GridView) typeView.findViewById(R.id.shop_list_type_gridview);

        typeHeader = typeView.findViewById(R.id.type_header);
    }

    private void initServiceView() {
        //选择服务弹窗
        serviceNames = new ArrayList<String>();
        // The order matters: showServicePopup maps positions 0 to 4 to serviceType codes 0, 1, 4,
        // 6 and 7.
        serviceNames.add(getResources().getString(R.string.shop_list_service_all));
        serviceNames.add(getResources().getString(R.string.shop_list_service_order));
        serviceNames.add(getResources().getString(R.string.shop_list_service_order_dish));
        serviceNames.add(getResources().getString(R.string.shop_list_service_coupon));
        serviceNames.add(getResources().getString(R.string.shop_list_service_member_card));

        serviceView = LayoutInflater.from(this).inflate(R.layout.shop_list_service, null);
        serviceList = (ListView) serviceView.findViewById(R.id.service_listview);

        serviceHeader = serviceView.findViewById(R.id.service_header);
    }

    /**
     * Copies both the text and the full color state list of the three bar labels into a popup's
     * own header. Each show method calls it after setting its label to the highlight color, so the
     * header carries that highlight too.
     */
    private void copyFilterText(View header) {
        TextView areaTitleText = (TextView) header.findViewById(R.id.text_select_area);
        TextView typeTitleText = (TextView) header.findViewById(R.id.text_select_type);
        TextView serviceTitleText = (TextView) header.findViewById(R.id.text_select_service);

        areaTitleText.setText(areaText.getText());
        areaTitleText.setTextColor(areaText.getTextColors());
        typeTitleText.setText(typeText.getText());
        typeTitleText.setTextColor(typeText.getTextColors());
        serviceTitleText.setText(serviceText.getText());
        serviceTitleText.setTextColor(serviceText.getTextColors());
    }

    // Show area popupwindow
    private void showAreaPopup() {
        // Closes the other popups first. If the area popup is already open, the call only closes
        // it, which makes the filter bar a toggle.
        if (typeWindow != null) {
            dismissTypePopup();
        }
        if (serviceWindow != null) {
            dismissServicePopup();
        }
        if (areaWindow != null) {
            dismissAreaPopup();
        } else {
            areaText.setTextColor(getResources().getColor(R.color.select_color));
            // The current city is read again on every opening, so the child cities follow the
            // latest city.
            area = BaseDataService.getInstance().getCurrentCity();

            //初始化城市或区域数据
            AreaModel model = new AreaModel();
            model.AreaName = getResources().getString(R.string.shop_list_all_city);
            // With no current city, areaList ends up holding only the "all city" entry.
            areaList = area != null ? BaseDataService.getInstance().getChildCities(area) : null;

            if (areaList != null && areaList.size() > 0) {
                areaList.add(0, model);
            } else {
                areaList = new ArrayList<AreaModel>();
                areaList.add(model);
            }
            //设置默认值
            if (areaIndex == 0) {
                // With areaIndex 0, the right list holds a single "all city" scope. Otherwise the
                // scopes are looked up by the committed child city's id, with an "all" entry
                // prepended. areaIndex is used as a position in the freshly rebuilt areaList, so
                // it assumes the child-city list keeps its order between openings.
                scopeList = new ArrayList<ScopeModel>();
                ScopeModel m = new ScopeModel();
                m.ScopeName = getResources().getString(R.string.shop_list_all_city);
                scopeList.add(m);
            } else {
                ScopeModel m = new ScopeModel();
                m.ScopeName = getResources().getString(R.string.shop_list_service_all);
                AreaModel item = areaList.get(areaIndex);

                //检查所选择的城市下是否有商圈
                scopeList = BaseDataService.getInstance().getScopesByPrefix(item.AreaId);
                if (scopeList != null && scopeList.size() > 0) {
                    scopeList.add(0, m);
                } else {
                    scopeList = new ArrayList<ScopeModel>();
                    scopeList.add(m);
                }
            }

            areaAdapter = new AreaAdapter(this, areaList, areaIndex);
            areaCityList.setAdapter(areaAdapter);
            areaAdapter.notifyDataSetChanged();
            areaCityList.setSelection(areaIndex);
            areaCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the left list only records pendingAreaIndex and rebuilds the scope
                    // list; nothing is committed until a scope is tapped.
                    pendingAreaIndex = position;
                    areaAdapter.setSelectedIndex(position);
                    areaAdapter.notifyDataSetChanged();
                    if (position == 0) {
                        scopeList = new ArrayList<ScopeModel>();
                        ScopeModel m = new ScopeModel();
                        m.ScopeName = getResources().getString(R.string.shop_list_all_city);
                        scopeList.add(m);
                    } else {
                        ScopeModel m = new ScopeModel();
                        m.ScopeName = getResources().getString(R.string.shop_list_service_all);
                        AreaModel item = areaList.get(position);
                        //检查所选择的城市下是否有商圈
                        scopeList = BaseDataService.getInstance().getScopesByPrefix(item.AreaId);
                        if (scopeList != null && scopeList.size() > 0) {
                            scopeList.add(0, m);
                        } else {
                            scopeList = new ArrayList<ScopeModel>();
                            scopeList.add(m);
                        }
                    }

                    // Passed to ScopeAdapter along with scopeIndex. It is true only when the
                    // tapped city is the committed one. Example: with city 2 and scope 3
                    // committed, tapping city 5 builds its scope list with isFocusable false.
                    boolean isFocusable = false;
                    if (areaIndex == pendingAreaIndex) {
                        isFocusable = true;
                    }
                    scopeAdapter = new ScopeAdapter(DishShopListActivity.this, scopeList, scopeIndex, isFocusable);
                    areaScopeList.setAdapter(scopeAdapter);
                    scopeAdapter.notifyDataSetChanged();
                }
            });
            // The same check is made on opening. pendingAreaIndex equals areaIndex after any
            // earlier dismissal, so this is normally true.
            boolean isFocusable = false;
            if (areaIndex == pendingAreaIndex) {
                isFocusable = true;
            }
            scopeAdapter = new ScopeAdapter(this, scopeList, scopeIndex, isFocusable);
            areaScopeList.setAdapter(scopeAdapter);
            scopeAdapter.notifyDataSetChanged();
            areaScopeList.setSelection(this.scopeIndex);
            areaScopeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a scope commits both indices. City 0 with scope 0 gives the
                    // placeholder label and the current city's id. A child city with scope 0 gives
                    // that city's name and AreaId. Any other scope gives its name and ScopeId.
                    // Example: areaIndex 2 and scopeIndex 0 set areaId to areaList.get(2).AreaId.
                    // City 0 has only one scope, so the last branch always belongs to a child
                    // city.
                    areaIndex = pendingAreaIndex;
                    scopeIndex = position;
                    dismissAreaPopup();
                    areaText.setTextColor(getResources().getColor(R.color.gray_text));

                    String areaInfo = "";
                    if (areaIndex == 0 && scopeIndex == 0) {
                        areaInfo = getResources().getString(R.string.shop_list_select_area);
                        areaId = area != null ? area.AreaId : "";
                    } else if (areaIndex != 0 && scopeIndex == 0) {
                        AreaModel item = areaList.get(areaIndex);
                        areaInfo = item.AreaName;
                        if (StringUtils.isEmpty(areaInfo)) {
                            areaInfo = "";
                        }
                        areaId = item.AreaId;
                    } else {
                        ScopeModel item = scopeList.get(scopeIndex);
                        areaInfo = item.ScopeName;
                        if (StringUtils.isEmpty(areaInfo)) {
                            areaInfo = "";
                        }
                        areaId = item.ScopeId;
                    }
                    areaText.setText(areaInfo);
                    // Zeroing lastLocateTime makes the next canRefresh take the relocate path,
                    // whose callback calls requestData with the new areaId.
                    resetLoadState();
                }
            });
            copyFilterText(areaHeader);
            // A focusable popup that fills the width, dropped down below the title back button.
            areaWindow = new PopupWindow(areaView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            areaWindow.setOutsideTouchable(true);
            // Covers dismissal by an outside touch or the back key, where the dismiss helper is
            // not called. It grays the label and drops any unconfirmed city tap; the null check
            // skips this work once the field is already cleared.
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (areaWindow != null) {
                        areaWindow = null;
                        areaText.setTextColor(getResources().getColor(R.color.gray_text));
                        pendingAreaIndex = areaIndex;
                    }
                }
            });
            areaWindow.setAnimationStyle(R.anim.shop_list_popwindow);
            areaWindow.showAsDropDown(titleBackButton, 0, 0);
            areaWindow.update();
        }
    }

    // Show typeWindow popupwindow
    private void showTypePopup() {
        // Same one-open-at-a-time and toggle rule as the area popup.
        if (areaWindow != null) {
            dismissAreaPopup();
        }
        if (serviceWindow != null) {
            dismissServicePopup();
        }
        if (typeWindow != null) {
            dismissTypePopup();
        } else {
            typeText.setTextColor(getResources().getColor(R.color.select_color));
            // The adapter is rebuilt on every opening, with typeIndex as the selected position.
            tradeAdapter = new TradeAdapter(this, tradeList, typeIndex);
            typeGrid.setAdapter(tradeAdapter);
            tradeAdapter.notifyDataSetChanged();
            typeGrid.setSelection(typeIndex);
            typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Position 0 clears tradeId and restores the placeholder label. Any other
                    // position takes the name and TradeId from that TradeModel. Example: tapping
                    // position 3 sets tradeId to tradeList.get(3).TradeId.
                    typeIndex = position;
                    dismissTypePopup();
                    typeText.setTextColor(getResources().getColor(R.color.gray_text));
                    String areaInfo = getResources().getString(R.string.shop_list_select_type);
                    if (typeIndex != 0) {
                        TradeModel item = tradeList.get(position);
                        areaInfo = item.TradeName;

                        if (StringUtils.isEmpty(areaInfo)) {
                            areaInfo = "";
                        }
                        tradeId = item.TradeId;
                    } else {
                        tradeId = "";
                    }
                    typeText.setText(areaInfo);
                    resetLoadState();
                }
            });
            copyFilterText(typeHeader);
            typeWindow = new PopupWindow(typeView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            typeWindow.setOutsideTouchable(true);
            typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (typeWindow != null) {
                        typeWindow = null;
                        typeText.setTextColor(getResources().getColor(R.color.gray_text));
                    }
                }
            });
            typeWindow.setAnimationStyle(R.anim.shop_list_popwindow);
            typeWindow.showAsDropDown(titleBackButton, 0, 0);
            typeWindow.update();
        }
    }

    // Show serviceWindow popupwindow
    private void showServicePopup() {
        // Same one-open-at-a-time and toggle rule as the other popups.
        if (areaWindow != null) {
            dismissAreaPopup();
        }
        if (typeWindow != null) {
            dismissTypePopup();
        }
        if (serviceWindow != null) {
            dismissServicePopup();
        } else {
            serviceText.setTextColor(getResources().getColor(R.color.select_color));

            serviceAdapter = new ServiceAdapter(DishShopListActivity.this, serviceNames, serviceIndex);
            serviceList.setAdapter(serviceAdapter);
            serviceAdapter.notifyDataSetChanged();
            serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The label comes from serviceNames, except that position 0 restores the
                    // placeholder. The switch maps positions to request codes 0→0, 1→1, 2→4, 3→6,
                    // 4→7, and any other position to 0. Example: the coupon entry at position 3
                    // sends serviceType 6.
                    serviceIndex = position;
                    dismissServicePopup();
                    serviceText.setTextColor(getResources().getColor(R.color.gray_text));

                    String serviceInfo = getResources().getString(R.string.shop_list_select_service);
                    if (serviceIndex != 0) {
                        serviceInfo = serviceNames.get(serviceIndex);
                    }

                    switch (serviceIndex) {
                        case 0:
                            serviceType = 0;
                            break;
                        case 1:
                            serviceType = 1;
                            break;
                        case 2:
                            serviceType = 4;
                            break;
                        case 3:
                            serviceType = 6;
                            break;
                        case 4:
                            serviceType = 7;
                            break;
                        default:
                            serviceType = 0;
                            break;
                    }
                    serviceText.setText(serviceInfo);
                    resetLoadState();
                }
            });
            copyFilterText(serviceHeader);
            serviceWindow = new PopupWindow(serviceView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            serviceWindow.setOutsideTouchable(true);
            serviceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (serviceWindow != null) {
                        serviceWindow = null;
                        serviceText.setTextColor(getResources().getColor(R.color.gray_text));
                    }
                }
            });
            serviceWindow.setAnimationStyle(R.anim.shop_list_popwindow);
            serviceWindow.showAsDropDown(titleBackButton, 0, 0);
            serviceWindow.update();
        }
    }

    /**
     * Shared by the pick handlers of all three popups.
     */
    private void resetLoadState() {
        lastLocateTime = 0;
        // pullListView stays null until createListView has run.
        if (pullListView != null) {
            pullListView.setHeaderVisible(true);
        }
    }

    /**
     * Expects the popup to be open. Resetting pendingAreaIndex discards a city tapped but not
     * confirmed.
     */
    private void dismissAreaPopup() {
        areaWindow.dismiss();
        areaWindow = null;
        areaText.setTextColor(getResources().getColor(R.color.gray_text));
        pendingAreaIndex = areaIndex;
    }

    private void dismissTypePopup() {
        typeWindow.dismiss();
        typeWindow = null;
        typeText.setTextColor(getResources().getColor(R.color.gray_text));
    }

    private void dismissServicePopup() {
        serviceWindow.dismiss();
        serviceWindow = null;
        serviceText.setTextColor(getResources().getColor(R.color.gray_text));
    }

    @Override
    public void onClick(View view) {
        // The id is copied to a final local so the anonymous action can read it. Every view's
        // clicks go through postDedupedMessage under the same key.
        final int id = view.getId();
        postDedupedMessage("DishShopListActivity", 500, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                // The pl_select_* ids open or toggle the matching popup; the shop_list_* ids close
                // the matching popup.
                switch (id) {
                    case R.id.shop_list_area:
                        dismissAreaPopup();
                        break;
                    case R.id.pl_select_area:
                        showAreaPopup();
                        break;
                    case R.id.pl_select_type:
                        showTypePopup();
                        break;
                    case R.id.pl_select_service:
                        showServicePopup();
                        break;
                    case R.id.shop_list_service:
                        dismissServicePopup();
                        break;
                    case R.id.shop_list_type:
                        dismissTypePopup();
                        break;
                }
            }
        });

    }

    /**
     * 初始化地址监听器
     */
    private void initAddressListener() {
        addressListener = new LocationService.AddressListener() {
            @Override
            public void onAddressLocated(Address address, AreaModel city) {
                LogUtil.logDebug("DishShopListActivity", "onReceiveCity");
                // The work is posted with runOnUiThread so that views and fields are touched on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-null address updates lastLocateTime and persists the
                        // coordinates. A null address still hides the header and requests data
                        // with the previous coordinates.
                        if (address != null) {
                            lastLocateTime = System.currentTimeMillis();
                            PMHApplication.persistLocation(address.getLatitude(), address.getLongitude(), address.getAddress());
                        }
                        if (pullListView != null) {
                            pullListView.setHeaderVisible(false);//定位完成后隐藏头部并加载数据
                            requestData();
                        }
                    }
                });
            }
        };

    }

    /**
     * 没有定位或定位已超过一分钟时重新定位并返回false，否则允许下拉刷新
     */
    @Override
    protected boolean canRefresh() {

        // Returns false and registers for a new location when the coordinates are both exactly 0
        // or the last locate is more than 60,000 ms old. Example: after a filter change
        // lastLocateTime is 0, so the difference is the full current time in ms and relocation
        // always follows. The address callback then loads the data.
        long requestTimeDiff = System.currentTimeMillis() - lastLocateTime;
        if ((PDWApplicationBase.currentLatitude == 0 &&
                PDWApplicationBase.currentLongitude == 0) ||
                requestTimeDiff > 1 * 60 * 1000) {
            ShopModelConverter.registerListener(addressListener);
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected void createListView() {
        // pullListView exists only after the base class has created it. The adapter is given
        // getDataList(), the same list object that onBroadcastReceived clears.
        super.createListView();
        pullListView = getPullListView();
        shopAdapter = new ShopListAdapter(this, getDataList(), pullListView.getRefreshableView(), 4);
        setListAdapter(shopAdapter);
        initRefreshListener();
    }

    protected void initRefreshListener() {
        LogUtil.logDebug("DishShopListActivity", "setListener");
        pullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Without a network the tap only shows a toast and opens no details.
                if (!NetworkUtil.isNetworkAvailable()) {
                    DishShopListActivity.this.showToast(getString(R.string.network_is_not_available));
                    return;
                }

                // The item is taken from the refreshable view's own adapter and cast to
                // ShopListViewModel. Its shop id goes to ShopDetailActivity under "jump_shop_id",
                // with KEY_JUMP_FROM_ORDER_DISH set to false.
                if (position <= pullListView.getRefreshableView().getAdapter().getCount()) {
                    ShopListViewModel shopModel = (ShopListViewModel) (pullListView
                            .getRefreshableView().getAdapter())
                            .getItem(position);
                    // 进入店铺详情
                    Intent detailIntent = new Intent(DishShopListActivity.this, ShopDetailActivity.class);
                    detailIntent.putExtra("jump_shop_id", shopModel.getShopId());
                    detailIntent.putExtra("KEY_JUMP_FROM_ORDER_DISH", false);
                    startActivity(detailIntent);
                }
            }
        });
    }

    @Override
    public void onResult(ApiResponse result) {
        // A null result or a null code returns silently. Only the one checked code opens dialog 5;
        // any other code is ignored here.
        if (result != null) {
            String resultCode = result.code;
            if (resultCode == null) {
                return;
            }

            // 盗版软件提示
            if (resultCode.equals("50002")) {
                showDialog(5);
                return;
            }

        }
    }

    @Override
    public void onPositiveClick(int id, DialogInterface dialog, int which) {
        // Dialog 5's positive button opens a web page through ACTION_VIEW; other dialog ids do
        // nothing.
        switch (id) {
            case 5:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop-app.example/Mobile/Android")));
                break;

            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(int id, DialogInterface dialog, int which) {
        // Dialog 5's negative button kills the whole process instead of just finishing this
        // activity.
        switch (id) {
            case 5:
                android.os.Process.killProcess(android.os.Process.myPid());//退出app
                break;

            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 5:
                // Dialog 5 cannot be cancelled, so it can only be left through one of its two
                // buttons; other dialog ids go to the base class.
                dialog = createDialog(this, getString(R.string.dialog_title), getString(R.string.pirate_soft_tile), getString(R.string.pirate_soft_load), getString(R.string.pirate_soft_exit)).create(id);
                dialog.setCancelable(false);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected synchronized void requestData() {
        LogUtil.logDebug("DishShopListActivity", "loadListData加载数据");
        // isHasMore works as an in-flight guard here: it is set true before the task starts, and
        // any call while it is true returns at once. This method never clears it.
        if (isHasMore()) { //解决多次请求问题
            return;
        }
        setHasMore(true);
        // The background step calls fetchShops. The result is cast to ApiResponse and sent to the
        // handler as message 100 on success or -100 on error.
        new AsyncTaskRunner().execute(this, new PushResultListener() {
            @Override
            public ItemData onAsyncRun() {
                return fetchShops();
            }

            @Override
            public void onError(ItemData error) {
                notifyError((ApiResponse) error);
            }

            @Override
            public void onSuccess(ItemData result) {
                notifySuccess((ApiResponse) result);
            }

            public void notifySuccess(ApiResponse result) {
                sendHandlerMessage(100, result);
            }

            public void notifyError(ApiResponse result) {
                sendHandlerMessage(-100, result);
            }

            // Sends the current coordinates as strings, the three filters and page getPageIndex()
            // + 1. Example: page index 0 requests page 1.
            public ApiResponse fetchShops() {
                return ShopService.getInstance().
                        getNearbyShops(0, "" + PDWApplicationBase.currentLatitude, "" + PDWApplicationBase.currentLongitude, getPageIndex() + 1, areaId, tradeId, serviceType);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Picks up a city change made while this activity was paused before the list is shown
        // again.
        checkCityChanged();
        // A new callback is installed on every resume. When the list is scrolled, it jumps back to
        // the top; when the list is already at the top, it shows the refresh header.
        MainActivity.instance.setBackClickListener(new MainActivity.ClickCallback() {
            @Override
            public void onClick() {
                if (pullListView.getRefreshableView()
                        .getFirstVisiblePosition() != 0) {
                    pullListView
                            .getRefreshableView()
                            .setSelection(0);
                } else {
                    pullListView.setHeaderVisible(true);
                }
            }
        });

        // 1,800,000 ms is thirty minutes. Example: after a twenty-minute pause with data loaded,
        // the list is left as it is.
        if (getDataList() == null || getDataList().isEmpty() || (System.currentTimeMillis() - this.lastPauseTime > 1800000)) {
            //1、Adapter数据为空 2、暂停时间超过30分钟，下拉刷新获取最新数据
            pullListView.setHeaderVisible(true);
        }
    }

    private void updateTitle() {
        // The title depends on MainActivity's home-city flag; onBroadcastReceived calls this again
        // after a city change.
        if (MainActivity.instance.getHomeCityEnabled()) {
            setTitleResId(R.string.navigation_shop);
        } else {
            setTitleResId(R.string.app_name);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Feeds the thirty-minute staleness check in onResume.
        this.lastPauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onBroadcastReceived(String type, Object data) {
        // On a city change, the list is always cleared and lastLocateTime zeroed. Only when this
        // activity is resumed does it re-check the city and show the header. Otherwise onResume
        // does both, since it finds the list empty.
        if (type.equals("CityService.City_Changed")) {
            updateTitle();
            lastLocateTime = 0; // 切换城市，下拉刷新获取最新数据
            getDataList().clear();
            shopAdapter.notifyDataSetChanged();
            if (resumed) // Not in background
            {
                checkCityChanged();
                showListLayout();
                if (pullListView != null) {
                    pullListView.setHeaderVisible(true);
                }

            }
        }
    }
}
