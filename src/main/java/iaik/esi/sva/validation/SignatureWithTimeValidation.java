package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * signature at time validation.
 * 
 */
public class SignatureWithTimeValidation extends ValidationObject {

  //
  // stati which are allowed to continue with best signature time determination.
  //
  private static final List<SVAConstants.SubStatus> CONTINUE_STATUS_VALUES = 
    new ArrayList<SVAConstants.SubStatus>();
  static {
    // These are results that a best signature time earlier than the control time may still
    // resolve. Any other sub status ends validation after basic validation.
    CONTINUE_STATUS_VALUES.add(SVAConstants.SubStatus.SUCCESS);
    CONTINUE_STATUS_VALUES.add(SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
    CONTINUE_STATUS_VALUES.add(SVAConstants.SubStatus.REVOKED_NO_POE);
    CONTINUE_STATUS_VALUES.add(SVAConstants.SubStatus.REVOKED_CA_NO_POE);
    CONTINUE_STATUS_VALUES.add(SVAConstants.SubStatus.TRY_LATER);
    CONTINUE_STATUS_VALUES.add(SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
  }
  
  public SignatureWithTimeValidation(Policy policy) {
    super(Constants.ADES_T_VALIDATION, policy);
  }

  /**
   * internal validate.
   * 
   * @param data
   *          validationData object.
   * @param report
   *          report containing all partial accumulated report.
   * @throws ValidationException
   *           if any error occurs while accessing inner validations/validation
   *           objects or reading configuration parameters.
   */
  protected void internValidate(ValidationData data, ValidationReport report)
      throws ValidationException {

    //
    // check if configuration is complete
    //
    if (!isConfigured(report)) {
      return;
    }
    //
    // init best signature time with control time
    //
    Date bestSignatureTime = getTimeStrategy().getTime();

    //
    // perform basic signature validation
    //
    BasicValidation basicValidation = (BasicValidation) 
        ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
    // registering replaces the policy of the basic validation: keep the constraints it registered
    getPolicy().getCryptographicConstraints().addAll(basicValidation.getPolicy().getCryptographicConstraints());
    registerValidation(basicValidation);
    
    ValidationReport basicReport = new ValidationReport(Constants.BASIC_REPORT);
    basicValidation.internValidate(data, basicReport);
    report.addReport(basicReport);
    if (!CONTINUE_STATUS_VALUES.contains(basicReport.getSubStatus())) {
      ReportUtil.setStatus(new ValidationReport[] {report}, basicReport.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[] {report}, basicReport.getMessage());
      return;
    }
    AdESSignature adesSig = data.getAdESSignature();
    //
    // get i-ETSI
    //
    List<TimeStamp> l = new ArrayList<TimeStamp>(
        adesSig.getTimeStamps().getSignatureTimeStamps());

    // attach control time to report
    report.setAttachment(bestSignatureTime);
    // Set before timestamps are examined, so the early returns below still report the control
    // time.
    data.setBestSigningTime(bestSignatureTime);
    
    TSTValidationReport tstRep = null;
    //
    // no i-ETSIS present?
    //
    if (l == null || l.size() == 0) {
      // Without signature timestamps, the basic validation result stands unchanged.
      ReportUtil.setStatus(new ValidationReport[] {report}, basicReport.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[] {report}, basicReport.getMessage());
      return;
    }
    //
    // process time stamp validation of all i-ETSIS
    //
    tstRep = new TSTValidationReport(Constants.TST_VALIDATION);
    tstRep.addCandidateTimeStamps(l);

    ValidationObject tstValidation = ValidationFactory
        .getValidation(ValidationFactory.InternalValidation.TST);
    tstValidation.setTimeStrategy(getTimeStrategy());
    tstValidation.validate(data, tstRep);

    // attach report if required by the library configuration
    if (ValidationFactory.getLibraryConfiguration()
        .isTimeStampReportRequired()) {
      report.addReport(tstRep);
    }
    // get minimum time of all timeStamps
    for (TimeStamp currentTS : tstRep.getTrustedTimeStamps()) {
      // This keeps the minimum. With control time 12:00 and trusted timestamps at 09:00 and 10:30,
      // the best signature time becomes 09:00.
      if (currentTS.getSigningTime().before(bestSignatureTime)) {
        bestSignatureTime = currentTS.getSigningTime();
      }
    }
    //
    // no VALID trusted i-ETSIS?
    //
    if (tstRep.getSubStatus() == SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND
        || bestSignatureTime.equals(getTimeStrategy().getTime())) {
      ReportUtil.setStatus(new ValidationReport[] {report}, basicReport.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[] {report}, basicReport.getMessage());
      return;
    }
    //
    // determine best signature time based on the result of the basic
    // validation and the minimum time of all valid i-ETSIS.
    //
    report.setAttachment(bestSignatureTime);
    data.setBestSigningTime(bestSignatureTime);


    switch (basicReport.getSubStatus()) {
    case REVOKED_NO_POE:
    case REVOKED_CA_NO_POE: {
      // keep the revocation status unless the revocation time is not before
      // the best signature time
      Date revocationTime = ((Date) 
        report.getSpecificResult(Constants.X509_CERT_VALIDATION)
        .getAttachment());
      // The revocation status stays when the revocation time is unknown or strictly before the
      // best signature time. Revocation at exactly that time lets validation continue.
      if (revocationTime == null 
          || revocationTime.before(bestSignatureTime)) {
        ReportUtil.setStatus(new ValidationReport[] {report}, basicReport.getSubStatus());
        report.setMessage(basicReport.getMessage());
        return;
      }
      break;
    }
    // This case always returns. A best signature time before notBefore yields NOT_YET_VALID;
    // otherwise the basic sub status is kept.
    case OUT_OF_BOUNDS_NO_POE: {
      if (bestSignatureTime.before(adesSig.getSignerCertificate().getNotBefore())) {
        ReportUtil.setStatus(new ValidationReport[] {report},
            SVAConstants.SubStatus.NOT_YET_VALID);
      } else {
        ReportUtil.setStatus(new ValidationReport[] {report}, basicReport.getSubStatus());
      }
      report.setMessage(basicReport.getMessage());
      return;
    }
    case CRYPTO_CONSTRAINTS_FAILURE_NO_POE: {
      Date outdatingTime = ((Date) 
          report.getSpecificResult(Constants.CRYPTOGRAPHIC_CONSTRAINTS).getAttachment());
      
      // outdatingTime is the earliest restriction time of the failing constraints. A best
      // signature time at or before it continues. For example, best 2014 and restriction 2015
      // continues.
      if (outdatingTime == null || !bestSignatureTime.after(outdatingTime)) {
        break;
      } else {
        ReportUtil.setStatus(new ValidationReport[] {report},
            SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
        return;
      }
    }
    // Freshness is judged at the best signature time. Every certificate except chain element 0 is
    // checked with the CA grace.
    case TRY_LATER: {
      //
      // perform freshness checking of all revocation sources of all
      // revocation infos.
      //
      List<RevocationInfo> ris = data.getRevocationInfos();
      for (RevocationInfo currentRevocationInfo : ris) {
        Collection<RevocationSource> rss = 
          currentRevocationInfo.getRevocationSources();
        // A revocation info without any source keeps TRY_LATER.
        if (rss.isEmpty()) {
          ReportUtil.setStatus(new ValidationReport[] {report},
              SVAConstants.SubStatus.TRY_LATER);
          ReportUtil.setMessage(new ValidationReport[] {report}, basicReport.getMessage());
          return;
        }
        for (RevocationSource rs : rss) {

          if (!RevocationFreshnessChecker.checkFreshness(rs,
              currentRevocationInfo.getCertificate(), bestSignatureTime,
              !currentRevocationInfo.getCertificate().equals(
                      data.getChain().get(0)))) {
            ReportUtil.setStatus(new ValidationReport[] {report},
                SVAConstants.SubStatus.TRY_LATER);
            ReportUtil.setMessage(new ValidationReport[] {report}, "Next update: "
                + rs.getNextUpdate());
            return;
          }
        }
      }
    }
    default:
      break;
    }
    
    // check that time stamp order is valid
    if (tstRep != null) {
      // The order check runs after the status switch, so an order failure overrides a continuing
      // result.
      TSTCoherenceValidation tcv = new TSTCoherenceValidation();
      tcv.validate(data, tstRep);
      if ((tstRep.getStatus() == SVAConstants.Status.INVALID)
          && (tstRep.getSubStatus() == SVAConstants.SubStatus.TIMESTAMP_ORDER_FAILURE)) {
        ReportUtil.setStatus(new ValidationReport[] {report}, tstRep.getSubStatus());
        ReportUtil.setMessage(new ValidationReport[] {report}, tstRep.getMessage());
        return;
      }
    }
    
    //
    // get timestamp delay parameter.
    //
    int tsDelay = ConfigurationAdapter.instance().getInt(
        PolicyConfiguration.TIME_STAMP_DELAY);

    // The delay is in hours; zero or negative disables the check. For example, signing time 10:00
    // with delay 2 gives 12:00. A best time of 12:30 fails, while exactly 12:00 passes.
    if (tsDelay > 0) {
      
      // check if claimed signing time plus our time stamp 
      // delay is still prior to the found best signing time.
      if (adesSig.getSigningTime() == null) {
        // no signing time attribute found
        ReportUtil.setStatus(new ValidationReport[] {report},
            SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE);
        ReportUtil.setMessage(new ValidationReport[] {report},
            "Time stamp delay specified, but no signing time property present");
        return;
      }

      GregorianCalendar signingTime = new GregorianCalendar();
      signingTime.setTime(adesSig.getSigningTime());
      signingTime.add(GregorianCalendar.HOUR_OF_DAY, tsDelay);
      if (signingTime.getTime().before(bestSignatureTime)) {
        ReportUtil.setStatus(new ValidationReport[] {report},
            SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE);
        ReportUtil
            .setMessage(
                new ValidationReport[] {report},
                "Time stamp delay specified and claimed time + delay is after the best signature time");
        return;
      }
    }

    ValidationReport info = new ValidationReport(Constants.BEST_SIGNATURE_TIME);
    //
    // now perform constraints checking at the best signature time
    //
    SignatureAcceptanceValidation sav = new SignatureAcceptanceValidation(false);
    registerValidation(sav);
    sav.setTimeStrategy(new SpecificTimeStrategy(bestSignatureTime));
    sav.validate(data, info);
    // A failing acceptance at the best signature time gives the result of the validation.
    if (info.getStatus() != SVAConstants.Status.SUCCESS) {
      ReportUtil.setStatus(new ValidationReport[] {report}, info.getStatus(), info.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[] {report}, info.getMessage());
      report.addReport(info);
      return;
    }
    report.addReport(info);
  }
  
  
  
  @Override
  public void validate(ValidationData data, ValidationReport report) 
      throws ValidationException {
    
    internValidate(data, report);
    
    // map SUCCESS and INVALID to TOTAL_PASSED and TOTAL_FAILED
    switch (report.status) {
    case SUCCESS:
      report.status = SVAConstants.Status.TOTAL_PASSED;
      break;
    case INVALID:
      report.status = SVAConstants.Status.TOTAL_FAILED;
      break;
    default:
      break;
    }
  }
}
