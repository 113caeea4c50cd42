/*
 * A platform account's info: id, platform, name and picture.
 */
package com.wa.sdk.user.model;

/**
 * 账号信息
 */
public class WAUser {
    /**
     * A mutable bean with no checks: every field starts null, and any string, including null, can
     * be set.
     */
    private String id;
    private String platform;
    private String name;
    private String picture;

    public WAUser() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }

    @Override
    public String toString() {
        // Prints every field, with unset ones shown as the text null; getAccountInfo in WAIUser
        // answers with this type.
        return "WAUser{id='" + id + "', platform='" + platform + "', name='" + name + "', picture='" + picture + "'}";
    }
}
