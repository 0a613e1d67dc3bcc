/*
 * Serializable post model whose comments are themselves UserPost instances, forming a nested
 * thread. Likes, unlikes and tags are string maps, status defaults to A, and postedOn and
 * lastUpdated both take the creation time.
 */
package com.quameria.models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPost implements Serializable, Comparable<UserPost> {
    public UserPost() {

    }

    public String post = "";
    public String postedBy = "";
    public Long postedOn = System.currentTimeMillis();
    public Map<String, String> likedBy = new HashMap<>();
    public Map<String, String> unLikedBy = new HashMap<>();
    public Map<String, String> Tags = new HashMap<>();
    public List<UserPost> comments = new ArrayList<>();
    public String postedByName = "";
    public String postedByDP_URL = "";
    public String status = "A";
    public Long lastUpdated = System.currentTimeMillis();

    // Most recently updated first
    @Override
    public int compareTo(@NonNull UserPost another) {
        Long compareQuantity = another.lastUpdated;
        int a = 0;
        try {
            // Sorts by lastUpdated in descending order, newest first; a null on either side prints
            // the stack trace and yields 0, meaning equal.
            a = compareQuantity.compareTo(this.lastUpdated);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return a;
    }
}
