package shz.msg;

/**
 * 客户端错误信息,codes范围为400-499
 */
public enum ClientFailure implements ClientFailureMsg {
    BAD_REQUEST(400, "错误请求"),
    UNAUTHORIZED(401, "身份未认证"),
    PAYMENT_REQUIRED(402, "保留"),
    FORBIDDEN(403, "拒绝访问"),
    NOT_FOUND(404, "资源不存在"),
    /**
     * Indicates that the method is not allowed for the requested URL.
     * <p>
     * 请求行中指定的请求方法不能被用于请求相应的资源
     */
    BAD_METHOD(405, "请求方法被禁用"),
    /**
     * Indicates that the resource identified by this request is only capable of
     * generating response entities which have content characteristics which
     * are not acceptable according to the accept headers sent in the request.
     * <p>
     * 根据资源支持，没有可行的内容特性
     */
    NOT_ACCEPTABLE(406, "不支持的内容特性"),
    PROXY_AUTH(407, "代理身份未认证"),
    CLIENT_TIMEOUT(408, "发送超时"),
    CONFLICT(409, "请求冲突"),
    GONE(410, "资源被永久删除"),
    LENGTH_REQUIRED(411, "缺少Content-Length"),
    PRECON_FAILED(412, "请求信息先决条件错误"),
    ENTITY_TOO_LARGE(413, "请求实体过大"),
    REQ_TOO_LONG(414, "请求URI过长"),
    UNSUPPORTED_TYPE(415, "不支持的媒体格式"),
    /**
     * 访问过于频繁或并发数过高
     */
    TOO_MANY_REQUESTS(429, "服务器繁忙，请稍后再试"),
    /**
     * Entries from here on have no HTTP status of their own; the one-argument constructor files
     * them all under 400, so a code does not identify a single entry.
     */
    MISSING_ID("缺少id"),
    MISSING_BODY("缺少数据"),
    RPC_MISSING_CLASS_NAME_OR_METHOD_NAME("RPC调用缺少类名或方法名"),
    INVALID_TOKEN("无效token"),
    ;

    private final int code;
    private final String msg;

    ClientFailure(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Keeps every constant inside the 400-499 range promised for this enum by defaulting to 400.
     */
    ClientFailure(String msg) {
        this(400, msg);
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String msg() {
        return msg;
    }
}
