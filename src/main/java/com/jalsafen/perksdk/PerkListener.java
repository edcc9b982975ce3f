package com.jalsafen.perksdk;

/**
 * Handed in by the SDK's caller through startSession; hears each SDK event by its reason.
 */
public interface PerkListener {

	void onPerkEvent(String reason);
}
