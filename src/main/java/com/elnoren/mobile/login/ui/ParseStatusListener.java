/*
 * Loader completion listener that runs DataParser.parseResultStatus on each finished Result in the
 * background, passing the activity of the LoginInfoFragment behind the owning
 * StatusLoaderCallbacks.
 */
package com.elnoren.mobile.login.ui;

import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

class ParseStatusListener implements DataLoader.OnCompleteListener {
    final LoginInfoFragment.StatusLoaderCallbacks owner;

    ParseStatusListener(LoginInfoFragment.StatusLoaderCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleteInBackground(int taskId, Result result) {
        DataParser.parseResultStatus(owner.fragment.activity, result);
    }
}
