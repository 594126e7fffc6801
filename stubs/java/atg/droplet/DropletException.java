// Stand-in for the host platform's DropletException: an error of a form post.
package atg.droplet;

import javax.servlet.ServletException;

public class DropletException extends ServletException {
  public DropletException(String pMessage) {
    super(pMessage);
  }
}
