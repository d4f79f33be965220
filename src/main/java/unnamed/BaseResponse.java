package unnamed;

/**
 * The common shape of a server answer: its result code, whether that code means success, its
 * message and its payload. Java, so that Kotlin callers may read isSuccess() as a property too.
 */
public abstract class BaseResponse {

    public abstract String code();

    public abstract Object data();

    public abstract boolean isSuccess();

    public abstract String message();
}
