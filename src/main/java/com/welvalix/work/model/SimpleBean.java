/*
 * Response holding a code-and-message result and a plain string data payload.
 */
package com.welvalix.work.model;

public class SimpleBean {
    public class SimpleResult {
        public String code;//": "3",
        public String message;//": "取消验证成功！"
    }
    public SimpleResult result;
    public String data;
}
