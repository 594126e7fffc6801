// Stand-in for the host platform's ServiceException: a component that fails to start.
package atg.nucleus;

public class ServiceException extends Exception {
}
