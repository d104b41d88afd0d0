// Stand-in for the Facebook SDK 3 graph user (sign-in services are not rebuilt here).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
