/*
 * Contract for DELETE request builders: METHOD fixes the Volley verb, and createUrl supplies the
 * full address.
 */
package com.telrilor.webike.network.RequestUtil;

import com.android.volley.Request;

public interface IDeleteRequestBuilder {
    int METHOD = Request.Method.DELETE;

    /*通过方法 构建自定义的URL*/
    String createUrl();
}
