// Stand-in for the survey service's SDK (not served): where its widget sits on the screen.
package com.pollfish.constants;

public enum Position {
	BOTTOM_LEFT
}
