package com.sobot.callbase.utils;

/**
 * 字符串工具，同 com.sobot.utils.SobotStringUtils
 * The same string helpers as com.sobot.utils.SobotStringUtils, under this package's name.
 */
public class SobotStringUtils extends com.sobot.utils.SobotStringUtils {
}
