/*
 * Shows the cities of one province, which arrives as the launching intent's "AreaModel" extra, and
 * lets the user pick one. onCreate sets the title from the area name, builds the list and the back
 * button, then starts CityLoadTask. That task fetches the province's cities from BaseDataService
 * off the main thread and copies them into the cities list that CityAdapter reads. Choosing a row
 * stores the city in BaseDataService, broadcasts "CityListActivity.City_Changed" and finishes with
 * RESULT_OK. Back, by the title button or the key, finishes with RESULT_CANCELED.
 */
package com.rallefen.pmh.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.R;

import java.util.ArrayList;

import unnamed.BaseDataService;
import unnamed.LogUtil;
import unnamed.StringUtils;

public class ProvinceCityActivity extends ActivityBase
{

	/**
	 * The same list object is handed to CityAdapter, and showCities only refills it in place, so
	 * the adapter and the click handler always see the same rows.
	 */
	private ArrayList<AreaModel> cities = new ArrayList<AreaModel>();
	private ListView cityListView;

	private CityAdapter cityAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist_city_in_one_province);
		Intent i = getIntent();
		AreaModel area = null;
		if (null != i)
		{
			area = (AreaModel) i.getSerializableExtra("AreaModel");
		}
		else
		{
			// With no intent the activity finishes, and area stays null, so the block below is
			// skipped as well.
			finish();
		}

		// If there is no area or its name is empty, the list and the loader are never set up and
		// the screen stays empty.
		if (null != area && !StringUtils.isEmpty(area.AreaName))
		{
			TextView titleView = (TextView) this.findViewById(R.id.title_with_back_title_btn_mid);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(area.AreaName);
			
			// Views must exist before the task starts, because onPostExecute calls
			// notifyDataSetChanged on cityAdapter.
			initViews();
			new CityLoadTask().execute(new AreaModel[] { area });
		}
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.logDebug("CityListActivity", "onDestroy");
		super.onDestroy();
	}

	private void initViews()
	{
		initList();
		initTitleBar();
	}

	private void initTitleBar()
	{
		LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.title_with_back_title_btn_left);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		LinearLayout rightLayout = (LinearLayout) this.findViewById(R.id.title_with_back_title_btn_right);
		rightLayout.setVisibility(View.INVISIBLE);
	}

	private void initList()
	{
		cityListView = (ListView) this.findViewById(R.id.lv_citylist_city_in_one_province);
		cityAdapter = new CityAdapter(this, R.layout.citylist_listitem, cities, false);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the same list the adapter renders, so the clicked row maps
				// straight to its model.
				AreaModel city = cities.get(position);
				setCurrentCity(city);

				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void setCurrentCity(AreaModel city)
	{
		BaseDataService.getInstance().setCurrentCity(city);
		LogUtil.logDebug("CityListActivity", "setCurrentCity: " + city.AreaName + " ok");

		// Receivers must register for this exact action string to learn that the current city
		// changed.
		Intent i = new Intent("CityListActivity.City_Changed");
		sendBroadcast(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// The back key is consumed here so it reports RESULT_CANCELED, just as the title back
			// button does.
			case KeyEvent.KEYCODE_BACK:
				setResult(Activity.RESULT_CANCELED);
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over the activity's shared city list; getItem returns the AreaModel from getModel
	 * rather than the superclass lookup.
	 */
	class CityAdapter extends ArrayAdapter
	{
		int layoutId;
		ArrayList<AreaModel> cities;
		boolean showArrow;
		Activity activity;

		@Override
		public Object getItem(int position)
		{
			return this.getModel(position);
		}

		public CityAdapter(Activity activity, int layoutId, ArrayList<AreaModel> cities, boolean showArrow)
		{
			super(activity, layoutId, cities);
			this.cities = cities;
			this.layoutId = layoutId;
			this.activity = activity;
			this.showArrow = showArrow;
		}

		@Override
		public int getCount()
		{
			return this.cities.size();
		}

		public AreaModel getModel(int position)
		{
			return cities.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as is; a new one is inflated with no parent.
			View viewContent = convertView;
			if (null == viewContent)
			{
				LayoutInflater inflater = LayoutInflater.from(ProvinceCityActivity.this);
				viewContent = inflater.inflate(layoutId, null);
			}

			TextView tvName = (TextView) viewContent.findViewById(R.id.tv_citylist_item_name);
			tvName.setText(getModel(position).AreaName);

			ImageView rightArrow = (ImageView) viewContent.findViewById(R.id.iv_citylist_item_rightarrow);
			ImageView divider = (ImageView) viewContent.findViewById(R.id.iv_divider);
			// The first row has no divider, so dividers appear only between rows.
			if(position <= 0)
				divider.setVisibility(View.GONE);
			else
				divider.setVisibility(View.VISIBLE);
			if (showArrow)
			{
				rightArrow.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the arrow's space, so row text lines up whether
				// or not arrows are shown; initList passes false here.
				rightArrow.setVisibility(View.INVISIBLE);
			}

			return viewContent;
		}
	}

	class CityLoadTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			return this.loadCities((AreaModel[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			this.showCities((ArrayList<AreaModel>) result);
		}

		/**
		 * Only the first area passed to execute is used.
		 */
		protected ArrayList<AreaModel> loadCities(AreaModel... areas)
		{
			ArrayList<AreaModel> tmpList = BaseDataService.getInstance().getProvinceCities(areas[0]);

			LogUtil.logDebug("CityListActivity", "CityList Provinc tmpList : " + tmpList);
			return tmpList;
		}

		protected void showCities(ArrayList<AreaModel> result)
		{
			// A null result leaves the current rows untouched, while an empty list clears them.
			if (null != result)
			{
				cities.clear();
				cities.addAll(result);

				cityAdapter.notifyDataSetChanged();
			}
		}
	}


}
