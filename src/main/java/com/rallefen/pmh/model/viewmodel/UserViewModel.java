package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user as the app keeps it in the session-state preferences: the server's
 * UserInfo, the bound Weibo accounts and how the user logged in (0 account or mobile, else a
 * Weibo login).
 */
public class UserViewModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public UserInfoModel UserInfo;
    public List<WeiboInfoModel> WeiboList;
    public int LoginType;
    public Integer hasNewCard;
    public String RealName;
    public int Sex;

    @Override
    public String toString() {
        return "UserViewModel [UserInfo=" + UserInfo + ", LoginType=" + LoginType + ", hasNewCard=" + hasNewCard + "]";
    }
}
