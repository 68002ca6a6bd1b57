package cn.m4399.recharge.provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 支付通道常量
 */
public class PayCONST {
    /**
     * 短信通道：电信 79、联通 80、移动 84
     */
    public static final Set<Integer> SMS_SET = new HashSet<Integer>(Arrays.asList(79, 80, 84));
    /**
     * 点卡通道
     */
    public static final Set<Integer> CARD_SET = new HashSet<Integer>(Arrays.asList(72, 73, 74, 75, 222));
}
