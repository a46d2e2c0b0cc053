package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.runner.Description;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs each test in a new WarForce that MicroEmulator starts headless with the
 * game's key profile and empty record stores. The test class is loaded again by
 * the host's MIDlet class loader, beside the game's classes, so that it reaches
 * them, and their resources, as the game itself does.
 */
public class InHost extends BlockJUnit4ClassRunner {
	private static Common host;

	public InHost(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	static synchronized ClassLoader startGame() throws Exception {
		if (host == null) {
			// The first test boots the emulator. test-classes is on the MIDlet class path so its
			// loader can load the tests too.
			Headless.main(new String[] { "--device", "org/microemu/device/default/warforce.xml",
					"--appclassloader", "delegating", "--appclasspath",
					"target/classes" + File.pathSeparator + "target/test-classes", "game.WarForce" });
			// Common keeps its instance in a private static field, read here by reflection.
			Field instance = Common.class.getDeclaredField("instance");
			instance.setAccessible(true);
			host = (Common) instance.get(null);
		} else {
			// Later tests delete the record stores and restart the MIDlet, so each test begins
			// with no save.
			host.getRecordStoreManager().deleteStores();
			host.initMIDlet(true);
		}
		// The test class is loaded through the running MIDlet's loader.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** The key code that the host's phone sends for a button of its profile. */
	public static int keyCode(String button) {
		for (Object each : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) each).getName().equals(button)) {
				return ((J2SEButton) each).getKeyCode();
			}
		}
		// An unknown button name is a setup error in the test.
		throw new IllegalArgumentException(button);
	}

	/**
	 * Types a character on the PC's keyboard as the host's phone window hands it on. Shift let go
	 * first, the key comes up as the character under it.
	 */
	public static void type(char typed, char cameUp) {
		J2SEInputMethod keyboard = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// A KeyEvent needs a non-null source component, and any component will do.
		Component window = new Component() {
		};
		keyboard.buttonPressed(keyboard.getButton(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0,
				KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, typed)), typed);
		keyboard.buttonReleased(keyboard.getButton(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0,
				KeyEvent.VK_UNDEFINED, cameUp)), cameUp);
	}

	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		Description description = describeChild(method);
		try {
			MIDletClassLoader loader = (MIDletClassLoader) startGame();
			// the host finds every class on the class path; these the test shares with the runner and the host
			for (String shared : new String[] { "org.junit.Test", "org.junit.Assert", "org.junit.runner.RunWith",
					"unnamed.InHost" }) {
				// A copy loaded by the host would be a different class, so the runner would not
				// see the test's annotations and InHost's static host would not be shared.
				loader.disableClassPreporcessing(shared);
			}
			Class<?> inGame = loader.loadClass(getTestClass().getName());
			BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(inGame);
			// Only the method this runner was asked for runs in the reloaded class.
			runner.filter(Filter.matchMethodDescription(Description.createTestDescription(inGame, method.getName())));
			runner.run(notifier);
		} catch (Exception e) {
			// A failure to start the host is reported against this test rather than stopping the
			// run.
			notifier.fireTestFailure(new org.junit.runner.notification.Failure(description, e));
		}
	}
}
