package com.belrenix.redenvelope.util.scan;

/**
 * Encapsulates the source and nature of a scanning {@code Intent} received by this app.
 */
public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    /**
     * NONE stands for the absence of any source above.
     */
    NONE
}
