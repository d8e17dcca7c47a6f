/*
 * Relays contact-selector events to the group detail activity. A selection hides the selector and
 * adds the contact. An add or a remove updates that contact's group membership by uid.
 */
package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.contacts.ContactPersonInfo;

class ContactSelectionCallback implements ContactSelector.OnContactSelectListener {
    private final ConversationGroupDetailActivity activity;

    ContactSelectionCallback(ConversationGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactSelected(ContactPersonInfo contact) {
        activity.contactSelector.hide();
        // A null selection still hides the selector but adds nothing.
        if(contact!=null){
            activity.addSelectedContact(contact);
        }
    }

    @Override
    public void onContactAdded(ContactPersonInfo contact) {
        activity.updateContactInGroup(contact.getUid(), true);
    }

    @Override
    public void onContactRemoved(ContactPersonInfo contact) {
        activity.updateContactInGroup(contact.getUid(), false);
    }
}
