// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.holder): makes a page holder (the
// holder type implements Holder).
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
