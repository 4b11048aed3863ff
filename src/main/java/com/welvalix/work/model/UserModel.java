/*
 * Worker profile with phone, ID card, name, photo, password, push alias and tags, and rating; most
 * string fields default to empty.
 */
package com.welvalix.work.model;

import com.google.gson.annotations.Expose;

import java.util.HashSet;

public class UserModel extends BaseModel {
    public static final String loginName = "login.key";

    /**
     * Gson skips static fields by default, so this key is not read from or written to JSON either
     * way.
     */
    @Expose(deserialize = false)
    public static final String key = "UserModel.key";
    public String telephone = "";
    public String idCard = "";
    public String idCardWithStar = "";
    public String workerName = "";
    public String flag = "";
    public String photoUrl = "";
    public String userPsd = "";
    public String push_alias;//推送别名
    public HashSet<String> push_tags;//推送标签
    public UserModel data;
    public String photoType = "";
    /**
     * Holds the placeholder text "暂无评分" until a rating is assigned.
     */
    public String rate ="暂无评分";

}
