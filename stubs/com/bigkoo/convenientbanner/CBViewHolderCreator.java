// Stand-in for ConvenientBanner 1.x (com.bigkoo:convenientbanner, not served by a registry):
// makes one page holder per banner page.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
