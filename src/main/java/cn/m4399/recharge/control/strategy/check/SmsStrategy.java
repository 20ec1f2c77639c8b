/*
 * Adds nothing: SMS orders use PayStrategy's checks unchanged.
 */
package cn.m4399.recharge.control.strategy.check;

public class SmsStrategy extends PayStrategy {
}
