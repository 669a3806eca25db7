/*
 * Read-only view of one article: its identifiers, title, author, channel, URL, the premium,
 * breaking-news and bookmark flags, and its integer position.
 */
package com.nordavan.sdk.core.interfaces;

public interface IArticle {
    public String getArticleId();
    public String getArticleTitle();
    public String getAuthorName();
    public String getChannelId();
    public String getChannelName();
    public String getUrl();
    public boolean getIsPremium();
    public boolean getIsBreakingNews();
    public boolean getIsFromBookmarkedSection();
    public boolean getIsBookmarked();
    public int getPosition();
}
