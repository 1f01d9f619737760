/*
 * Callback with a single method that receives a page number as an int.
 */
package cn.com.talsavio.cld.ui;

public interface OnViewChangeListener {

	public void OnViewChange(int page);

}
