package com.welrinor.yixuebangbang.midatix.utils;

/**
 * The fields are private and have no accessors. ERes and EData are inner classes that need an
 * enclosing instance.
 */
public class EvalRes {
    // error, success ...
    private int error;
    // result data
    private ERes result;
    // message
    private String message;

    public class ERes {
        // return data
        private EData data;
    }

    public class EData {
        // login token
        private String token;
        // access expiration
        private int expired;
    }
}
