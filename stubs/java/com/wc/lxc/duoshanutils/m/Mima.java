/*
 * Stand-in for the app's own string decoder, which the first commit lacks. The app hides its own
 * strings with it, so this decodes nothing: every call is refused, and no typed code passes the
 * activation check.
 */
package com.wc.lxc.duoshanutils.m;

public class Mima {

    public static String jieMi(String msg, String passwd) {
        throw new UnsupportedOperationException("Mima is a stand-in: it decodes nothing");
    }
}
