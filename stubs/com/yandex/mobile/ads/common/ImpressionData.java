// Stand-in for Yandex Mobile Ads' ImpressionData (not the real SDK): the data of a shown ad. The
// stand-in never shows an ad, so none is ever made.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
