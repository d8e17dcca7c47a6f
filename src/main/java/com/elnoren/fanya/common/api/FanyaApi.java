/*
 * Delegates to ApiUrls.getLoginWebUrl, so both return the same web login URL.
 */
package com.elnoren.fanya.common.api;

import com.elnoren.mobile.ApiUrls;

/**
 * 网页端的接口地址
 */
public class FanyaApi {

    public static String getLoginWebUrl() {
        return ApiUrls.getLoginWebUrl();
    }
}
