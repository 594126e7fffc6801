// Stand-in for the host platform's SiteTargetingExpressionService: adds the site override rules
// text, whose ruleset groups are its <ruleset> elements.
package atg.web.expreditor.targeting;

import atg.targeting.TargetingValidationException;

import java.util.ArrayList;
import java.util.Collection;

public class SiteTargetingExpressionService extends TargetingExpressionService {

  String mGroupPropertyToFilter;
  String mOverrideText;

  /** The content group property that the rules may not use: the group's own. */
  public void setGroupPropertyToFilter(String pGroupPropertyToFilter) {
    mGroupPropertyToFilter = pGroupPropertyToFilter;
  }

  public String getGroupPropertyToFilter() {
    return mGroupPropertyToFilter;
  }

  public void setOverrideText(String pOverrideText) {
    mOverrideText = pOverrideText;
  }

  public String getOverrideText() {
    return mOverrideText;
  }

  public JspTargetingExpressionContext getTargetingContext() {
    return getJspExpressionContext();
  }

  public void reset() {
    super.reset();
    mOverrideText = null;
  }

  public Collection getOverrideRulesetGroups() {
    try {
      return parseRulesets(mOverrideText);
    } catch (TargetingValidationException e) {
      return new ArrayList();
    }
  }

  public TargetingValidationException[] validateTargeter() {
    return validate(new String[] { getExpressionText(), getOverrideText() });
  }
}
