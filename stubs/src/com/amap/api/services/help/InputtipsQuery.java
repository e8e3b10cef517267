/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (input tips).
 */
package com.amap.api.services.help;

/**
 * A keyword and the city to look for it in.
 */
public class InputtipsQuery {

    final String mKeyword;
    final String mCity;

    public InputtipsQuery(String keyword, String city) {
        mKeyword = keyword;
        mCity = city;
    }
}
