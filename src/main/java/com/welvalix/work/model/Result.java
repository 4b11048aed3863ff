/*
 * Serializable code and message pair; both stay null until assigned.
 */
package com.welvalix.work.model;

import java.io.Serializable;

/**
 *  通用的错误信息.
 *
 *
 **/

public class Result implements Serializable {

    public String code;

    public String message;

}
