/*
 * Base user whose token, name and server getters return null. The four-argument newInstance
 * returns an OnlineUser, and the uid-only one returns a ConsoleUser.
 */
package cn.m4399.recharge.model.order.usertype;

/**
 * 支付用户基类
 */
public class User {
    protected String uid; // 用户 uid

    /**
     * Leaves uid null until setUid is called.
     */
    public User() {
    }

    public User(String uid) {
        this.uid = uid;
    }

    public static User newInstance(String token, String uname, String uid, String server) {
        return new OnlineUser(token, uname, uid, server);
    }

    public static User newInstance(String uid) {
        return new ConsoleUser(uid);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return null;
    }

    public String getUname() {
        return null;
    }

    public String getServer() {
        return null;
    }
}
