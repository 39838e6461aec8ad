/*
 * Stand-in for AutoLinkTextView's AutoLinkMode (com.luseen.autolinklibrary): AutoLinkTextView is
 * not served by any Maven registry (and the app calls setAtUsers, which only its own copy had).
 * The kinds of text that become links.
 */
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_URL, MODE_MENTION
}
