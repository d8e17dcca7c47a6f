/*
 * Runnable that, when run, gets GroupCacheManager through the application of the owning
 * CleanupHandler's service and clears its group cache.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;

import com.elnoren.mobile.chat.manager.GroupCacheManager;

class ChatCleanupRunnable implements Runnable {
    final AccountService.CleanupHandler owner;

    ChatCleanupRunnable(AccountService.CleanupHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Context context = owner.service.getApplication();
        GroupCacheManager groupCacheManager = GroupCacheManager.getInstance(context);
        groupCacheManager.clear();
    }
}
