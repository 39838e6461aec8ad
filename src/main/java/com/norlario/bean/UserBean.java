/*
 * Models the third part of the login result: a session token together with the user's identity and
 * verification fields. Unlike the read-only beans nearby, every field has a setter, so the object
 * can be built or changed in code as well as parsed. The outer class holds nothing itself and only
 * groups the nested types.
 */
package com.norlario.bean;

/**
 * 用户; Third 是登录返回的 "third" (保存在 DBUserBean 的 extJson 中)
 */
public class UserBean {

    /**
     * Pairs the token string with the user record. Both stay null until they are set or parsed.
     */
    public static class Third {
        private String userToken ;
        private UserInfo userInfo ;

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * id 即 vipId; 认证状态 0 未认证 1 通过 2 审核中 3 未通过; state 0 黑名单 1 正常
         */
        public static class UserInfo {
            private int id ;
            /**
             * The three auth fields and state are ints, so absent values read as 0. Under the
             * codes above, 0 means unverified and blacklisted, so missing data is not a neutral
             * value.
             */
            private int imgAuth ;
            private int driverAuth ;
            private int idAuth ;
            private int state ;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getImgAuth() {
                return imgAuth;
            }

            public void setImgAuth(int imgAuth) {
                this.imgAuth = imgAuth;
            }

            public int getDriverAuth() {
                return driverAuth;
            }

            public void setDriverAuth(int driverAuth) {
                this.driverAuth = driverAuth;
            }

            public int getIdAuth() {
                return idAuth;
            }

            public void setIdAuth(int idAuth) {
                this.idAuth = idAuth;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
