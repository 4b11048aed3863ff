package com.welvalix.work.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that reads server replies: numbers the server sends as "" or bad text become 0
 * instead of failing the whole parse.
 */
public class ReplyGson {

    public static Gson genGson() {
        return new GsonBuilder()
                .registerTypeAdapter(int.class, new BadIntegerDeserializer())
                .registerTypeAdapter(Integer.class, new BadIntegerDeserializer())
                .registerTypeAdapter(double.class, new BadDoubleDeserializer())
                .registerTypeAdapter(Double.class, new BadDoubleDeserializer())
                .create();
    }
}
