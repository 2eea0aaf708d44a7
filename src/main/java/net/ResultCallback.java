package net;

/**
 * SipApiClient 的回调；可能在任意线程上调用。
 * 查询类接口用 onServerInfo / onLookupFailed，上传用 onSuccess / onFailure。
 */
public interface ResultCallback<T> {

    default void onServerInfo(T data) {
    }

    default void onLookupFailed(String error) {
    }

    default void onSuccess(T data) {
    }

    default void onFailure(String error) {
    }
}
