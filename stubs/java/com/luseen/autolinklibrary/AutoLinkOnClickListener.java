/*
 * Stand-in for AutoLinkTextView's AutoLinkOnClickListener (com.luseen.autolinklibrary):
 * AutoLinkTextView is not served by any Maven registry. Hears a click on a link.
 */
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
