// Stand-in for the Facebook SDK 3.x (com.facebook.model.GraphUser): a Facebook user's profile.
package com.facebook.model;

public interface GraphUser {
    Object getProperty(String propertyName);
}
