/*
 * User that holds only a uid, for console games; the no-argument form uses an empty uid, and
 * toString tags the value as a console uid.
 */
package cn.m4399.recharge.model.order.usertype;

public final class ConsoleUser extends User {

    public ConsoleUser() {
        uid = "";
    }

    public ConsoleUser(String uid) {
        super(uid);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ConsoleUser: [ ");
        builder.append(uid).append("(consoleUid)]");

        return builder.toString();
    }

}
