/*
 * Draws a two-week calendar strip that starts on the Sunday of the current week, with a row of
 * weekday names above it, and lets the user pick one day by tapping. onMeasure builds dateList
 * once, holding the fourteen yyyy-MM-dd strings, and caches the view's height. onDraw rebuilds
 * calendar from serverCurrentTime, or today's date, on every pass and walks the same fourteen
 * days, drawing each cell as disabled, selected or normal. The cell index, 0 to 13, ties the parts
 * together: taps map to it, isDisabled and getValidDateIndex test it, and listeners receive it
 * minus startIndex, the cell of today. setSelectDate, setStartValidDate and setInValidDate only
 * store values that the next draw applies, while setServerCurrentTime also requests a redraw.
 */
package com.rallefen.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallefen.pmh.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.DateUtil;
import unnamed.DensityUtil;
import unnamed.StringUtils;

/**
 * 日历控件，自定义绘制控件
 */
@SuppressLint("SimpleDateFormat")
public class CalendarView extends View {
	/**
	 * Parsed as yyyy-MM-dd HH:mm:ss. When it is set, it replaces the device date as the start of
	 * the strip, and only then is a cell labelled as today.
	 */
	private String serverCurrentTime;
	private SimpleDateFormat dateFormat;
	/**
	 * Stays zero until the first onMeasure. Once it is set, later measures reuse it and skip
	 * rebuilding dateList.
	 */
	private float measuredHeight;
	// 日期字体大小
	private float dateTextSize = 14;
	// 月字体大小
	private float monthTextSize = 8;
	// 正文字体大小
	private float contentTextSize = 12;
	// 顶部标题字体大小
	private float headerTextSize = 16;
	// 星期行的高度
	private int headerHeight;
	private float cellWidth;// 每个单元格的宽度
	/**
	 * Row pitch used by getIndexAt: the text height plus headerHeight. onDraw writes it, so it is
	 * zero until the first draw.
	 */
	private float rowHeight;
	private Context context;
	private int viewWidth;
	private Paint backgroundPaint, linePaint, contentPaint, monthPaint,selectPaint,normalPaint,invalidPaint;
	private Paint dayPaint, headerPaint;// 日期画笔和星期文字画笔
	private String[] weekNames;// 周日到周六
	private Calendar calendar;
	private Calendar serverCalendar;
	/**
	 * selectedIndex is a cell index from 0 to 13, or -1 when nothing is selected. startIndex is
	 * today's cell, set the first time onDraw reaches it and never reset.
	 */
	private int selectedIndex = -1,startIndex = -1;// 选中的位置
	/**
	 * Filled only by onMeasure. Index i holds the date shown in cell i.
	 */
	private List<String> dateList;// 日历日期
	private boolean pendingCallback;// 是否需要回调初始选中位置
	/**
	 * Set by a tap that is accepted. Nothing in this class sets it back to false.
	 */
	private boolean selectChanged;// 选中位置是否改变
	private OnItemSelectedListener listener;
	//设置日期选择控件的选中日期
	private String selectDate;
	private Calendar selectCalendar;
	/**
	 * Offsets in days from today, not cell indexes, because isDisabled adds startIndex. For
	 * example, with today at cell 3, an offset of 2 disables cell 5.
	 */
	private List<Integer> invalidDates;
	//设置第一个可用的日期
	private String startValidDate;
	/**
	 * Both callbacks receive the selected cell's offset from today, which is selectedIndex minus
	 * startIndex. onItemSelected fires on every draw while a cell is selected; onInitialSelected
	 * fires once after each setServerCurrentTime.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int index);

		void onInitialSelected(int index);
	}

	public CalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		setFocusable(true);
		setFocusableInTouchMode(true);
		headerHeight = DensityUtil.dip2px(context, 25);
		// 正文画笔
		contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		contentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		contentPaint.setColor(context.getResources().getColor(
				R.color.calendar_content_defualt_text_color));
		contentPaint.setTextSize(DensityUtil.dip2px(context,contentTextSize));
		// 日期画笔
		dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dayPaint.setColor(context.getResources().getColor(R.color.calendar_invalid_text));
		dayPaint.setTextSize(DensityUtil.dip2px(context,dateTextSize));
		// 头部画笔
		headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		headerPaint.setColor(context.getResources().getColor(R.color.calendar_invalid_text));
		headerPaint.setTextSize(DensityUtil.dip2px(context,headerTextSize));
		headerPaint.setShadowLayer(5, 3, 3, Color.WHITE);
		// 背景画笔
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		// 选中背景画笔
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setStyle(Paint.Style.FILL);
		selectPaint.setColor(context.getResources().getColor(R.color.calendar_select_bg));
		//正常画笔
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setStyle(Paint.Style.FILL);
		normalPaint.setColor(Color.WHITE);
		//无效画笔
		invalidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		invalidPaint.setStyle(Paint.Style.FILL);
		invalidPaint.setColor(Color.WHITE);
		// 线画笔
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(context.getResources().getColor(R.color.transparent));
		linePaint.setStrokeWidth(DensityUtil.dip2px(context,0.2f));
		// 月画笔
		monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		monthPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		monthPaint.setColor(context.getResources().getColor(
				R.color.calendar_select_bg));
		monthPaint.setTextSize(DensityUtil.dip2px(context,monthTextSize));
		dateList = new ArrayList<>();
		// 星期字符
		weekNames = new String[] {
				context.getResources().getString(R.string.Sun),
				context.getResources().getString(R.string.Mon),
				context.getResources().getString(R.string.Tue),
				context.getResources().getString(R.string.Wed),
				context.getResources().getString(R.string.Thu),
				context.getResources().getString(R.string.Fri),
				context.getResources().getString(R.string.Sat) };

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Seven equal columns, one per weekday. For example, w = 700 px gives cellWidth 100.
		cellWidth = w / 7.0f;
		viewWidth = w;
	}

	/**
	 * 刷新日历时间
	 */
	private void refreshCalendar() {
		// Runs at the start of every onDraw so calendar restarts from the same Sunday each pass,
		// because the draw loop moves it forward by fourteen days.
		String tempTime = "";
		if (!StringUtils.isEmpty(serverCurrentTime)) {
			serverCalendar = DateUtil.parseDate(serverCurrentTime,
					"yyyy-MM-dd HH:mm:ss");
			tempTime = serverCurrentTime;
		} else {
			tempTime = DateUtil.today();
		}
		// selectCalendar keeps its old value if selectDate is later cleared, so the draw code
		// checks selectDate before it uses selectCalendar.
		if(!StringUtils.isEmpty(selectDate)){
			selectCalendar = DateUtil.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss");
		}
		calendar = DateUtil.parseDate(tempTime, "yyyy-MM-dd HH:mm:ss");
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Steps back to that week's Sunday. DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday
		// (4) goes back 3 days.
		calendar.add(Calendar.DATE, -(day - 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 绘制星期
		refreshCalendar();
		Paint.FontMetrics fm = dayPaint.getFontMetrics();
		float beginheight = (float) Math.ceil(fm.descent - fm.ascent);
		float tempY = headerHeight + beginheight;
		for (int i = 0; i < weekNames.length; i++) {
			float fontWidth = headerPaint.measureText(weekNames[i]);
			// Centres each name in its column: the column start, plus half a cell, minus half the
			// text width.
			float x = cellWidth*i + ((cellWidth / 2)) - fontWidth / 2;
			canvas.drawText(weekNames[i], x, headerHeight / 2 + beginheight,
					headerPaint);
		}
		// ------------------------------日历
		// 展示两行（有确定的情况）----------------------------
		// 绘制日期
		int curlNum = 1,index = 0;
		float rowHeight = 0.0f;
		int firstValidIndex = getValidDateIndex();
		// Draws one day per pass. curlNum rises after each Saturday, so the loop ends after
		// fourteen days, which is two full weeks.
		while (curlNum <= 2) {
			Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
			rowHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
			// Saved so that touches in getIndexAt use the same row pitch as the drawing.
			this.rowHeight = rowHeight + headerHeight;
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);// 当前日为几日
			int month = calendar.get(Calendar.MONTH);
			int sunday = calendar.get(Calendar.DAY_OF_WEEK);
			// The column comes from the weekday, so Sunday (1) is column 0 and Saturday (7) is
			// column 6.
			float cellLeft = cellWidth * (sunday - 1);
			// With a text height of 20 and a headerHeight of 25, row 1 spans from beginheight+25
			// to +70 and row 2 from +70 to +115, so the rows sit 45 apart.
			float cellTop =  beginheight + (rowHeight + headerHeight) * (curlNum) ;
			float cellBottom = headerHeight + cellTop;
			cellTop -= rowHeight;
			float cellRight = cellWidth + cellLeft;
			// Holds the cell width, so radius / 2 + cellLeft below is the cell's centre. The drawn
			// circle's radius is circleWidth, four fifths of the width of "30".
			float radius = cellRight - cellLeft;
			float circleWidth = (dayPaint.measureText("30") * 4 / 5);
			float selectTop = cellTop + (cellBottom -cellTop) / 2;
			// 背景色，根据选中的位置来绘制，选中、未选中、当天
			if (!StringUtils.isEmpty(serverCurrentTime) && dateFormat.format(calendar.getTime()).equals(dateFormat.format(serverCalendar.getTime()))) {
				float fontWidth = contentPaint.measureText(context.getResources().getString(R.string.todaty));
				float drawTextX = (cellWidth / 2) + cellLeft- fontWidth / 2;
				// Records today's cell on the first draw. Listener offsets and invalid-date
				// offsets are counted from it.
				if(startIndex == -1){
					startIndex = index;
				}
				//判断是否是无效的日期
				if(isDisabled(index, firstValidIndex)){
					canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, invalidPaint);
					contentPaint.setColor(context.getResources().getColor(R.color.calendar_invalid_text));
				}else{
					// A selected cell reports its offset to the listener on every draw, not only
					// when the selection changes.
					if(index == selectedIndex){//手动选择的
						//绘制选中框
						canvas.drawCircle(radius / 2 + cellLeft, selectTop,
								circleWidth, selectPaint);
						//字体色为白色
						contentPaint.setColor(Color.WHITE);
						if (listener != null) {
							listener.onItemSelected(selectedIndex-startIndex);
						}
					}else{
						// With no selection yet, today is selected by default when selectDate is
						// empty. When selectDate is set, today is selected only if it is that
						// date.
						if(-1 == selectedIndex && StringUtils.isEmpty(selectDate)//未选择并且没有传入日期时默认选中今天
								|| (-1 == selectedIndex && !StringUtils.isEmpty(selectDate) && dateFormat.format(calendar.getTime()).equals(dateFormat.format(selectCalendar.getTime())))){//有传入选中日期且此日期为传入日期
							//自动选择
							//绘制选中框
							canvas.drawCircle(radius / 2 + cellLeft, selectTop,
									circleWidth, selectPaint);
							// Takes the selection for this cell, so later draws go through the
							// index == selectedIndex branch.
							selectedIndex = index;
							contentPaint.setColor(Color.WHITE);
						}else{
							canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, normalPaint);
							//绘制字体色为默认色
							contentPaint.setColor(context.getResources().getColor(
									R.color.calendar_content_defualt_text_color));
						}
					}
				}
			
				Paint.FontMetrics fm2 = contentPaint.getFontMetrics();
				float textTop =  (float) Math.ceil(fm2.descent - fm2.ascent);
				canvas.drawText(context.getResources().getString(R.string.todaty),
						drawTextX, textTop / 3 + selectTop,
						contentPaint);
			} else {
				if(isDisabled(index, firstValidIndex)){
					canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, invalidPaint);
					dayPaint.setColor(context.getResources().getColor(R.color.calendar_invalid_text));
				}else{
					if(index == selectedIndex){
						// 绘制选中的背景
						canvas.drawCircle(radius / 2 + cellLeft, selectTop,
								circleWidth, selectPaint);
						//绘制字体为白色
						dayPaint.setColor(Color.WHITE);
						if (listener != null) {
							listener.onItemSelected(selectedIndex-startIndex);
						}
					}else{
						// Outside today's cell, a day is selected automatically only when it
						// matches selectDate.
						if(-1 == selectedIndex && !StringUtils.isEmpty(selectDate) && dateFormat.format(calendar.getTime()).equals(dateFormat.format(selectCalendar.getTime()))){
							// 绘制选中的背景
							canvas.drawCircle(radius / 2 + cellLeft, selectTop,
									circleWidth, selectPaint);
							selectedIndex = index;
							dayPaint.setColor(Color.WHITE);
						}else{
							canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, normalPaint);
							//绘制字体色为默认色
							dayPaint.setColor(context.getResources().getColor(
									R.color.calendar_content_defualt_text_color));
						}
					}
				}
				float fontWidth = dayPaint.measureText(currentDay + "");
				float drawTextX = (cellWidth / 2) + cellLeft - fontWidth / 2;
				Paint.FontMetrics fm2 = dayPaint.getFontMetrics();
				float textTop =  (float) Math.ceil(fm2.descent - fm2.ascent);
				canvas.drawText(currentDay + "", drawTextX, textTop / 3
						+ selectTop, dayPaint);
			}
			// 第一个日期或者每月1日，在日期上绘制月份
			if (index == 0 || currentDay == 1) {
				Paint.FontMetrics fm3 = dayPaint.getFontMetrics();
				float dayTop = (float) Math.ceil(fm3.descent - fm3.ascent);
				String monthString = String.valueOf((month + 1))
						+ context.getResources().getString(R.string.the_month);
				float textWidth = contentPaint.measureText(monthString);
				canvas.drawText(monthString,
						cellLeft+cellWidth - textWidth / 2 -  DensityUtil.dip2px(context, 4), cellBottom
								- dayTop / 2, monthPaint);
			}
			// Saturday's DAY_OF_WEEK is 7, and 7 % 7 == 0 moves the next day to a new row.
			curlNum = (sunday % 7) == 0 ? curlNum + 1 : curlNum;// 计算余数，是否是新的一行
			index++;
			calendar.add(Calendar.DATE, 1);// 循环添加
		}
		// 画表格线
		canvas.drawLine(0, tempY, viewWidth, tempY, linePaint);
		// The second line sits below the last row; the first sits just under the weekday header.
		tempY = rowHeight + beginheight + headerHeight * 2;
		canvas.drawLine(0, tempY, viewWidth, tempY, linePaint);
		// Reported once per setServerCurrentTime call, after the loop has settled selectedIndex
		// and startIndex for this pass.
		if (listener != null && pendingCallback) {
			pendingCallback = false;
			listener.onInitialSelected(selectedIndex-startIndex);
		}
	}
	
	private boolean isDisabled(int index, int validIndex) {
		// Cells before the first valid date are always disabled.
		if (index < validIndex) {
			return true;
		}

		if (invalidDates != null) {
			int size = invalidDates.size();
			for (int i = 0; i < size; i++) {
				// Matches a day's offset from today. While startIndex is still -1, any non-empty
				// list disables the cell.
				if (index == invalidDates.get(i) + startIndex||startIndex == -1) {
					return true;
				}
			}
		}

		return false;	
	}

	/**
	 * 计算出日历显示的高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Computes the height only once. dateList has to be built here before taps or draws read
		// it.
		if (measuredHeight == 0.0f) {
			String tempTime = !StringUtils.isEmpty(serverCurrentTime) ? serverCurrentTime
					: DateUtil.today();
			calendar = DateUtil.parseDate(tempTime, "yyyy-MM-dd HH:mm:ss");
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			calendar.add(Calendar.DATE, -(day - 1));
			Paint.FontMetrics fm = dayPaint.getFontMetrics();
			float beginHeight = (int) Math.ceil(fm.descent - fm.ascent);
			float lastY = beginHeight;
			dateList.clear();
			// 展示两行的
			int tempRow = 1;
			// Walks the same fourteen days as onDraw, starting from the same Sunday, so dateList
			// lines up with the cell indexes.
			while (tempRow <= 2) {
				SimpleDateFormat dateFromater = new SimpleDateFormat(
						"yyyy-MM-dd");
				String dateString = dateFromater.format(calendar.getTime());
				dateList.add(dateString);
				Paint.FontMetrics fm2 = dayPaint.getFontMetrics();
				float rowHeight = (int) Math.ceil(fm2.descent - fm2.ascent);
				day = calendar.get(Calendar.DAY_OF_WEEK);
				lastY = beginHeight
						+ (rowHeight + headerHeight) * (tempRow);
				tempRow = (day % 7) == 0 ? tempRow + 1 : tempRow;
				calendar.add(Calendar.DATE, 1);
			}
			// After the loop, lastY is beginHeight plus two row pitches. One more headerHeight
			// leaves room below the second row.
			measuredHeight = lastY + headerHeight;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) measuredHeight);
	}

	public void setServerCurrentTime(String currentTime) {
		// Set even for an empty time, so the next draw reports the initial selection. An empty
		// value keeps any earlier time.
		pendingCallback = true;
		if (!StringUtils.isEmpty(currentTime)) {
			this.serverCurrentTime = currentTime;
		}
		invalidate();
	}

	private int getIndexAt(float xPos, float yPos) {
		// The column is ceil(x / cellWidth) - 1 and the row is ceil(y / rowHeight) - 1, where row
		// 0 is the weekday header. For example, with cellWidth 100 and rowHeight 45, a tap at
		// (250, 60) gives column 2, row 1, index 9.
		return (int) (Math.ceil(xPos / (cellWidth))-1 + (Math.ceil(yPos / rowHeight)-1) * 7);
	}

	private void setSelect(int index) {
		// Accepts only indexes 7 to 20, the two date rows. Subtracting 7 drops the header row, so
		// 9 becomes cell 2.
		if (index > 6 && index < 21) {
			index -= 7;
			//如果是无效日期则不能选中
			if(isDisabled(index, getValidDateIndex())){
				return;
			}
			selectedIndex = index;
			selectChanged = true;
			invalidate();
		}
		
	}
	public boolean isSelectChanged() {
		return selectChanged;
	}

	public String getSelectDate() {
		// Falls back to the strip's first date, or to an empty string before onMeasure has run.
		if (selectedIndex >= 0 && dateList.size() > selectedIndex)
			return dateList.get(selectedIndex);
		return dateList.isEmpty() ? "" : dateList.get(0);
	}
	public int getSelectItemPosition() {
		return selectedIndex;
	}
	public int getTodayItemPosition(){
		return startIndex;
	}
	/**
	 * 设置选中的日期
	 * @param date
	 */
	public void setSelectDate(String date){
		selectDate = date;
	}
	/**
	 * 获取第一个可用的日期所在的位置
	 */
	private int getValidDateIndex(){
		// Takes the date part of startValidDate, or else of serverCurrentTime, and returns its
		// position in dateList. It returns 0 when neither is set or the date is outside the strip,
		// so then no cell is disabled for being too early.
		String validDate = "";
		if(!StringUtils.isEmpty(startValidDate)){
			validDate = DateUtil.getDatePart(startValidDate);
		}else if(!StringUtils.isEmpty(serverCurrentTime)){
			validDate = DateUtil.getDatePart(serverCurrentTime);
		}
		
		if(!StringUtils.isEmpty(validDate)){
			int i,size = dateList.size();
			for(i=0;i<size;i++){
				if(validDate.equals(dateList.get(i))){
					return i;
				}
			}
		}
		
		return 0;
	}
	
	public void setInValidDate(List<Integer> invalidDates){
		this.invalidDates = invalidDates;
	}
	/**
	 * 将此日期设置为第一个可用的日期
	 * @param date
	 */
	public void setStartValidDate(String date){
		this.startValidDate = date;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int position = getIndexAt(event.getX(), event.getY());
			setSelect(position);
			break;
		}
		// Only ACTION_DOWN selects. The return value comes from View's own handling.
		return super.onTouchEvent(event);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

}
