// Stand-in for the host platform's TargetingExpressionService: the rules text being edited, in its
// context; valid rules are well-formed <ruleset> elements.
package atg.web.expreditor.targeting;

import atg.core.util.StringUtils;
import atg.targeting.TargetingValidationException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TargetingExpressionService {

  JspTargetingExpressionContext mJspExpressionContext = new JspTargetingExpressionContext();
  String mExpressionText;

  public void setJspExpressionContext(JspTargetingExpressionContext pContext) {
    mJspExpressionContext = pContext;
  }

  public JspTargetingExpressionContext getJspExpressionContext() {
    return mJspExpressionContext;
  }

  public void setExpressionText(String pExpressionText) {
    mExpressionText = pExpressionText;
  }

  public String getExpressionText() {
    return mExpressionText;
  }

  public void reset() {
    mExpressionText = null;
  }

  public TargetingValidationException[] validateTargeter() {
    return validate(new String[] { getExpressionText() });
  }

  TargetingValidationException[] validate(String[] pTexts) {
    List errors = new ArrayList();
    for (int i = 0; i < pTexts.length; i++) {
      try {
        parseRulesets(pTexts[i]);
      } catch (TargetingValidationException e) {
        errors.add(e);
      }
    }
    return (TargetingValidationException[])errors.toArray(new TargetingValidationException[errors.size()]);
  }

  /** The <ruleset> elements of the text. */
  List parseRulesets(String pText) throws TargetingValidationException {
    List rulesets = new ArrayList();
    if (StringUtils.isBlank(pText)) {
      return rulesets;
    }
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      Node root = builder.parse(new InputSource(new StringReader("<rules>" + pText + "</rules>"))).getDocumentElement();
      for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("ruleset")) {
          rulesets.add(node);
        } else if (node.getNodeType() == Node.ELEMENT_NODE || node.getNodeType() == Node.TEXT_NODE &&
                   node.getNodeValue().trim().length() > 0) {
          throw new TargetingValidationException("Not a ruleset: " + node.getTextContent());
        }
      }
    } catch (SAXException | IOException | ParserConfigurationException e) {
      throw new TargetingValidationException(e.getMessage());
    }
    return rulesets;
  }
}
