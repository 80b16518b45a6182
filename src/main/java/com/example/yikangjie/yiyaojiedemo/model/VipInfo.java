/*
 * Models a VIP-info reply as an int code, a message and a nested data object with expiry time,
 * office name and logo, user id and name, and a list of Rule entries. VipCenterActivity fills it
 * with Gson and reads it through the getters, and @Keep keeps both classes from being stripped or
 * renamed when shrinking runs.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VipInfo {

    private int code;
    private VipInfoData data;
    private String msg;

    /**
     * As a non-static inner class, every VipInfoData instance belongs to an enclosing VipInfo.
     */
    @Keep
    public class VipInfoData {

        /**
         * VipCenterActivity shows the expiry row only when this is above zero, so an absent value
         * (0) hides it.
         */
        private long expireTime;
        private String logo;
        private String officeName;
        private List<Rule> ruleList;
        private String userId;
        private String userName;

        public long getExpireTime() {
            return expireTime;
        }

        public String getLogo() {
            return logo;
        }

        public String getOfficeName() {
            return officeName;
        }

        public List<Rule> getRuleList() {
            return ruleList;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setOfficeName(String officeName) {
            this.officeName = officeName;
        }

        public void setRuleList(List<Rule> ruleList) {
            this.ruleList = ruleList;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public int getCode() {
        return code;
    }

    public VipInfoData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(VipInfoData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
