package cn.m4399.recharge.provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PayCONST {

    /**
     * Channels paid by an SMS.
     */
    public static final Set<Integer> SMS_SET = new HashSet<>(Arrays.asList(70));

    /**
     * Channels paid by a prepaid card.
     */
    public static final Set<Integer> CARD_SET = new HashSet<>(Arrays.asList(69));
}
