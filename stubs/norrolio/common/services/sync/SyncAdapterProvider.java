/*
 * STAND-IN for the cross-promotion SDK's sync adapter categories (see DalrodexSdk).
 */
package norrolio.common.services.sync;

public class SyncAdapterProvider {

	public enum SyncAdapterCategory {
		CATALOG
	}
}
