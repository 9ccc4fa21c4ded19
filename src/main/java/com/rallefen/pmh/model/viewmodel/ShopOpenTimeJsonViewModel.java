/*
 * Holds a shop's open-time schedules for a 14-day booking calendar and answers which days and
 * times can be ordered. OpenTimeList holds a default schedule at index 0 plus one schedule per
 * entry in ChangeLimitDays, and getOpenTimes maps a day offset (0 = today) to its schedule.
 * getForbbidenDate derives and caches the changed days whose schedule is empty.
 * getFirstAvailableDateAfterToday and isThisTimeOrderable combine those days with
 * ServerCurrentTime and the DishOrderUtils helpers.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.StringUtils;
import unnamed.DishOrderUtils;

/**
 * 餐厅营业时间
 */
public class ShopOpenTimeJsonViewModel implements Serializable {
    private static final long serialVersionUID = 5153731151588480661L;

    /**
     * 没有定义开放时间时的值
     */
    public static final int NULL_OPEN_TIME = -1;

    /**
     * 日历上可选日期的数量
     */
    private static final int DATE_COUNT_ON_CARLENDAR = 14;

    /**
     * Index 0 is the default schedule used for any day not in ChangeLimitDays; the schedule for
     * ChangeLimitDays.get(n) sits at index n + 1.
     */
    private List<List<ShopOpenTimeModel>> OpenTimeList = new ArrayList<List<ShopOpenTimeModel>>();

    /**
     * 开放时间有变动的日期偏移量，第n个日期对应OpenTimeList中第n+1项 <br>
     * 对应开放时间为空的日期即为不可选日期
     */
    private List<Integer> ChangeLimitDays = new ArrayList<Integer>();

    /**
     * Starts empty and is returned live by getCouponList.
     */
    private List<CouponSubViewModel> CouponList = new ArrayList<CouponSubViewModel>();
    private String ChartRoomDescription;
    private String IsChartRoom;
    /**
     * Reference time for every availability check here. isThisTimeOrderable reads it as yyyy-MM-dd
     * HH:mm:ss, so no device clock is consulted.
     */
    private String ServerCurrentTime;
    /**
     * Cache filled by getForbbidenDate on its first call with non-null ChangeLimitDays; it stays
     * null until then.
     */
    private List<Integer> mForbbidenDate;
    private int IsShopCollect;// 1是收藏 0不是收藏

    public int getIsShopCollect() {
        return IsShopCollect;
    }

    public void setIsShopCollect(int pIsShopCollect) {
        IsShopCollect = pIsShopCollect;
    }

    public List<CouponSubViewModel> getCouponList() {
        return CouponList;
    }

    public void setCouponList(List<CouponSubViewModel> pCouponList) {
        CouponList = pCouponList;
    }

    public boolean isChartRoom() {
        // True only for the exact string "1"; null or any other value is false.
        return "1".equals(IsChartRoom);
    }

    public void setChangeLimitDays(List<Integer> changeLimitDays) {
        // Does not reset mForbbidenDate, so this must be called before the first getForbbidenDate
        // call or the cached result stays stale.
        ChangeLimitDays = changeLimitDays;
    }

    public String getServerCurrentTime() {
        return ServerCurrentTime;
    }

    public void setServerCurrentTime(String serverTime) {
        ServerCurrentTime = serverTime;
    }

    public String getIsChartRoom() {
        return IsChartRoom;
    }

    public void setIsChartRoom(String isChartRoom) {
        IsChartRoom = isChartRoom;
    }

    public String getChartRoomDescription() {
        return ChartRoomDescription;
    }

    public void setChartRoomDescription(String chartRoomDescription) {
        ChartRoomDescription = chartRoomDescription;
    }

    /**
     * 取日期偏移量从今天算起。<br>
     * 0即为今天，1即为明天 依此类推<br>
     * 如果没有开放时间数据则返回空列表
     * 
     * @param pPosition 日期偏移量
     */
    public List<ShopOpenTimeModel> getOpenTimes(int pPosition) {
        List<ShopOpenTimeModel> list;
        // With no schedules at all, every day gets an empty list.
        if (OpenTimeList != null && !OpenTimeList.isEmpty()) {
            int index = getSelectedDateOpenTimePos(pPosition);
            // An index past the end falls back to the default schedule at 0. For example,
            // ChangeLimitDays [2, 5] with only two schedules sends day 5 (index 2) to index 0.
            if (index >= OpenTimeList.size()) {
                index = 0;
            }
            list = OpenTimeList.get(index);
        } else {
            // A fresh list on each call, so callers can modify it without affecting this model.
            list = new ArrayList<ShopOpenTimeModel>();
        }
        return list;
    }

