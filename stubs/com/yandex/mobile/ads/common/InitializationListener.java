// Stand-in for Yandex Mobile Ads' InitializationListener (not the real SDK).
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
