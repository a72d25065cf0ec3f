/*
 * Mutable holder for a player's state and position. Construction and reset both restore Unknown
 * and 0. The fields are public, so they can change without going through the setters.
 * PlayerState.getAll returns a new array of all five states in declaration order.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

public class PlayerStatus {
	public PlayerState state = PlayerState.Unknown;
	public int position;

	public PlayerStatus() {
		reset();
	}

	public void reset() {
		state = PlayerState.Unknown;
		position = 0;
	}

	public PlayerState getState() {
		return state;
	}

	public int getPosition() {
		return position;
	}

	public void setState(PlayerState state) {
		this.state = state;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public enum PlayerState {
		Playing,
		Paused,
		Stopped,
		Transitioning,
		Unknown;

		public static PlayerState[] getAll() {
			return new PlayerState[] {
					Playing,
					Paused,
					Stopped,
					Transitioning,
					Unknown};
		}
	}
}