    public void setOpenTimes(List<List<ShopOpenTimeModel>> openTimes) {
        if (openTimes != null) {
            // A null argument is ignored, so OpenTimeList cannot become null through this setter.
            OpenTimeList = openTimes;
        }
    }

    public boolean hasNotAcceptOrderTime() {
        // True whenever any day has its own schedule, even if that schedule is non-empty; it does
        // not check for empty schedules the way getForbbidenDate does.
        return ChangeLimitDays != null && ChangeLimitDays.size() > 0;
    }

    private int getSelectedDateOpenTimePos(int posInCarlendar) {
        // Days absent from ChangeLimitDays, or a null list, map to the default schedule at index
        // 0.
        int rst = 0;
        // 将index的限界重赋值
        if (ChangeLimitDays != null) {
            boolean containPos = ChangeLimitDays.contains(posInCarlendar);
            if (containPos) {
                // For example, ChangeLimitDays [2, 5] and posInCarlendar 5 give indexOf 1, so the
                // result is 2. For a duplicated day, the first occurrence wins.
                int posOfList = ChangeLimitDays.indexOf(posInCarlendar);
                rst = posOfList + 1;
            }
        }
        return rst;
    }

    /**
     * 禁止ordering日期（服务端传过来的 不能保证连续性 如[0，1，3，4]）<br>
     * 使用getOpenTimes取日期定位从今天算起。<br>
     * 0即为今天，1即为明天 依此类推
     */
    public List<Integer> getForbbidenDate() {
        // Computed once and cached; later changes to ChangeLimitDays or OpenTimeList are not
        // reflected.
        if (mForbbidenDate == null) {
            // When ChangeLimitDays is null, this returns null without caching, so callers must
            // handle null as "no forbidden days".
            if (ChangeLimitDays != null) {
                mForbbidenDate = new ArrayList<Integer>();
                for (int pos = 0; pos < ChangeLimitDays.size(); pos++) {
                    List<ShopOpenTimeModel> times = getOpenTimes(ChangeLimitDays.get(pos));
                    // A changed day counts as forbidden only when its schedule is empty. For
                    // example, with OpenTimeList [A, [], B] and ChangeLimitDays [2, 5], day 2 is
                    // forbidden and day 5 is not.
                    if (times == null || times.size() == 0) {
                        mForbbidenDate.add(ChangeLimitDays.get(pos));
                    }
                }
            }
        }
        return mForbbidenDate;
    }

    /**
     * 获取第一个有开放时间的日期的开放时间段
     */
    public List<ShopOpenTimeModel> getFirstAvailableOpenTimes() {
        // The scan length shrinks as the day-of-week number grows: if getDayOfWeek returns 3,
        // offsets 0 to 10 are checked.
        int currentDayOfWeek = DateUtil.getDayOfWeek(ServerCurrentTime);
        int dayToCount = DATE_COUNT_ON_CARLENDAR - currentDayOfWeek;

        List<ShopOpenTimeModel> array;
        for (int i = 0; i < dayToCount; i++) {
            array = getOpenTimes(i);
            if (array != null && array.size() != 0) {
                return array;
            }
        }
        // Returned when no offset in range has any time slots.
        return new ArrayList<ShopOpenTimeModel>();
    }

    /**
     * 获取第一个可用的日期 该方法会参考当前时间，并非获取第一个服务端给出的可选日期，只是获取当天之后的第一个可选日期
     * 
     * @return 获取第一个可用日期如果没有就返回-1，如果是今天就返回0
     * @param currentDate 2011-11-11
     * @param pOpenTimeViews 该时间段的信息
     */

