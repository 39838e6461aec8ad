/*
 * Stand-in for ConvenientBanner 2.0's CBViewHolderCreator (com.bigkoo.convenientbanner.holder):
 * ConvenientBanner is not served by any Maven registry. Makes a Holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
