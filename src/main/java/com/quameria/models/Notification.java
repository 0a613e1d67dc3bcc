/*
 * Serializable notification model with public fields. creatorMno and creatorDP are copied from
 * Constants.user whenever an instance is built, so Constants.user must be non-null at construction
 * or the constructor throws.
 */
package com.quameria.models;

import com.quameria.utils.Constants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Notification  implements Serializable, Comparable<Notification> {
    public Notification() { }
    public String title = "";
    public String msg = "";
    public String time2Display = "";
    public String type = "";
    public String notificationID = "";
    public Long lastUpdated = System.currentTimeMillis();
    public Map<String, String> notificationFor = new HashMap<>();
    public Map<String, String> seenBy = new HashMap<>();
    public String jobPostID = "";
    public String creatorMno = Constants.user.userId;
    public String creatorDP =  Constants.user.DP_URL;

    // Most recently updated first
    @Override
    public int compareTo(Notification another) {
        int a = 0;
        try {
            Long compareQuantity = another.lastUpdated;
            // Sorts by lastUpdated in descending order, as Job does; a null on either side is
            // caught and returns 0.
            a =compareQuantity.compareTo(this.lastUpdated);
        } catch (Exception e) {
        }
        return a;
    }
}
