// Stand-in for the host platform's ContentTargeterExpressionContext: adds the profiles a targeter targets for.
package atg.web.expreditor.targeting;

public class ContentTargeterExpressionContext extends JspTargetingExpressionContext {

  String mProfileRepositoryPath;
  String mProfileType;

  public void setProfileRepositoryPath(String pProfileRepositoryPath) {
    mProfileRepositoryPath = pProfileRepositoryPath;
  }

  public String getProfileRepositoryPath() {
    return mProfileRepositoryPath;
  }

  public void setProfileType(String pProfileType) {
    mProfileType = pProfileType;
  }

  public String getProfileType() {
    return mProfileType;
  }
}
