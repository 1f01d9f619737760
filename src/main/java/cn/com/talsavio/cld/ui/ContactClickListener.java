/*
 * Opens DataActivity for the contact at a fixed list position. On click it reads that row's
 * "clientId" from the shared MainActivity.contactsData list. It stores the id as the cid of a new
 * ClientUser in the fragment's localappData and starts the activity.
 */
package cn.com.talsavio.cld.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.com.talsavio.cld.entity.ClientUser;

class ContactClickListener implements View.OnClickListener {
    final MainActivity.DummySectionFragment.ContactsAdapter adapter;
    private final int position;

    ContactClickListener(MainActivity.DummySectionFragment.ContactsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is built, so that row must still exist in
        // contactsData when the click comes.
        String clientIdStr = MainActivity.contactsData.get(position).get("clientId");
        Log.e("clientIdStr", clientIdStr + "~");
        ClientUser clientUser = new ClientUser();
        clientUser.setCid(clientIdStr);
        adapter.fragment.localappData.setClientUser(clientUser);
        Intent intent = new Intent();
        // The id travels through localappData; the intent carries no extras.
        intent.setClass(adapter.fragment.getActivity(), DataActivity.class);
        adapter.fragment.startActivity(intent);
    }
}
