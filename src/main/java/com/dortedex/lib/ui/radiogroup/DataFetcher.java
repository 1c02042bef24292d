package com.dortedex.lib.ui.radiogroup;

/**
 * Fetches the choices of a {@link RadioGroupDialogHandler}; the result is handed back through
 * {@link RadioGroupDialogHandler#onDataFetched} or {@link RadioGroupDialogHandler#onDataFetchFailed}.
 */
public interface DataFetcher {
    void fetchData();
}
