/*
 * Reloads data for the month whose slot was tapped in a seven-slot month strip.
 * MainActivity.fragment_position picks the target. Position 1 reads the contact strip's fields and
 * calls getContatctstData and then setMonthAndYear. Position 2 reads the lock strip's fields and
 * calls getLockData and then setLockMonthAndYear. Each path parses the month from the tapped slot
 * and the year from its paired year label, turns them into a Date through WFDateUtil.getTodayByYM,
 * and shows a cancelable progress dialog before loading. Any other position does nothing.
 */
package cn.com.talsavio.cld.ui;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.util.WFDateUtil;

import java.util.Date;

class MonthButtonClickListener implements View.OnClickListener {
    final MainActivity.DummySectionFragment fragment;

    MonthButtonClickListener(MainActivity.DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both values stay 0 if the view id matches no case, and the load below still runs with
        // year 0 and month 0.
        int tempMonth = 0;
        int tempYear = 0;
        if (MainActivity.fragment_position == 1) {
            switch (v.getId()) {
                case R.id.wf_month_btn1:
                    // Integer.valueOf throws NumberFormatException unless the text is a bare
                    // integer such as "3", so these views must hold only digits.
                    tempMonth = Integer.valueOf(fragment.btn1.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv1.getText().toString());
                    break;
                case R.id.wf_month_btn2:
                    tempMonth = Integer.valueOf(fragment.btn2.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv2.getText().toString());
                    break;
                case R.id.wf_month_btn3:
                    tempMonth = Integer.valueOf(fragment.btn3.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv3.getText().toString());
                    break;
                // The fourth slot uses a text view id and the monthTv4 field, unlike the six
                // buttons around it.
                case R.id.wf_month_tv_4:
                    tempMonth = Integer.valueOf(fragment.monthTv4.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv4.getText().toString());
                    break;
                case R.id.wf_month_btn5:
                    tempMonth = Integer.valueOf(fragment.btn5.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv5.getText().toString());
                    break;
                case R.id.wf_month_btn6:
                    tempMonth = Integer.valueOf(fragment.btn6.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv6.getText().toString());
                    break;
                case R.id.wf_month_btn7:
                    tempMonth = Integer.valueOf(fragment.btn7.getText().toString());
                    tempYear = Integer.valueOf(fragment.yearTv7.getText().toString());
                    break;

                default:
                    break;
            }
            Log.e("tempMonth:tempYear", tempMonth + ":" + tempYear);
            // The arguments go year first, then month, matching the order of getTodayByYM's
            // parameters.
            Date tempDate = WFDateUtil.getTodayByYM(tempYear, tempMonth);
            // The dialog is stored in the static dummyProDialog before the load starts and
            // replaces any earlier reference.
            MainActivity.DummySectionFragment.dummyProDialog = ProgressDialog.show(fragment.getActivity(), null, "努力加载资料中...", false, true);
            // The load is requested first, and the chosen month and year are recorded on the
            // fragment only after this call returns.
            fragment.getContatctstData(tempDate, true);
            fragment.setMonthAndYear(tempMonth, tempYear);
        } else if (MainActivity.fragment_position == 2) {
            switch (v.getId()) {
                // The same view ids are matched as on the contact path, but values come from the
                // lock_ fields. Which strip is read therefore depends only on fragment_position,
                // not on which view was tapped.
                case R.id.wf_month_btn1:
                    Log.e("wf_month_btn1", "wf_month_btn1");
                    tempMonth = Integer.valueOf(fragment.lock_btn1.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv1.getText().toString());
                    break;
                case R.id.wf_month_btn2:
                    tempMonth = Integer.valueOf(fragment.lock_btn2.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv2.getText().toString());
                    break;
                case R.id.wf_month_btn3:
                    tempMonth = Integer.valueOf(fragment.lock_btn3.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv3.getText().toString());
                    break;
                case R.id.wf_month_tv_4:
                    tempMonth = Integer.valueOf(fragment.lock_monthTv4.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv4.getText().toString());
                    break;
                case R.id.wf_month_btn5:
                    tempMonth = Integer.valueOf(fragment.lock_btn5.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv5.getText().toString());
                    break;
                case R.id.wf_month_btn6:
                    tempMonth = Integer.valueOf(fragment.lock_btn6.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv6.getText().toString());
                    break;
                case R.id.wf_month_btn7:
                    tempMonth = Integer.valueOf(fragment.lock_btn7.getText().toString());
                    tempYear = Integer.valueOf(fragment.lock_yearTv7.getText().toString());
                    break;

                default:
                    break;
            }

            // Same conversion as on the contact path, using year first and then month.
            Date tempDate = WFDateUtil.getTodayByYM(tempYear, tempMonth);
            MainActivity.DummySectionFragment.dummyProDialog = ProgressDialog.show(fragment.getActivity(), null, "努力加载资料中...", false, true);
            // Mirrors the contact path, with getLockData and setLockMonthAndYear, and passes the
            // same true flag.
            fragment.getLockData(tempDate, true);
            fragment.setLockMonthAndYear(tempMonth, tempYear);
        }
    }
}
