// Stand-in for Netroid's Response (com.duowan.mobile.netroid): a parsed result or the error parsing met.
package com.duowan.mobile.netroid;

public class Response<T> {

    public final T result;
    public final NetroidError error;

    private Response(T result, NetroidError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(NetroidError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
