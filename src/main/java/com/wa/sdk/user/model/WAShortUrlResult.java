/*
 * A short URL the server made for an H5 page, such as the user-center notice.
 */
package com.wa.sdk.user.model;

/**
 * 短链接结果（用户中心公告等H5链接）
 */
public class WAShortUrlResult {
    private final String shortUrl;

    public WAShortUrlResult(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getShortUrl() { return shortUrl; }

    @Override
    public String toString() {
        return "WAShortUrlResult{shortUrl='" + shortUrl + "'}";
    }
}
