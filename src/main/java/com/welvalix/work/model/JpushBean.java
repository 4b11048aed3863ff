/*
 * Push payload carrying a jump URL and jump type.
 */
package com.welvalix.work.model;

/**
 * push bean
 */
public class JpushBean {

    public String jumpUrl;
    public String jumpType;
}
