package iaik.esi.sva.util;

import java.util.Date;

/**
 * Supplies the reference time. Implementations choose between the system clock and a fixed value.
 */
public interface ITimeStrategy {
	/**
	 * Gets time from environment.
	 * 
	 * @return current time
	 */
	public Date getTime();
}
