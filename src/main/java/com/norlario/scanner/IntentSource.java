package com.norlario.scanner;

/**
 * Enumerates the possible source for the calling Intent.
 */
enum IntentSource {
  /**
   * NONE is the value when no other listed source applies.
   */
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
