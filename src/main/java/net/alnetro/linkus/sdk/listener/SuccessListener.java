package net.alnetro.linkus.sdk.listener;

/**
 * A result handed over off the UI thread. Implementations override onSuccess or onResponse;
 * each one passes to the other, so a caller may call either.
 */
public interface SuccessListener<T> {
	/**
	 * An implementation must override at least one of the two; otherwise they call each other
	 * until the stack overflows.
	 */
	default void onSuccess(T result) {
		onResponse(result);
	}

	default void onResponse(T result) {
		onSuccess(result);
	}
}
