package com.welvalix.work.model;

/**
 * BaseModel response whose data payload is left untyped as Object.
 */
public class StringData extends BaseModel {
    public Object data;
}
