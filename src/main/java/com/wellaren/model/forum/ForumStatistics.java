package com.wellaren.model.forum;

/**
 * The figures a forum reports; a figure it does not report is null.
 */
public class ForumStatistics {
    /**
     * These are Long, not long, so a figure the forum left out stays null rather than 0.
     */
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
