/*
 * Handles a click on a lock row's "click2Id", with the status roles swapped from the first-id
 * handler. Statuses 4, 5 and 6 open DataActivity with that id stored as a client. Statuses 7, 8
 * and 9 show a cancelable progress dialog and search locks by the id in mode 0. Other statuses,
 * including 10 and 11, do nothing.
 */
package cn.com.talsavio.cld.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import cn.com.talsavio.cld.entity.ClientUser;

class LockClickListener2 implements View.OnClickListener {
    final MainActivity.DummySectionFragment.LocksAdapter adapter;
    private final int position;

    LockClickListener2(MainActivity.DummySectionFragment.LocksAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String click2IdStr = MainActivity.locksData.get(position).get("click2Id");
        String statu = MainActivity.locksData.get(position).get("statu");
        if (("4".equals(statu)) || ("5".equals(statu)) || ("6".equals(statu))) {
            ClientUser clientUser = new ClientUser();
            clientUser.setCid(click2IdStr);
            // The id reaches DataActivity through localappData, not through the intent.
            adapter.fragment.localappData.setClientUser(clientUser);
            Intent intent = new Intent();
            intent.setClass(adapter.fragment.getActivity(), DataActivity.class);
            adapter.fragment.startActivity(intent);
        } else if (("7".equals(statu)) || ("8".equals(statu)) || ("9".equals(statu))) {
            // This replaces the static dummyProDialog reference, the same way the first-id handler
            // does.
            MainActivity.DummySectionFragment.dummyProDialog = ProgressDialog.show(adapter.fragment.getActivity(), null, "努力加载中...", false,
                    true);
            adapter.fragment.searchLockStr(click2IdStr, 0);
        }
    }

}
