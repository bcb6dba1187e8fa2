/*
 * Each instance is immutable and in exactly one of three states, chosen by the factory method that
 * created it. A loading response carries neither data nor error. An error response always has null
 * data. A success response counts as success by its state even when data is null.
 */
package app.core.lib.net;

/**
 * What a LiveData returned by a service of {@code ApiClient} holds: first a loading state, then
 * the answer's data or the error that ended the request.
 */
public class ApiResponse<T> {

    /**
     * The state codes stay private, so callers test the state only through the is methods.
     */
    private static final int LOADING = 0;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    private final int state;
    public final T data;
    public final Throwable error;

    private ApiResponse(int state, T data, Throwable error) {
        this.state = state;
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResponse<T> loading() {
        return new ApiResponse<>(LOADING, null, null);
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(SUCCESS, data, null);
    }

    public static <T> ApiResponse<T> error(Throwable error) {
        return new ApiResponse<>(ERROR, null, error);
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isError() {
        return state == ERROR;
    }
}
