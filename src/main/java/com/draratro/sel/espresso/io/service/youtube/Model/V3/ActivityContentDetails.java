/*
 * Ten fields of one item type, each with a getter that returns it as stored; no code here assigns
 * them, so they are set from outside by reflection and otherwise stay null.
 */
package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * The resource an activity concerns; only the part that matches its type is set.
 */
public final class ActivityContentDetails {
	/**
	 * Getters return null for any kind whose field was not filled, so test the item before
	 * dereferencing it.
	 */
	private ActivityContentDetailsItem bulletin;
	private ActivityContentDetailsItem channelItem;
	private ActivityContentDetailsItem comment;
	private ActivityContentDetailsItem favorite;
	private ActivityContentDetailsItem like;
	private ActivityContentDetailsItem playlistItem;
	private ActivityContentDetailsItem recommendation;
	private ActivityContentDetailsItem social;
	private ActivityContentDetailsItem subscription;
	/**
	 * Every kind uses the same item type; which of the item's fields are set depends on the kind.
	 */
	private ActivityContentDetailsItem upload;

	public ActivityContentDetailsItem getBulletin() {
		return bulletin;
	}

	public ActivityContentDetailsItem getChannelItem() {
		return channelItem;
	}

	public ActivityContentDetailsItem getComment() {
		return comment;
	}

	public ActivityContentDetailsItem getFavorite() {
		return favorite;
	}

	public ActivityContentDetailsItem getLike() {
		return like;
	}

	public ActivityContentDetailsItem getPlaylistItem() {
		return playlistItem;
	}

	public ActivityContentDetailsItem getRecommendation() {
		return recommendation;
	}

	public ActivityContentDetailsItem getSocial() {
		return social;
	}

	public ActivityContentDetailsItem getSubscription() {
		return subscription;
	}

	public ActivityContentDetailsItem getUpload() {
		return upload;
	}
}
