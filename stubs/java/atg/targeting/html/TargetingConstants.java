// Stand-in for the host platform's TargetingConstants; the UI uses none of its members.
package atg.targeting.html;

public interface TargetingConstants {
}
