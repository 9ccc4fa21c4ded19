/*
 * Serializable bag of public fields describing a signed-in user (account, contact, points, avatar,
 * login and weibo state, real name), read and written directly with no accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
    private static final long serialVersionUID = 881241803336722261L;
    /**
     * 用户ID
     */
    public String UserId;
    /**
     * 登录用户账号
     */
    public String UserAccount;

    /**
     * 用户密码
     */
    public String UserPWD;
    /**
     * 用户手机号
     */
    public String Mobile;
    /**
     * 用户当前积分
     */
    public Integer CurrentPoint;
    /**
     * 用户头像
     */
    public String UserImage;
    /**
     * 手机应用程序的签名实例
     */
    public String AppSign;
    /**
     * 登录状态
     */
    public Integer LoginStatus;
    /**
     * 微博类型
     */
    public Integer WeiboType;
    /**
     * Integer rather than int, so a value that was never set stays null.
     */
    public Integer IsConfirmAddCard;
    public Integer Sex;
    /**
     * 真实姓名
     */
    public String RealName;
    /**
     * Prints seven fields; AppSign, WeiboType, IsConfirmAddCard, Sex and RealName are left out,
     * and the id appears under the label UserID.
     */
    @Override
    public String toString() {
        return "UserInfoModel [UserID=" + UserId + ", UserAccount="
                + UserAccount + ", UserPWD=" + UserPWD + ", Mobile=" + Mobile
                + ", CurrentPoint=" + CurrentPoint + ", UserImage="
                + UserImage + ", LoginStatus=" + LoginStatus + "]";
    }
}
