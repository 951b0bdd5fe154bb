/*
 * Carries the request options for a tag-based content list: tag id and name, category id,
 * anonymous mode, hit count, the calling page's label, id and name, and a flag marking the call as
 * a tag call. There is no explicit constructor, so every field starts at its Java default until a
 * setter runs.
 */
package it.mediaset.premiumplay.data.params;

public class GetTagArrayContentListParams {

    /**
     * Has no default, so channel is null until setChannel is called.
     */
    private String channel;
    /**
     * A String while categoryId is an int, so the tag id is stored and returned without any
     * numeric parsing.
     */
    private String tagId;
    private String tagName;
    private boolean isAnonymous;
    private int hits;
    private String callerPage;
    private int callerPageId;
    private String callerPageName;
    private int categoryId;
    /**
     * Explicitly false, the same value Java would give an unset boolean.
     */
    private boolean isTagCall = false;

    public String getTagId()
    {
        return tagId;
    }
    public void setTagId(String tagId)
    {
        this.tagId = tagId;
    }

    public String getTagName()
    {
        return tagName;
    }
    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }

    public boolean isAnonymous()
	{
		return isAnonymous;
	}

	public void setAnonymous(boolean isAnonymous)
	{
		this.isAnonymous = isAnonymous;
	}

	public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public String getCallerPage() {
		return callerPage;
	}

	public void setCallerPage(String callerPage) {
		this.callerPage = callerPage;
	}

	public int getCallerPageId() {
		return callerPageId;
	}

	public void setCallerPageId(int callerPageId) {
		this.callerPageId = callerPageId;
	}

	public String getCallerPageName() {
		return callerPageName;
	}

	public void setCallerPageName(String callerPageName) {
		this.callerPageName = callerPageName;
	}

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Named getIsTagCall rather than isTagCall, so JavaBeans-based tools see a property called
     * isTagCall.
     */
    public boolean getIsTagCall() {
        return isTagCall;
    }

    public void setIsTagCall(boolean isTagCall) {
        this.isTagCall = isTagCall;
    }
}
