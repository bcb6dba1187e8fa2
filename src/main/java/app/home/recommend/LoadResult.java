/*
 * Holds a status code with a message on error or data on success; the success and error factories
 * each fill only one of the two.
 */
package app.home.recommend;

public class LoadResult<T> {

    /**
     * Only Status.SUCCESS or Status.ERROR come from the factories; any other value makes both
     * isError and isSuccess return false.
     */
    public final int status;
    public final String message;
    public final T data;

    public LoadResult(int status, String message, T data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    // the data argument is ignored, an error result never carries data
    public static <T> LoadResult<T> error(String message, T data) {
        return new LoadResult<>(Status.ERROR, message, null);
    }

    public static <T> LoadResult<T> success(T data) {
        return new LoadResult<>(Status.SUCCESS, null, data);
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public T getData() {
        return data;
    }

    public static class Status{
        public static final int SUCCESS = 1;
        public static final int ERROR = 2;
    }

}
