// Stand-in for the host platform's TargetingValidationException: rules text that is not valid.
package atg.targeting;

public class TargetingValidationException extends Exception {
  public TargetingValidationException(String pMessage) {
    super(pMessage);
  }
}
