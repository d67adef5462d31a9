/*
 * Common status part of responses: code starts at -1 and isSuc is true only when code equals
 * SUCCESS (0), while isSuccess just returns the separate success flag, so the two can disagree.
 */
package com.albera.bitmarket.net.response;

public class BaseResp {
    private String what;
    private boolean success;
    private String msg;
    private String subMsg;
    /**
     * -1 keeps a response whose code was never set from counting as isSuc.
     */
    private int code = -1;
    public final int SUCCESS = 0;
    private int elapseMills;

    public int getCode() {
        return code;
    }

    public int getElapseMills() {
        return elapseMills;
    }

    public String getMsg() {
        return msg;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public String getWhat() {
        return what;
    }

    public boolean isSuc() {
        return code == SUCCESS;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setElapseMills(int elapseMills) {
        this.elapseMills = elapseMills;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    /**
     * Base for the data beans; its two public fields are inherited by each subclass.
     */
    public static class BaseDateBean {

        public int limitCount;
        public String limitMsg;
    }
}
