package com.dranodex.gifboom.util;

import com.dranodex.gifboom.model.User;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide map from user id to User that merges fresh copies into the cached instance, so
 * references handed out earlier see later updates.
 */
public class UserCache extends ConcurrentHashMap<String, User> {

    private static UserCache instance;

    public static UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    public User getUser(String id) {
        // A null id gives null, because ConcurrentHashMap rejects null keys.
        return id != null && containsKey(id) ? super.get(id) : null;
    }

    public void putUser(String id, User user) {
        putOrMerge(id, user);
    }

    // Merges the given user into the cached one if present, otherwise caches it
    public User putOrMerge(String id, User user) {
        User cached = getUser(id);
        if (id != null && user != null) {
            if (cached != null) {
                cached.merge(user);
                user = cached;
            } else {
                put(id, user);
            }
        } else {
            // With a null id or user nothing is stored, and the existing entry, if any, is
            // returned.
            user = cached;
        }
        return user;
    }
}
