/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which can't be had here: the tag manager's result.
 */
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String status;
    }
}
