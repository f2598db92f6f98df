package iaik.esi.sva.util;

import java.util.Date;

/**
 * 
 * @class KeyLengthMetadata
 * 
 * Holds data related according to minimum keylength.
 * 
 */
public class KeyLengthMetadata {
	private int minKeylength;
	/**
	 * The Date is stored by reference, not copied, so changing it later changes this metadata.
	 */
	private Date inceptionDate;

	public KeyLengthMetadata(int minKeylength, Date inceptionDate) {
		super();
		this.minKeylength = minKeylength;
		this.inceptionDate = inceptionDate;
	}

	/**
	 * @return the minKeylength
	 */
	public int getMinKeylength() {
		return minKeylength;
	}

	/**
	 * @return the inceptionDate
	 */
	public Date getInceptionDate() {
		return inceptionDate;
	}
}
