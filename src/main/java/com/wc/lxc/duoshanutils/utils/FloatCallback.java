package com.wc.lxc.duoshanutils.utils;

/**
 * Four actions a caller triggers; implementers handle each one.
 */
public interface FloatCallback {

    void doStart();

    void doStop();

    void doContinu();

    void doBack();
}
