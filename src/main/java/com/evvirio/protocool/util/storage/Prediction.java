/*
 * Holds two public strings, p and c, both set together by the constructor.
 */
package com.evvirio.protocool.util.storage;

public class Prediction {

    public String p;
    public String c;

    public Prediction(String p, String c) {
        this.p = p;
        this.c = c;
    }

}
