/*
 * Holds a single mutable public static int, num, which starts at 8.
 */
package com.belrenix.redenvelope.util;

/**
 * 公用的静态变量
 */
public class PublicWay {

    public static int num = 8;// 每行显示的最大个数
}
