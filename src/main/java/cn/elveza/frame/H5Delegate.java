/*
 * Lists the native actions a web page can reach. TyBaseFragment.H5Interface forwards each
 * JavaScript bridge call to the implementation held by the fragment. Where a method takes a
 * pageType, the fragment adds its own value, so one implementation can serve every tab.
 */
package cn.elveza.frame;

public interface H5Delegate {
	public String getAppInfo();

	public void wxLogin(String json);

	public void doMyDlsometh(String json);

	public void selectFromCamera(String uploadUrl, boolean isSelectOne);

	public void selectFromAlbum(String uploadUrl, int maxNum, boolean isSelectOne);

	public void wxShare(String json);
	
	public void qqShare(String json);

	public void wxInit(String json);

	/**
	 * pageType comes from the calling fragment: 0 home, 1 activity, 2 money, 3 customer, 4
	 * cashback.
	 */
	public void updateHeaderBtn(int pageType, String json);
	
	public void setRefreshing(boolean refreshing, int pageType);
	
	public void openNewWin(String url);
	
	public void setKeybackDlFunc(String name);
	
	public void clearKeybackFunc();
	
	public void setKeybackFunc(String name);
	
	public void closePageLoading(boolean finished, int pageType);
	
	public void aliPay(String json);
	
	public void wxPay(String json);
	
	public void checkVersion(String json);
	
	public void showReportDialog();
	
	public String getEffectId();
	
	public void openLocal(String pageName);
}
