/*
 * Unchecked exception that carries either a message or a wrapped cause; of(cause) is a static
 * shorthand for the cause constructor.
 */
package shz;

/**
 * 运行时异常
 */
public class PRException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PRException(String message) {
        super(message);
    }

    public PRException(Throwable cause) {
        super(cause);
    }

    public static PRException of(Throwable cause) {
        return new PRException(cause);
    }
}
