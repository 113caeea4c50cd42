/*
 * On each login, consumes the purchases the server lists as finished and recovers unconsumed
 * purchases, off the main thread.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

class UserObserver implements WAUserObserver {

    final GooglePayReporter reporter;

    UserObserver(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onLogin(WALoginResult result) {
        WAExecutor.getInstance().addExecTask(() -> {
            reporter.syncFinishedProducts();
            reporter.queryUnconsumedPurchases();
        });
    }

    @Override
    public void onUpdateGameUserId(String gameUserId) {
    }

    @Override
    public void onFirstEnterGame() {
    }
}
