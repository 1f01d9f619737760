/*
 * Listens for checked-state changes in a radio group and, on each one, queries the group's checked
 * button id, leaving the fragment's state as it is.
 */
package cn.com.talsavio.cld.ui;

import android.widget.RadioGroup;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class RadioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

  final DummySectionFragment fragment;

  RadioCheckedChangeListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    group.getCheckedRadioButtonId();
  }
}
