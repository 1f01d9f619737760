/*
 * Applies list-load results to the fragment and opens lock details. Messages 98 and 99 run the
 * same steps, 98 for the contacts list and 99 for the locks list, reading a state from arg1 and an
 * action from arg2. Message 100 reads a JSON lock list from the message data. All state lives in
 * the fragment, much of it in static fields, so the handler keeps only the fragment reference.
 */
package cn.com.talsavio.cld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

import me.maxwin.view.XListViewFooter;

import org.json.JSONArray;
import org.json.JSONObject;

class ListHandler extends Handler {

  final DummySectionFragment fragment;

  ListHandler(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 98:
      int state = msg.arg1;
      int action = msg.arg2;
      // State 100 hides the month bar, turns off pull-to-refresh and pull-to-load, and removes the
      // touch listener, so scrolling no longer toggles the search bar; the adapter is not notified
      // on this path.
      if (state == 100) {
        fragment.wFMonthLayout.setVisibility(View.GONE);
        DummySectionFragment.contacts_lv.setPullLoadEnable(false);
        DummySectionFragment.contacts_lv.setPullRefreshEnable(false);
        DummySectionFragment.contacts_lv.setOnTouchListener(null);
      } else {
        // Fewer than 10 rows shows "tap to load more" in the footer and 10 or more shows "release
        // to load more"; for example, 7 contacts gives the tap prompt.
        if (MainActivity.contactsData.size() < 10) {
          XListViewFooter.setReadyStr("点击载入更多");
        } else {
          XListViewFooter.setReadyStr("松开载入更多");
        }
        fragment.contactsAdapter.notifyDataSetChanged();
        // The dialog is checked for null and for showing, so a message that arrives with no open
        // dialog does not fail.
        if (DummySectionFragment.dummyProDialog != null && DummySectionFragment.dummyProDialog.isShowing()) {
          DummySectionFragment.dummyProDialog.dismiss();
        }
        // Action 101 brings back the month and search bars and restores the list padding meant for
        // them, undoing any hiding done while scrolling.
        if (action == 101) {
          Log.e("显示", "显示");
          fragment.wFMonthLayout.setVisibility(View.VISIBLE);
          DummySectionFragment.contact_search_layout.setVisibility(View.VISIBLE);
          DummySectionFragment.contacts_lv.setPadding(DummySectionFragment.contacts_lv.getPaddingLeft(), fragment.lvPaddingTop,
              DummySectionFragment.contacts_lv.getPaddingRight(), fragment.lvpaddingBottom);
        }
        fragment.onLoad();
      }
      break;
    // Mirrors message 98 for the locks list, using locksData for the footer text and the lock
    // padding fields.
    case 99:
      int lockState = msg.arg1;
      int lockAction = msg.arg2;
      if (lockState == 100) {
        fragment.wfLockMonthLayout.setVisibility(View.GONE);
        DummySectionFragment.xlock_lv.setPullLoadEnable(false);
        DummySectionFragment.xlock_lv.setPullRefreshEnable(false);
        DummySectionFragment.xlock_lv.setOnTouchListener(null);
      } else {
        if (MainActivity.locksData.size() < 10) {
          XListViewFooter.setReadyStr("点击载入更多");
        } else {
          XListViewFooter.setReadyStr("松开载入更多");
        }
        fragment.locksAdapter.notifyDataSetChanged();
        if (DummySectionFragment.dummyProDialog != null && DummySectionFragment.dummyProDialog.isShowing()) {
          DummySectionFragment.dummyProDialog.dismiss();
        }
        if (lockAction == 101) {
          Log.e("显示", "显示");
          fragment.wfLockMonthLayout.setVisibility(View.VISIBLE);
          DummySectionFragment.lock_search_layout.setVisibility(View.VISIBLE);
          DummySectionFragment.xlock_lv.setPadding(DummySectionFragment.xlock_lv.getPaddingLeft(), fragment.lock_lvPaddingTop,
              DummySectionFragment.xlock_lv.getPaddingRight(), fragment.lock_lvpaddingBottom);
        }
        fragment.onLoad();
      }
      break;
    case 100:
      // Only arg1 101 acts; any other value leaves the dialog open.
      if (msg.arg1 == 101) {
        if (DummySectionFragment.dummyProDialog != null && DummySectionFragment.dummyProDialog.isShowing()) {
          DummySectionFragment.dummyProDialog.dismiss();
        }
        try {
          String lockList = msg.getData().getString("lockList");
          JSONArray lockJArr = new JSONArray(lockList);
          Log.e("lockJArr.length", lockJArr.length() + "");
          // Only the first lock is used. An empty array, bad JSON or a missing field throws and
          // ends in the catch, which shows a "navigation failed" toast.
          JSONObject jtemp = (JSONObject) lockJArr.get(0);
          new Intent();
          Bundle bundle = new Bundle();
          bundle.putString("keyNum", jtemp.getString("key_num"));
          // key_num is read as a string and the other fields through toString(), so numbers are
          // passed on as text.
          bundle.putString("product", jtemp.get("product").toString());
          bundle.putString("responsible", jtemp.get("responsible").toString());
          bundle.putString("statusT", jtemp.get("statusT").toString());
          bundle.putString("client", jtemp.get("client").toString());
          bundle.putString("lid", jtemp.get("lid").toString());
          bundle.putString("clientid", jtemp.get("clientid").toString());
          Intent intent = new Intent();
          intent.putExtras(bundle);
          intent.setClass(fragment.getActivity(), LockDataActivity.class);
          fragment.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(fragment.getActivity(), "跳转失败", Toast.LENGTH_LONG)
              .show();
        }
      }
      break;
    default:
      break;
    }
  }
}
