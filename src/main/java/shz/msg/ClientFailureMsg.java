/*
 * Contract for a client error: a numeric code paired with its message text.
 */
package shz.msg;

/**
 * 客户端错误信息
 */
public interface ClientFailureMsg {
    int code();

    String msg();
}
