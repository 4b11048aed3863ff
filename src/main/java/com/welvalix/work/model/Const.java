/*
 * String constants grouped as Const.Broadcast for broadcast action names and Const.Preference for
 * the session id key.
 */
package com.welvalix.work.model;

public class Const {

    public class Broadcast{
        public static final String ACTION_REFRESH = "action_order_refresh";
        public static final String  ACTION_OVERORDER = "action_order_over";
    }
    public class Preference {
        public static final String sessionid = "sessionid";

    }
}
