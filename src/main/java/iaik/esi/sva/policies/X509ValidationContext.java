package iaik.esi.sva.policies;

/**
 * Contains the X509 certificate and CRL validation policy for a scenario 
 *
 */
public class X509ValidationContext {

	//should the signature be archived?
	private boolean archiveSignature = false;
	//the maximum revocation age that is acceptable
	private int maxRevocationAge = 0;
	//should revocation check be performed?
	private boolean checkRevocation = true;
	
	public boolean isArchiveSignature() {
		return archiveSignature;
	}
	
	public void setArchiveSignature(boolean archiveSignature) {
		this.archiveSignature = archiveSignature;
	}
	
	/**
	 * Defaults to 0. No unit is fixed here.
	 */
	public int getMaxRevocationAge() {
		return maxRevocationAge;
	}
	
	/**
	 * No range check, so negative values are stored as given.
	 */
	public void setMaxRevocationAge(int maxRevocationAge) {
		this.maxRevocationAge = maxRevocationAge;
	}
	
	public boolean isCheckRevocation() {
		return checkRevocation;
	}
	
	public void setCheckRevocation(boolean checkRevocation) {
		this.checkRevocation = checkRevocation;
	}

}
