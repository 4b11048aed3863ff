package com.welvalix.work.model;

import java.text.SimpleDateFormat;

public class SimpleBean {
    public class SimpleResult {
        public String code;//": "3",
        public String message;//": "取消验证成功！"
    }
    public SimpleDateFormat result;
    /**
     * The payload is kept as a plain string, not a nested object.
     */
    public String data;
}
