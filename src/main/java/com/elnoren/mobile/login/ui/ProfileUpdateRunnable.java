/*
 * Holds a loaded UserProfile and, when run, hands it to the profileListener of the fragment behind
 * the owning ProfileCallbacks. That listener has to be set before this runs.
 */
package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.group.UserProfile;

class ProfileUpdateRunnable implements Runnable {
    final LoginInfoFragment.ProfileCallbacks owner;
    final UserProfile profile;

    ProfileUpdateRunnable(LoginInfoFragment.ProfileCallbacks owner, UserProfile profile) {
        this.owner = owner;
        this.profile = profile;
    }

    @Override
    public void run() {
        owner.fragment.profileListener.onProfileLoaded(profile);
    }
}
