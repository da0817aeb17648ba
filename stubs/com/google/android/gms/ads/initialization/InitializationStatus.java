// Stand-in for the ads SDK's start status; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
