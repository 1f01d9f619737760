package cn.com.talsavio.cld.ui;

import android.app.Activity;

import cn.com.talsavio.cld.entity.AdvancedSearchParam;
import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared between screens: the logged-in user, the client being viewed, the
 * tag list from the login response, the advanced search filters and the open activities. There is
 * one instance per process, so everything here is lost when the process is killed; screens that
 * need a value after recreation keep their own copy in the saved instance state.
 */
public class AppData {

	private static AppData instance;

	private User user;//当前登陆用户
	private ClientUser clientUser;//当前查看的客户
	/**
	 * The raw "tagList" text of the login response, a JSON array in string form. It is not parsed
	 * here.
	 */
	private String tagList;
	private AdvancedSearchParam asp;//高级搜索条件
	/**
	 * Set by a screen MainActivity opened, read when MainActivity comes back: 1 (LockActivity)
	 * shows the locks page again.
	 */
	private int mainViewItem;
	/**
	 * Activities register themselves in onCreate. exit finishes every one still listed.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	private AppData() {
	}

	public static synchronized AppData getInstance() {
		if (instance == null) {
			instance = new AppData();
		}
		return instance;
	}

	/**
	 * Returns null until setUser has been called, for example after the process was restarted
	 * without a new login.
	 */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ClientUser getClientUser() {
		return clientUser;
	}

	public void setClientUser(ClientUser clientUser) {
		this.clientUser = clientUser;
	}

	public String getTagList() {
		return tagList;
	}

	public void setTagList(String tagList) {
		this.tagList = tagList;
	}

	public AdvancedSearchParam getAsp() {
		return asp;
	}

	public void setAsp(AdvancedSearchParam asp) {
		this.asp = asp;
	}

	public int getMainViewItem() {
		return mainViewItem;
	}

	public void setMainViewItem(int mainViewItem) {
		this.mainViewItem = mainViewItem;
	}

	/**
	 * The same activity added twice is listed twice.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Only takes the activity off the list; the caller still finishes it. An activity that was
	 * never added is ignored.
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有已登记的页面。Finishes every listed activity that is not already finishing and then
	 * empties the list. It does not end the process.
	 */
	public void exit() {
		List<Activity> toFinish = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : toFinish) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
