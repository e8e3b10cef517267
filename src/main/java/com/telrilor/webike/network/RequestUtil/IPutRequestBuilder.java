/*
 * Contract for PUT request builders: METHOD fixes the verb, createUrl gives the address, and
 * createParameters gives the same kind of string map used for POST.
 */
package com.telrilor.webike.network.RequestUtil;

import com.android.volley.Request;

import java.util.Map;

public interface IPutRequestBuilder {
    int METHOD = Request.Method.PUT;
    /*通过方法 构建自定义的URL*/
    String createUrl();

    /*Volley可通过Map来传递一个POST request的param*/
    Map<String, String> createParameters();
}
