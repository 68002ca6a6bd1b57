/*
 * User for online games that carries a token, name, uid and server. It overrides the base getters
 * for token, name and server and leaves uid to the base class.
 */
package cn.m4399.recharge.model.order.usertype;

/**
 * 在线游戏用户
 */
public final class OnlineUser extends User {
    private String token; // 用户token
    private String uname; // 用户名
    private String server; // 用户所在区服

    /**
     * The no-argument form fills each field with its own name in parentheses, and toString prints
     * that text.
     */
    public OnlineUser() {
        token = "(token)";
        uname = "(uname)";
        uid = "(uid)";
        server = "(server)";
    }

    /**
     * The uid goes to the User constructor; the other three values are kept here.
     */
    public OnlineUser(String tokenStr, String unameStr, String uidStr, String serverStr) {
        super(uidStr);
        token = tokenStr;
        uname = unameStr;
        server = serverStr;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUname() {
        return uname;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("OnlineUser: [");
        builder.append(token).append(", ");
        builder.append(uname).append(", ");
        builder.append(uid).append(", ");
        builder.append(server).append("]");

        return builder.toString();
    }
}
