/*
 * Waits for two events on one page, a download finishing and the page finishing loading, and
 * reports once both have happened. Either setter may come first, and the call that leaves both
 * flags true invokes OnFullStatus with this object. Any later call that sets a flag true while the
 * other is still true invokes it again.
 */
package com.ralvavo.common.flowquery;

public class InjectStatus {
    private InjectStatusListener injectStatusListener;
	private String webviewurl;
	private PageInject pageInject;
	private boolean downloadCompleted = false;
	private boolean onPageCompleted = false;

	public InjectStatus(InjectStatusListener injectStatusListener) {
		this.injectStatusListener = injectStatusListener;
	}

	public String getWebviewurl() {
		return webviewurl;
	}

	public void setWebviewurl(String webviewurl) {
		this.webviewurl = webviewurl;
	}

	public PageInject getPageInject() {
		return pageInject;
	}

	public void setPageInject(PageInject pageInject) {
		this.pageInject = pageInject;
	}

	public boolean isDownloadCompleted() {
		return downloadCompleted;
	}

	public void setDownloadCompleted(boolean downloadCompleted) {
		this.downloadCompleted = downloadCompleted;
		// With a null listener the flags are only stored.
		if (this.injectStatusListener != null && this.downloadCompleted && this.onPageCompleted) {
			this.injectStatusListener.OnFullStatus(this);
		}
	}

	public boolean isOnPageCompleted() {
		return onPageCompleted;
	}

	public void setOnPageCompleted(boolean onPageCompleted) {
		this.onPageCompleted = onPageCompleted;
		if (this.injectStatusListener != null && this.downloadCompleted && this.onPageCompleted) {
			this.injectStatusListener.OnFullStatus(this);
		}
	}

    public interface InjectStatusListener {
        void OnFullStatus(InjectStatus is);
    }

}
