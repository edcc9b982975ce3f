// Stand-in for the survey service's SDK (not served): a listener that PollFish.customInit takes.
package com.pollfish.interfaces;

public interface PollfishClosedListener {
	void onPollfishClosed();
}
