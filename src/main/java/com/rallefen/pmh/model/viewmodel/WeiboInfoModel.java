/*
 * Serializable public-field record of a weibo login: type, account and status code, all kept as
 * strings.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

public class WeiboInfoModel  implements Serializable {
    private static final long serialVersionUID = -934872545767807049L;
    /**
     * 微博类型
     */
    public String WeiboType;
    /**
     * 微博登录账号
     */
    public String WeiboAccount;
    /**
     * 状态码
     */
    public String StatusCode;

}
