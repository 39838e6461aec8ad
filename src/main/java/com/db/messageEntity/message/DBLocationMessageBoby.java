/*
 * A location message holding coordinates, a place name and an address. It also holds an image
 * known by local path and remote url, with a width and height. The constructor tags the base
 * entity with TYPE_LOCATION.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;

import java.io.Serializable;

public class DBLocationMessageBoby extends BaseMessageEntity implements Serializable {
    private String address;
    /**
     * height and width are ints that read 0 until set.
     */
    private int height;
    /**
     * Primitive doubles read 0.0 until set, and 0.0 is also a valid coordinate, so an unset value
     * cannot be told apart from a real one.
     */
    private double latitude;
    /**
     * The local path and the remote url of the image are set independently; either may be null
     * while the other is filled.
     */
    private String locationImagePath;
    private String locationImageUrl;
    private double longitude;
    private String name;
    private int width;

    public DBLocationMessageBoby() {
        // Tagged at construction, so every instance is a location message before any field is set.
        setChatMessageType(DBChatMessageType.TYPE_LOCATION);
    }

    public String getAddress() {
        return this.address;
    }

    public int getHeight() {
        return this.height;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public String getLocationImagePath() {
        return this.locationImagePath;
    }

    public String getLocationImageUrl() {
        return this.locationImageUrl;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    public int getWidth() {
        return this.width;
    }

    public void setAddress(String address2) {
        this.address = address2;
    }

    public void setHeight(int height2) {
        this.height = height2;
    }

    public void setLatitude(double latitude2) {
        this.latitude = latitude2;
    }

    public void setLocationImagePath(String locationImagePath2) {
        this.locationImagePath = locationImagePath2;
    }

    public void setLocationImageUrl(String locationImageUrl2) {
        this.locationImageUrl = locationImageUrl2;
    }

    public void setLongitude(double longitude2) {
        this.longitude = longitude2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setWidth(int width2) {
        this.width = width2;
    }
}
