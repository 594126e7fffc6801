// Stand-in for the host platform's response; the UI's handlers write nothing to it.
package atg.servlet;

public class DynamoHttpServletResponse {
}
