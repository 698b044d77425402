// Stand-in for the Hiido analytics SDK: the app's source of the current user id.
package com.yy.hiidostatis.api;

public interface e {
    long getCurrentUid();
}
