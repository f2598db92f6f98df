/*
 * Returns the system clock's time as a new Date on each call.
 */
package iaik.esi.sva.util;

import java.util.Date;

public class CurrentTimeStrategy implements ITimeStrategy {

	@Override
	public Date getTime() {
		return new Date();
	}
}
