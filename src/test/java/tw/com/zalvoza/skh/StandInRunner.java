package tw.com.zalvoza.skh;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * Robolectric's runner, with the stand-in server started once, outside the sandbox, and the app's
 * addresses pointed at it before any app class is loaded.
 */
public class StandInRunner extends RobolectricTestRunner {
	static {
		try {
			// Port 0 lets the system pick a free port, and base() reports the one chosen.
			StandInServer.start(0);
		} catch (Exception e) {
			// If the server cannot start, the runner class fails to load, so no test runs without
			// it.
			throw new IllegalStateException(e);
		}
		// These are set in the static block so they exist before the sandbox loads any app class
		// that reads them.
		System.setProperty("skh.reg.base", StandInServer.base());
		System.setProperty("skh.adhc.base", StandInServer.base());
		System.setProperty("skh.bank.base", StandInServer.base());
	}

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}
