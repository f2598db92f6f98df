package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for revocation freshness testing.
 * 
 */
public final class RevocationFreshnessChecker {

  private RevocationFreshnessChecker() {
  }

  /**
   * Checks if the provided RevocationSource is fresh enough. It is not fresh
   * enough if (1) no nextUpdate time is provided and no max age is configured
   * or (2) the validation time is after the nextUpdate time or (3) the
   * producedAt time is not greater than (validation time - maxAge time)
   * 
   * @param revocationInfo
   *          RevocationSource to check for freshness.
   * @param certificate
   *          X509Certificate that was used to get the provided revocation
   *          source.
   * @param validationTime
   *          Date time used for checking (calculating) freshness.
   * @param checkForCA
   *          If true, check for the maxage grace configuration option which is
   *          used for CA certificates, otherwise for the option used for all
   *          other certificates.
   * @return true if fresh enough otherwise false.
   */
  public static boolean checkFreshness(RevocationSource revocationInfo,
      X509Certificate certificate, Date validationTime, boolean checkForCA) {

    long maxage;
    String keyForMaxAge;

    // CA certificates and end user certificates read separate grace options.
    keyForMaxAge = checkForCA ? PolicyConfiguration.CA_CERT_GRACE
        : PolicyConfiguration.END_USER_CERT_GRACE;

    // calculate the max age (as difference between the nextupdate date and the
    // producedat/thisupdate date if freshness policy is not set in config file.
    // otherwise neglect nextupdate attribute.
    Date nextUpdate = revocationInfo.getNextUpdate();
    // Without a configured grace, max age is the gap between produced time and nextUpdate. For
    // example, thisUpdate 10:00 and nextUpdate 16:00 give 6 h.
    if (ConfigurationAdapter.instance().getString(keyForMaxAge) == null) {
      if (nextUpdate == null) {
        return false;
      } else {
        maxage = Math.abs(revocationInfo.getTime().getTime()
            - nextUpdate.getTime());
      }
    } else {
      // The configured value is in hours, so 24 becomes 86,400,000 ms. nextUpdate is then not used
      // for max age.
      maxage = TimeUnit.HOURS.toMillis(ConfigurationAdapter.instance().getInt(
          keyForMaxAge));
    }

    // if nextUpdate date is set, check if it is after the validation time
    if (nextUpdate != null && validationTime.after(nextUpdate)) {
      // This applies in both modes, even when a configured max age replaced nextUpdate above.
      return false;
    }
    // check if the producedAt attribute is older than (VALIDATIONTIME - MAXAGE)
    return revocationInfo.getTime().getTime() > Math.abs(validationTime
        .getTime()
        - maxage);
  }
}
