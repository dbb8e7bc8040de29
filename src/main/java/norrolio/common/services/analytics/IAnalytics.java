/*
 * Takes one event string per call, such as the opt-in failure paths.
 */
package norrolio.common.services.analytics;

/**
 * The host app's analytics, handed to the SDK by its caller.
 */
public interface IAnalytics {
	void logAnalytics(String event);
}
