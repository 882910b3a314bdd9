/*
 * Holds the app's own broadcast action strings, grouped under Action, for activity resume,
 * activity stop and a keep-service action.
 */
package com.example.hp.xinmimagicmed.Common;

public class Constant {
    public static class  Action {
        //活动进入前台
        public static final String ACTIVITY_RESUME = "com.example.hp.xinmimagicmed.Common.ACTIVITY_RESUME";
        //活动退入后台
        public static final String ACTIVITY_STOP = "com.example.hp.xinmimagicmed.Common.ACTIVITY_STOP";

        public static final String KEEP_SERVICE_ACTION = "com.example.hp.xinmimagicmed.Common.KEEP_SERVICE_ACTION";
    }
}
