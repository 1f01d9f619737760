/*
 * Handles a click on the first id of a lock row. It picks an action from the row's "statu" value
 * in MainActivity.locksData. Statuses 4, 5, 6, 10 and 11 show a cancelable progress dialog and
 * search locks by that id. Statuses 7 and 8 open DataActivity with the id stored as a client.
 * Status 9 only shows a toast, and any other status does nothing.
 */
package cn.com.talsavio.cld.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.com.talsavio.cld.entity.ClientUser;

class LockClickListener1 implements View.OnClickListener {
    final MainActivity.DummySectionFragment.LocksAdapter adapter;
    private final int position;

    LockClickListener1(MainActivity.DummySectionFragment.LocksAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String click1IdStr = MainActivity.locksData.get(position).get("click1Id");
        String statu = MainActivity.locksData.get(position).get("statu");
        if (("4".equals(statu)) || ("5".equals(statu)) || ("6".equals(statu)) || ("10".equals(statu)) || ("11".equals(statu))) {
            // The dialog is kept in the static dummyProDialog field and replaces any earlier
            // reference held there.
            MainActivity.DummySectionFragment.dummyProDialog = ProgressDialog.show(adapter.fragment.getActivity(), null, "努力加载中...", false,
                    true);
            // Mode 0 is used for a lookup from a clicked row, while LockSearchKeyListener passes 1
            // for typed keywords.
            adapter.fragment.searchLockStr(click1IdStr, 0);
        } else if (("7".equals(statu)) || ("8".equals(statu))) {
            //将客户Id存入localappData
            ClientUser clientUser = new ClientUser();
            clientUser.setCid(click1IdStr);
            // The id is stored before the activity starts, because the intent itself carries no
            // extras.
            adapter.fragment.localappData.setClientUser(clientUser);
            Intent intent = new Intent();
            intent.setClass(adapter.fragment.getActivity(), DataActivity.class);
            adapter.fragment.startActivity(intent);
        } else if ("9".equals(statu)) {
            Toast.makeText(adapter.fragment.getActivity(), "回收锁暂时不能跳转到客户资料", Toast.LENGTH_SHORT).show();
        }
    }
}
