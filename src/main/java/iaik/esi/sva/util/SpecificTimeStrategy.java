package iaik.esi.sva.util;

import java.util.Date;

/**
 * This is the implementation of the {@link ITimeStrategy} interface
 * for returning a specific time.
 *
 */
public class SpecificTimeStrategy implements ITimeStrategy {
	
	private Date specificTime_;
	
	/**
	 * Constructor which takes the specific time to be returned
	 * @param specificTime the specific time; if null, the current time is used
	 */
	public SpecificTimeStrategy(Date specificTime){
		// A null argument is replaced by the time at construction, not at each call. Every later
		// call returns that same fixed time.
		if (specificTime == null) specificTime_ = new Date();
		else specificTime_ = specificTime;
	}

	/**
	 * Returns the specific time used for all further operations.
	 */
	@Override
	public Date getTime() {
		return specificTime_;
	}

}
