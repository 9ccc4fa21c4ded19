/*
 * Shows a read-only map of the MapShowData passed in the intent extras, titled from that data,
 * with a button that recenters on the application's stored current location. onCreate wires the
 * title bar in initViews, builds the overlay helper, locator and location listener in initMap,
 * then draws the data and registers the listener in refreshMap. refreshMap needs overlayHelper, so
 * it must follow initMap. Each fix saves the position in PMHApplication and moves a "me" marker
 * there.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.map.BDMapView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.ui.activity.ActivityMapBase;

import unnamed.LogUtil;
import unnamed.LocationManager;
import unnamed.MapLocator;
import unnamed.MapOverlayHelper;
import unnamed.MapShowData;
import unnamed.ViewSwitcher;

public class MapDetailActivity extends ActivityMapBase
{
    private BDMapView mapView;
    private MapOverlayHelper overlayHelper;
    private MapShowData showData;
    private MapLocator mapLocator;
    /**
     * Half the display width and height, handed to mapLocator.init.
     */
    private float screenCenterX;
    private float screenCenterY;
    private ViewSwitcher.SwitchListener switchListener;
    private LocationManager.LocationListener locationListener;

    private GeoPoint point;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        // 初始化views
        initViews();
        initMap();
        refreshMap();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.destroy();
        // Removes the listener registered in refreshMap so that fixes stop reaching this destroyed
        // page.
        LocationManager.getInstance().removeListener(locationListener);
    }

    private void initViews()
    {
        // Requires the intent to carry a "MapShowData" extra, since showData.title is read below.
        showData = (MapShowData) this.getIntent().getExtras().get("MapShowData");
        LinearLayout leftBtnLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        TextView leftBtnText = (TextView) findViewById(R.id.tv_title_with_back_left);
        mapView = (BDMapView) this.findViewById(R.id.mapViewDemo);
        TextView title = (TextView) this.findViewById(R.id.title_with_back_title_btn_mid);
        LinearLayout rightBtnLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        TextView rightBtnText = (TextView) findViewById(R.id.tv_title_with_right);
        leftBtnText.setBackgroundResource(R.drawable.back_btn_bk);

        leftBtnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapDetailActivity.this.finish();
            }
        });
        leftBtnLayout.setVisibility(View.VISIBLE);
        title.setText(showData.title);
        title.setVisibility(View.VISIBLE);
        title.requestFocus();
        rightBtnText.setBackgroundResource(R.drawable.btn_locate_drawable);

        rightBtnLayout.setVisibility(View.VISIBLE);
        rightBtnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Built from the application's last stored coordinates in microdegrees, e.g.
                    // 39.9 becomes 39900000; any exception is logged rather than rethrown.
                    point = new GeoPoint((int) (PMHApplication.currentLatitude * 1E6), (int) (PMHApplication.currentLongitude * 1E6));
                    overlayHelper.moveTo(point);
                }
                catch (Exception e)
                {
                    LogUtil.logException("DetailActivity", e);
                }
            }
        });
    }

    private void initMap()
    {
        overlayHelper = new MapOverlayHelper(mapView);

        mapLocator = new MapLocator();

        Display display = getWindowManager().getDefaultDisplay();
        screenCenterX = display.getWidth() / 2.0f;
        screenCenterY = display.getHeight() / 2.0f;
        locationListener = new LocationManager.LocationListener()
        {
            @Override
            public void onLocated(Address address, AreaModel cityAreaModel)
            {
                // The city model is stored only when one is supplied, so a null city leaves the
                // previous one in place.
                if (cityAreaModel != null)
                {
                    PMHApplication.areaModel = cityAreaModel;
                }
                if (address != null)
                {
                    point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
                    PMHApplication.saveLocation(address.getLatitude(), address.getLongitude(), address.getAddress());
                    // Clearing first leaves a single "me" marker at the latest fix.
                    overlayHelper.clearOverlay();
                    overlayHelper.addOverlay(point, getResources().getDrawable(R.drawable.map_me), 0);
                    overlayHelper.moveTo(point);
                }
                else
                {
                    Toast.makeText(MapDetailActivity.this, getString(R.string.locate_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
        mapView.setBuiltInZoomControls(true);

        switchListener = new ViewSwitcher.SwitchListener()
        {
            @Override
            public void onViewSwitched(View oldView, View newView)
            {
                // On a view switch, the whole content view is replaced by the new view.
                MapDetailActivity.this.setContentView(newView);
            }

            @Override
            public void onPageChanged(int animationIndex)
            {
                // A page change disables the locator.
                mapLocator.setEnabled(false);
            }
        };

        mapLocator.init(screenCenterX, screenCenterY, switchListener);

    }

    public void refreshMap()
    {
        // Calls initViews again, re-reading showData from the intent and reattaching the title-bar
        // listeners before the data is drawn.
        initViews();
        overlayHelper.clearOverlay();
        overlayHelper.showData(showData);
        // Registered only once the overlay is drawn, so a fix marker is added on top of the shown
        // data.
        LocationManager.getInstance().addListener(locationListener);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mapView.onRestoreInstanceState(savedInstanceState);
    }
}
