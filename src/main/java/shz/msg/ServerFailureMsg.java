/*
 * requireNon throws PRException with a formatted message when its condition holds, and returns
 * otherwise.
 */
package shz.msg;

import shz.PRException;

/**
 * 服务端错误信息
 */
public interface ServerFailureMsg {
    /**
     * 条件成立时抛出以格式化信息为内容的异常
     */
    static void requireNon(boolean condition, String format, Object... args) {
        if (condition) throw new PRException(String.format(format, args));
    }
}