    public int getFirstAvailableDateAfterToday(String currentDate, List<ShopOpenTimeViewModel> pOpenTimeViews) {
        int nextAvailableDate = 0;
        // A null list, when ChangeLimitDays is absent, takes the no-forbidden-days branch.
        List<Integer> forbiddenOrderTimes = getForbbidenDate();
        // With no forbidden days, day 1 is returned whenever today has no slot, without checking
        // tomorrow's schedule.
        if (forbiddenOrderTimes == null || forbiddenOrderTimes.size() == 0) {
            boolean hasTodayAvailableTimes = !StringUtils.isEmpty(DishOrderUtils.findAvailableTime(currentDate,
                    pOpenTimeViews, true));
            if (!hasTodayAvailableTimes) {
                nextAvailableDate = 1;//无不订餐日，今天又有无时段，所以明天可用
            } else {
                nextAvailableDate = 0;//无不订餐日，今天有可用时段，所以今天可用
            }
        } else {
            // When today itself is forbidden, pOpenTimeViews is not consulted.
            if (forbiddenOrderTimes.contains(0)) {
                nextAvailableDate = getFirstAvailableDateAfter(currentDate, forbiddenOrderTimes);
            } else {
                // Today is not forbidden, so today's slots decide: any slot found by
                // findAvailableTime gives 0, otherwise the scan starts from tomorrow.
                boolean hasTodayAvailableTimes = !StringUtils.isEmpty(DishOrderUtils.findAvailableTime(currentDate,
                        pOpenTimeViews, true));
                if (!hasTodayAvailableTimes) {
                    nextAvailableDate = getFirstAvailableDateAfter(currentDate, forbiddenOrderTimes);
                } else {
                    nextAvailableDate = 0;
                }
            }
        }

        return nextAvailableDate;
    }

    /**
     * 获取服务器当前时间算起的偏移量
     * 
     * @return default -1
     */
    private int getFirstAvailableDateAfter(String today, List<Integer> forbiddenOrderTimes) {
        int currentDayOfWeek = DateUtil.getDayOfWeek(today);
        int dayToCount = DATE_COUNT_ON_CARLENDAR - currentDayOfWeek;

        // Stays -1 when every offset in range is forbidden.
        int index = -1;
        // Starts at 1, skipping today, and includes dayToCount. For example, forbidden [0, 1, 3]
        // with getDayOfWeek giving 3 (dayToCount 11) returns 2.
        for (int i = 1; i <= dayToCount; i++) {
            if (!forbiddenOrderTimes.contains(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 预定时间的判断.<br/>
     * <br/>
     * 预定时间必须满足下列条件：
     * <UL>
     * <LI>预定时间不早于服务器当前时间</li>
     * <LI>预定时间需要在30分钟后的时间段内</li>
     * <LI>预定时间所在日期不在不可预定时间范围内</li>
     * </ul>
     * 
     * @param time 格式【yyyy-MM-dd HH:mm:ss】
     * @return true 可用，false 不可使用
     */
    public boolean isThisTimeOrderable(String time) {
        // 不早于服务器当前时间
        if (!DateUtil.isNotBefore(time, ServerCurrentTime, "yyyy-MM-dd HH:mm:ss")) {
            // The requested time is earlier than ServerCurrentTime.
            return false;
        }
        // Used as the day offset for getForbbidenDate and getOpenTimes, so it must count from the
        // server date with 0 for today; negative results are rejected below.
        int day = DateUtil.daysBetween(time, ServerCurrentTime, "yyyy-MM-dd");
        // 所选在可选区间内
        List<Integer> list2 = getForbbidenDate();
        // A null forbidden list skips only the forbidden check; the negative-day check still
        // applies.
        if ((list2 != null && list2.contains(day)) || day < 0) {
            return false;
        }
        // Turns the schedule for that day offset into the view form that the DishOrderUtils time
        // checks take.
        List<ShopOpenTimeViewModel> times = DishOrderUtils.convertToOpenTimeViews(getOpenTimes(day));
        String selectTime = DateUtil.getTimePart(time);
        // 符合时间段
        boolean tmpBool;
        // 取半小时后时间
        String halfTime = DateUtil.addMinutes(ServerCurrentTime, 30, "yyyy-MM-dd HH:mm:ss");
        // 以下取的是30分钟后的可用开放时间
        List<ShopOpenTimeViewModel> tmpViews = new ArrayList<ShopOpenTimeViewModel>();
        for (ShopOpenTimeViewModel time1 : times) {
            tmpBool = DishOrderUtils.isNotAfter(halfTime, time);
            if (tmpBool) {
                tmpViews.add(time1);
            }
        }
        times = tmpViews;
        if (times != null && DishOrderUtils.containsTime(selectTime, times)) {
            return true;
        }
        return false;
    }
}
